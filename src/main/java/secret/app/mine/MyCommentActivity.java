/*
 * Configures the shared pull-to-refresh list base to show the posts the user has commented on,
 * loading the first page in onCreate and caching the results.
 */
package secret.app.mine;

import android.os.Bundle;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;

/**
 *
 *  显示我评论过秘密列表
 */
public class MyCommentActivity extends BasePullToRefreshActivity {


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
		return BottomStatus.MY_COMMENTS;
	}

	@Override
	protected String getURL(int page) {
		// The page number goes straight into the relative path, so page 2 gives
		// "comment/my_commented/2/".
		return "comment/my_commented/" + page + "/";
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
		return true;
	}

	@Override
	public String getTitleText(){
		return getString(R.string.my_commented_secret);
	}

	@Override
	protected String getArticleEmpytHint() {
		return getString(R.string.commented_empty_hint);
	}

	@Override
	protected String getFromTag() {
		return "my_comment";
	}
}
