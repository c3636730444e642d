/*
 * Nearby-articles list on the pull-to-refresh base. getURL builds a location query from stored
 * coordinates, region names and NearTabActivity.NEAR_GENDER. A receiver registered in onCreate and
 * removed in onDestroy reacts to night-mode broadcasts: it runs the base restyle, passes
 * resultObject back through onProcessJSONData, and then applies the current theme flag. Unique-id
 * handling does nothing here: getUniqueId returns an empty string and resetUniqueId ignores its
 * argument.
 */
package secret.app.latest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.Contants;

public class NearArticleActivity extends BasePullToRefreshActivity {
	
	private View headerView;

	public static final String ACTION_REFRESH = "ACTION_REFRESH_NEAR_ARTICLE";
	
	IntentFilter intentFilter = new IntentFilter();
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action_night_mode_changed")){
				// The no-argument reset also runs resetHeaderView; the flagged call that follows
				// applies the theme read from ThemeSettingActivity.
				resetNightMode();
				boolean nightMode = ThemeSettingActivity.isNightMode(getContext());
				resetNightMode(nightMode);
			}
			
		}
	};
	
	JSONObject resultObject = new JSONObject();
	
	public void resetHeaderView() {
		// Passes resultObject through the same processing as a server response.
		onProcessJSONData(resultObject);
	}
	
	@Override
	protected void resetNightMode() {
		super.resetNightMode();
		resetHeaderView();
	}
	
	@Override
	public boolean hasAd() {
		return true;
	}

	@Override
	public boolean isNeedBaiduAnalysis() {
		return false;
	}
	@Override
	public String getRefreshTag() {
		
		return "" ;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_night_mode_changed");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public String getRefreshAction() {
		
		return "action_start_refresh_near";
	}

	@Override
	public String getRefreshOverAction() {
		
		return "action_refresh_near_over";
	}

	@Override
	public BottomStatus getBottomStatus() {
		
		return BottomStatus.NEAR;
	}

	@Override
	protected String getURL(int page) {
		
		String urlString = "";
		// Example: page 3 with NEAR_GENDER 101 gives
		// "lbs/near/page/3/female?latitude=…&longitude=…", 100 gives ".../male?...", and any other
		// value gives "/?latitude=...".
		if(NearTabActivity.NEAR_GENDER == 101)
			urlString = "lbs/near/page/" + page + "/female?latitude=" + Contants.getLatitude(getContext()) + "&longitude=" + Contants.getLongitude(getContext());
		else if(NearTabActivity.NEAR_GENDER == 100)
			urlString = "lbs/near/page/" + page + "/male?latitude=" + Contants.getLatitude(getContext()) + "&longitude=" + Contants.getLongitude(getContext());
		else
			urlString = "lbs/near/page/" + page + "/?latitude=" + Contants.getLatitude(getContext()) + "&longitude=" + Contants.getLongitude(getContext());
		
		// Each region part is added only when it is non-null and non-empty, Base64-encoded. With
		// only a city stored, only "&city=" plus the encoded city is appended.
		if(Contants.getProvince(getContext())!=null&&Contants.getProvince(getContext()).length()>0){
			urlString+="&province="+Base64.encode(Contants.getProvince(getContext()));
		}
		if(Contants.getCity(getContext())!=null&&Contants.getCity(getContext()).length()>0){
			urlString+="&city="+ Base64.encode(Contants.getCity(getContext()));
		}
		
		if(Contants.getDistrict(getContext())!=null&&Contants.getDistrict(getContext()).length()>0){
			urlString+="&district="+ Base64.encode(Contants.getDistrict(getContext()));
		}
		return urlString;
	}

	@Override
	protected void resetUniqueId(String uniqueId) {
		
	}

	@Override
	protected String getUniqueId() {
		
		// Pairs with the no-op resetUniqueId above.
		return "";
	}

	@Override
	protected boolean isNeedToAddCache() {
		return true;
	}


	@Override
	protected String getArticleEmpytHint() {
		return getString(R.string.secret_list_empty);
	}
	
	@Override
	public Activity getContext() {
		// Location lookups in getURL use this parent activity as their context.
		return this.getParent();
	}

	@Override
	protected String getRefreshArticleListAction() {
		return ACTION_REFRESH;
	}

	@Override
	protected String getFromTag() {
		// Source tag for this list, "lbs", against "lbs_hot" for the hot variant.
		return "lbs";
	}
	
	
	
}
