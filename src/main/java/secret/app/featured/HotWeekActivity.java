/*
 * Configures the shared pull-to-refresh list screen for the weekly list. Each override hands the
 * base class a constant (screen id 104, index 3, refresh action names, from-tag "week", TOP bottom
 * status, caching and ads on) or builds the page URL. Gender filtering is read from
 * FeaturedActivity.genderStatus, so that screen's choice governs both the requests here and the
 * local copy.
 */
package secret.app.featured;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.model.SecretAD;

/**
 * the last 7 days' posts
 * 100:man,101:woman
 *
 */
public class HotWeekActivity extends BasePullToRefreshActivity{

	public static final int SCREEN_IDENTIFER = 104;
	public static final String ACTION_REFRESH = "ACTION_REFRESH_WEEK_ARTICLE";
	public static int genderStatus = 102;
	public ArrayList<SecretAD> AD = new ArrayList<SecretAD>();

	@Override
	public ArrayList<SecretAD> getAds() {
		return AD;
	}
	
	@Override
	public int getScreenIdentifer() {
		return SCREEN_IDENTIFER ;
	}

	
	@Override
	public String getRefreshAction() {
		return "action_start_refresh_featured" ;
	}

	@Override
	public String getRefreshOverAction() {
		return "action_refresh_featured_over" ;
	}
	
	
	@Override
	protected void onProcessJSONData(JSONObject jsonData) {
		super.onProcessJSONData(jsonData);
		// Runs the base handling first, then mirrors the featured screen's gender so the static
		// copy here follows it after each response.
		genderStatus = FeaturedActivity.genderStatus;

	}
	

	
	@Override
	public boolean isNeedBaiduAnalysis() {
		return false;
	}
	@Override
	public boolean hasAd() {
		return true;
	}
	@Override
	public String getRefreshTag() {
		return "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getArticleEmpytHint() {
		return getString(R.string.secret_list_empty);
	}

	@Override
	public BottomStatus getBottomStatus() {
		return BottomStatus.TOP;
	}

	@Override
	protected String getURL(int pageItem) {
		
		// Only 100 and 101 add a suffix; any other value, such as the initial 102, leaves the URL
		// unfiltered. Page 3 with status 101 gives "article/week/20/page/3/female/".
		String url = "article/week/20/page/" + pageItem;
		
		if(FeaturedActivity.genderStatus == 101){
			url += "/female/";
		}
		else if(FeaturedActivity.genderStatus == 100)
		{
			url += "/male/";
		}
		return url ;
	}

	@Override
	public int getScreenIndex() {
		return 3;
	}

	@Override
	protected void resetUniqueId(String uniqueId) {
		
	}

	@Override
	protected String getUniqueId() {
		// An empty id paired with a no-op resetUniqueId, so no per-list id is tracked here.
		return "";
	}

	@Override
	protected boolean isNeedToAddCache() {
		return true;
	}

	@Override
	protected String getRefreshArticleListAction() {
		return ACTION_REFRESH;
	}

	@Override
	protected String getFromTag() {
		return "week";
	}

}
