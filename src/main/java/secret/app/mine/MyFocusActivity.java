/*
 * Configures the shared pull-to-refresh list base for the user's followed posts. MyFollowActivity
 * embeds it as its first page, and it hides its own navigation bar.
 */
package secret.app.mine;

import android.os.Bundle;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;

/**
 * 关注列表
 *
 */
public class MyFocusActivity extends BasePullToRefreshActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadNetData(true);
	}

	@Override
	protected String getRefreshTag() {
		return "";
	}

	@Override
	protected void resetUniqueId(String unique_id) {

	}

	@Override
	protected boolean isNeedBaiduAnalysis() {
		return false;
	}

	@Override
	public BottomStatus getBottomStatus() {
		return BottomStatus.MY_FEEDS;
	}

	@Override
	protected String getURL(int page) {
		// Only the trailing page number varies: page 3 gives "article/mycomment/20/page/3".
		return "article/mycomment/20/page/" + page;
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
	protected String getRefreshArticleListAction() {
		return "";
	}

	@Override
	public boolean hasNavigation() {
		// Unlike the sibling list screens, this returns false.
		return false;
	}

	@Override
	public String getTitleText(){
		return getString(R.string.my_attentions);
	}

	@Override
	protected String getArticleEmpytHint() {
			return getString(R.string.focused_empty_hint);
	}

	@Override
	protected String getFromTag() {
		return "my_feed";
	}

	@Override
	public boolean isAnonymous() {
		return true;
	}
}
