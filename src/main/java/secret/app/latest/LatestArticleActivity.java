/*
 * Latest-articles list built on the pull-to-refresh base class. It supplies the page URL, refresh
 * actions, cache flag, unique id and empty hint that the base class asks for, and loads from the
 * network in initData. A receiver registered in onCreate and removed in onDestroy reloads the
 * list, removes the article whose id matches SecretApp.currentSecret, or merges cached entries on
 * request. After each fill from server JSON, fillInDataSourceIfNeeded inserts entries from the
 * local "article_cache" into the loaded list by id. getURL picks its gender path from
 * FeaturedActivity.genderStatus.
 */
package secret.app.latest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.featured.FeaturedActivity;
import secret.app.model.Article;
import secret.app.model.SecretAD;
import secret.app.utils.Base64;
import secret.app.utils.CacheData;
import secret.app.utils.Contants;
import secret.app.utils.SystemUtils;

public class LatestArticleActivity extends BasePullToRefreshActivity {

	public static final String ACTION_REFRESH = "ACTION_REFRESH_LATEST_ARTICLE";
	public static final String ACTION_UPDATE_DATA = "ACTION_LATEST_UPDATE_DATA";

	public static final int SCREEN_IDENTIFER = 101;

	public static final String ACTION_FILL_CACHE_DATA = "latest_fill_cache_data";

