/*
 * Configures the shared pull-to-refresh article list for the user's own posts. Each override hands
 * BasePullToRefreshActivity a fixed value: a tag, the title, the empty-list hint, the bottom-bar
 * state or the page URL. onCreate starts the first load once the base setup has run.
 */
package secret.app.mine;

import android.os.Bundle;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;

/**
 * 我的秘密
 * 
 */
public class MySecretActivity extends BasePullToRefreshActivity {

	public static final String ACTION_MY_ARTICLES_DELETE_ITEM = "action_my_articles_delete_item";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadNetData(true);
	}

	@Override
	protected String getRefreshTag() {
		return "my_secret";
	}

	@Override
	protected String getFromTag() {
		return "my_secret";
	}

	@Override
	public boolean hasNavigation() {
		return true;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.my_articles);
	}

	@Override
	protected String getURL(int page) {
		// The page number is appended to a fixed path; for example, page 2 gives
		// "article/mypost/20/page/2".
		return "article/mypost/20/page/" + page;
	}

	@Override
	protected boolean isNeedToAddCache() {
		return true;
	}

	@Override
	protected String getUniqueId() {
		return "";
	}

	@Override
	protected void resetUniqueId(String unique_id) {
	}

	@Override
	protected String getRefreshArticleListAction() {
		return "";
	}

	@Override
	protected boolean isNeedBaiduAnalysis() {
		return false;
	}

	@Override
	public BottomStatus getBottomStatus() {
		return BottomStatus.MY_ARTICLES;
	}

	@Override
	protected String getArticleEmpytHint() {
		return getString(R.string.my_secret_empty_hint);
	}

}
