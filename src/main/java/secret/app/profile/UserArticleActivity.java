/*
 * Shows all articles posted by one user, using the shared pull-to-refresh article list with the
 * user id and login taken from the launching intent.
 */
package secret.app.profile;

import android.os.Bundle;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;

public class UserArticleActivity extends BasePullToRefreshActivity {

	public static final String EXTRA_USER_ID = "extra_user_id";
	public static final String EXTRA_LOGIN = "extra_login";
	public int userId;
	public String login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so userId and login are set for anything the base
		// class does during creation; the first load starts only after it returns.
		userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
		login = getIntent().getStringExtra(EXTRA_LOGIN);
		super.onCreate(savedInstanceState);
		LoadNetData(true);
	}
	
	@Override
    protected String getArticleEmpytHint() {
	    return getString(R.string.user_article_empty);
    }
	
	@Override
    protected String getRefreshTag() {
	    // Uses the page-0 URL as the refresh tag; for example, userId 7 gives
	    // "article/user_all_article/0/?uid=7".
	    return getURL(0);
    }
	
	@Override
	protected void resetUniqueId(String unique_id) {}
	@Override
    protected boolean isNeedBaiduAnalysis() {
	    return true;
    }
	
	@Override
    public BottomStatus getBottomStatus() {
	    return BottomStatus.OTHER;
    }

	@Override
	public String getTitleText() {
		// The login is inserted into the user_all_article format string.
		String title = getString(R.string.user_all_article, login);
		return title;
	}

	@Override
	protected String getURL(int page) {
		return "article/user_all_article/" + page + "/?uid=" + userId;
	}

	@Override
	protected boolean isNeedToAddCache() {
		return false;
	}

	@Override
	protected String getUniqueId() {
		return "";
	}

	@Override
	protected String getRefreshArticleListAction() {
		return "action_refresh_user_article";
	}

	@Override
	public String getServerErrorEmptyHint() {
		return getString(R.string.err_not_show_article_list);
	}

	@Override
	public boolean hasNavigation() {
		return true;
	}

	@Override
	protected String getFromTag() {
		return "other";
	}

}