	/**
	 * Overwritten with FeaturedActivity.genderStatus after each processed response; getURL reads
	 * FeaturedActivity's field directly, not this one.
	 */
	public static int genderStatus = 102;
	/**
	 * Actions are added in onCreate before registration.
	 */
	IntentFilter intentFilter = new IntentFilter();

	
	@Override
	protected void onProcessJSONData(JSONObject json) {
		super.onProcessJSONData(json);
		genderStatus = FeaturedActivity.genderStatus;
	}
	
	
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_UPDATE_DATA)){
				// Makes the same LoadNetData(true) call that initData makes.
				LoadNetData(true);
			}else if(intent.getAction().equals("action_my_articles_delete_item")){
				// Removes only the first article whose id matches the current secret and then
				// stops. If none match, the list and adapter are left untouched.
				for(int i=0;i<articleDataSource.size();i++){
					if(articleDataSource.get(i).id==SecretApp.currentSecret.id){
						articleDataSource.remove(i);
						articleAdapter.notifyDataSetChanged();
						break;
					}
				}
				return;
			}else if(intent.getAction().equals(ACTION_FILL_CACHE_DATA)){
				// Merge first, then notify, so the adapter redraws with the inserted rows.
				fillInDataSourceIfNeeded(articleDataSource);
				articleAdapter.notifyDataSetChanged();
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		Log.d("screen_debug","onCreate latest article");
		
		intentFilter.addAction("action_my_articles_delete_item");
		intentFilter.addAction(ACTION_UPDATE_DATA);
		intentFilter.addAction(ACTION_FILL_CACHE_DATA);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(receiver,intentFilter);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public Activity getContext() {
		// Returns the hosting parent activity. Toasts and the Base64.decode calls in this class
		// use it as their context.
		return this.getParent();
	}

	@Override
	public boolean hasAd() {
		return true;
	}

	@Override
	protected void initViews() {
		super.initViews();
		
	}

	@Override
	protected void fillJSONData(String json, boolean clearFirst, boolean isServerError) throws JSONException {
		super.fillJSONData(json, clearFirst, isServerError);
		// Runs after the base class has filled articleDataSource, so the merge compares against
		// the freshly parsed list.
		fillInDataSourceIfNeeded(articleDataSource);
	}
	
	@Override
	protected String getArticleEmpytHint() {
		return getString(R.string.secret_list_empty);
	}



	@Override
	public BottomStatus getBottomStatus() {
		return BottomStatus.LATEST;
	}


	@Override
	protected String getURL(int page) {
		
		// Example: page 2 with genderStatus 101 gives "article/late/20/page/2/female", 100 gives
		// ".../male", and any other value gives the path ending in "/".
		if(FeaturedActivity.genderStatus == 101)
			return "article/late/20/page/" + page + "/female";
		else if(FeaturedActivity.genderStatus == 100)
			return "article/late/20/page/" + page + "/male";
		else
			return "article/late/20/page/" + page + "/";
	}

	@Override
	protected String getRefreshArticleListAction() {
		return ACTION_REFRESH;
	}

	@Override
	protected boolean isNeedToAddCache() {
		return true;
	}

	@Override
	public void initData() {
		super.initData();
		LoadNetData(true);
	}

	@Override
	protected String getFromTag() {
		return "new";
	}

	@Override
	protected String getUniqueId() {
		return Contants.LATEST_UNIQUE_ID;
	}

	@Override
	protected void resetUniqueId(String uniqueId) {

		// A static field on Contants, so the stored id outlives this activity and is shared with
		// other readers of that field.
		Contants.LATEST_UNIQUE_ID = uniqueId;
	}

	@Override
	public String getRefreshAction() {
		return "action_start_refresh_featured";
	}

	@Override
	public String getRefreshOverAction() {
		return "action_refresh_featured_over";
	}

	@Override
	public String getRefreshTag() {
		return "tag_latest_refresh" ;
	}

	@Override
	public int getScreenIndex() {
		return 1;
	}
	
	public ArrayList<SecretAD> AD = new ArrayList<SecretAD>();

	@Override
	public ArrayList<SecretAD> getAds() {
		// Returns the list itself, so callers that change it change this field.
		return AD;
	}

	@Override
	public int getScreenIdentifer() {
		
		return SCREEN_IDENTIFER;
	}
	
	public static boolean isOnResumeForClick = false;

	@Override
	public boolean isNeedBaiduAnalysis() {
		return true;
	}
	
	// Inserts cached articles newer than the last loaded one into the list, keeping descending id order
	private void fillInDataSourceIfNeeded(List<Article> articleList) {
		
		// If the cached text does not parse as a JSON array, the JSONException below is caught and
		// the list is left unchanged.
		String secret = CacheData.getCacheDataContent(this, "article_cache");
		try {
			JSONArray jsonArray = new JSONArray(secret);
			
			// With an empty list there is no last id to compare against.
			if(articleList.size()==0){
				return;
			}
			// Only cache entries with an id above the last loaded item's id are considered.
			int id = articleList.get(articleList.size() - 1).id;
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				int cacheSecretId = jsonArray.getJSONObject(i).optInt("id");
				if (cacheSecretId > id) {
					// A first item with notice == 1 is skipped by starting the scan at index 1, so
					// no cached entry is placed above it.
					if(articleList.get(0).notice==1){
						for (int j = 1; j < articleList.size(); j++) {
							// Scanning stops at an equal id, so nothing is inserted twice.
							// Otherwise the entry goes before the first item with a smaller id.
							// Example: list 90, 80, 70 and cached id 85 gives 90, 85, 80, 70; a
							// cached id of 80 stops at index 1 with no insert.
							if (!(articleList.get(j).id == cacheSecretId)) {
								if (articleList.get(j).id < cacheSecretId) {
									JSONObject localJS = new JSONObject();
									localJS.put("id",jsonArray.getJSONObject(i).optInt("id"));
									// Content and title are stored Base64-encoded in the cache and
									// are decoded here before parsing.
									localJS.put("content",new String(Base64.decode(getContext(),jsonArray.getJSONObject(i).optString("content"))));
									localJS.put("title",new String(Base64.decode(getContext(),jsonArray.getJSONObject(i).optString("title"))));
									localJS.put("login",jsonArray.getJSONObject(i).optString("login"));
									localJS.put("public_comments_count",jsonArray.getJSONObject(i).optInt("public_comments_count"));
									localJS.put("score", jsonArray.getJSONObject(i).optInt("score"));
									localJS.put("uid",jsonArray.getJSONObject(i).optInt("uid"));
									localJS.put("status",jsonArray.getJSONObject(i).optString("status"));
									localJS.put("post_at",jsonArray.getJSONObject(i).optString("post_at"));
									localJS.put("gender",jsonArray.getJSONObject(i).optString("gender"));
									localJS.put("avatar",jsonArray.getJSONObject(i).optString("avatar"));
									localJS.put("province", jsonArray.getJSONObject(i).optString("province"));
									localJS.put("city",jsonArray.getJSONObject(i).optString("city"));
									// The rebuilt JSON goes through Gson, so the cached entry
									// becomes the same Article type as server items.
									Article localArticle = SystemUtils.getGson().fromJson(localJS.toString(), Article.class);

									// Example: 150 chars of content become the first 120 chars
									// plus "......", 126 chars in all.
									if(localArticle.content.length() > 120){
										localArticle.content = localArticle.content.substring(0, 120 );
										localArticle.content += "......";
									}
									// The insert shifts later items right; the break limits each
									// cache entry to one insert.
									articleList.add(j, localArticle);
									break;
								}
							}else{
								break;
							}
						}
					}else{
						// Same scan as above, starting at index 0 when there is no notice item to
						// keep on top.
						for (int j = 0; j < articleList.size(); j++) {
							if (!(articleList.get(j).id == cacheSecretId)) {
								if (articleList.get(j).id < cacheSecretId) {
									JSONObject localJS = new JSONObject();
									localJS.put("id", jsonArray.getJSONObject(i).optInt("id"));
									localJS.put("content",new String(Base64.decode(getContext(), jsonArray.getJSONObject(i).optString("content"))));
									localJS.put("title",new String(Base64.decode(getContext(), jsonArray.getJSONObject(i).optString("title"))));
									localJS.put("login",jsonArray.getJSONObject(i).optString("login"));
									localJS.put("public_comments_count",jsonArray.getJSONObject(i).optInt("public_comments_count"));
									localJS.put("score", jsonArray.getJSONObject(i).optInt("score"));
									localJS.put("uid",jsonArray.getJSONObject(i).optInt("uid"));
									localJS.put("status",jsonArray.getJSONObject(i).optString("status"));
									localJS.put("post_at",jsonArray.getJSONObject(i).optString("post_at"));
									localJS.put("gender",jsonArray.getJSONObject(i).optString("gender"));
									localJS.put("avatar",jsonArray.getJSONObject(i).optString("avatar"));
									localJS.put("province",jsonArray.getJSONObject(i).optString("province"));
									localJS.put("city",jsonArray.getJSONObject(i).optString("city"));
									Article localArticle = SystemUtils.getGson().fromJson(localJS.toString(), Article.class);
									
									if(localArticle.content.length()>120){
										localArticle.content=localArticle.content.substring(0,120);
										localArticle.content+="......";
									}
									articleList.add(j,localArticle);
									break;
								}
							}else{
								break;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Entries inserted before a failing entry stay in the list.
			e.printStackTrace();
		}
	}

}
