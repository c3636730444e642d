/*
 * Shows a pull-to-refresh list of help articles, with a header strip of user avatars and a publish
 * button, on top of BasePullToRefreshActivity. The base class supplies inflater, background and
 * LoadNetData. This class adds the button view and provides the header through getHeaderView, the
 * page URL through getURL, and a set of flag overrides. It rebuilds the avatar header whenever a
 * response with a user_list array arrives. onCreate depends on getHeaderView having already filled
 * headerView, and ends by calling LoadNetData(true).
 */
package secret.app.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import secret.app.R;
import secret.app.base.BasePullToRefreshActivity;
import secret.app.base.BottomStatus;
import secret.app.base.NeedLoginListener;
import secret.app.psychologist.PsychologistAllActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.CircleImageView;

public class HelpActivity extends BasePullToRefreshActivity {
	RelativeLayout layout_help;
	TextView text_help;
	LinearLayout layout_help_header;
	public View headerView;
	/**
	 * Used both as the screen title and as the label passed along with 626 when publishing.
	 */
	public String title = "求助区";
	View view_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Night flag read straight from the secret_app preferences; it only decides whether the
		// publish button gets day styling below, while the header styling uses
		// ThemeSettingActivity.isNightMode.
		boolean result = getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);

		View buttonView = inflater.inflate(R.layout.activity_discover_help, null);
		background.addView(buttonView);
		layout_help = (RelativeLayout) buttonView.findViewById(R.id.layout_help);
		text_help = (TextView) buttonView.findViewById(R.id.text_help);
		layout_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing is wrapped in someThingNeedLogin; canGo calls onClickPublishArticle
				// with 626 and the title once that check lets it through.
				someThingNeedLogin(new NeedLoginListener() {
					@Override
					public void canGo() {
						onClickPublishArticle(626, title);
					}
				});
			}
		});

		// headerView is set only by getHeaderView, so this lookup needs the base class to have
		// called it during super.onCreate.
		layout_help_header = (LinearLayout) headerView.findViewById(R.id.layout_help_header);
		view_line = headerView.findViewById(R.id.view_line);
		boolean isNightMode = ThemeSettingActivity.isNightMode(getContext());
		if (isNightMode) {
			layout_help_header.setBackgroundResource(R.drawable.bg);
			view_line.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
		} else {
			layout_help_header.setBackgroundColor(0xfff0f0f0);
			view_line.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
		}

		layout_help_header.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent_psy_list = new Intent();
				intent_psy_list.setClass(HelpActivity.this, PsychologistAllActivity.class);
				startActivity(intent_psy_list);
			}
		});
		if (!result) {
			layout_help.setBackgroundResource(R.drawable.help_day);
			text_help.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
		}
		// Loads the first page; the response reaches onProcessJSONData, which fills the header.
		LoadNetData(true);
	}

	@Override
	protected View getHeaderView() {
		// Inflates a new header on each call and keeps it in headerView for the lookups in
		// onCreate.
		headerView = inflater.inflate(R.layout.help_header, null);
		return headerView;
	}

	@Override
	protected void onClickNext() {
		// The next action publishes exactly as the publish button does, with 626 and the title.
		onClickPublishArticle(626, title);
	}

	@Override
	public boolean isNeedBaiduAnalysis() {
		return true;
	}

	@Override
	protected boolean isNextButtonVisible() {
		return false;
	}

	@Override
	protected boolean isDiscoverHelpVisible() {
		return true;
	}

	@Override
	public String getTitleText() {
		return title;
	}

	@Override
	protected String getArticleEmpytHint() {
		return getString(R.string.tag_article_list_empty_hint);
	}

	@Override
	public boolean hasNavigation() {
		return true;
	}

	@Override
	protected void resetUniqueId(String uniqueId) {

	}

	@Override
	protected String getUniqueId() {
		// The unique id is always empty, and resetUniqueId ignores what it is given.
		return "";
	}

	@Override
	public String getRefreshTag() {
		return "ddd";
	}

	@Override
	public BottomStatus getBottomStatus() {
		return BottomStatus.TOP;
	}

	@Override
	protected String getRefreshArticleListAction() {
		return "action_refresh_tag_article";
	}

	@Override
	protected boolean isNeedToAddCache() {
		return false;
	}

	@Override
	protected void onProcessJSONData(JSONObject jsonObject) {
		// Without a user_list array nothing here runs, not even super.onProcessJSONData. Otherwise
		// the header is emptied and rebuilt as one avatar per entry, a spacer, then an arrow; with
		// 3 users it ends up with 5 children.
		JSONArray resultArray = jsonObject.optJSONArray("user_list");
		if (resultArray != null) {
			boolean result =  mSharedPreferences.getBoolean("tag_is_night_mode", false);
			layout_help_header.removeAllViews();
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject item = resultArray.optJSONObject(i);
				View avatarView = inflater.inflate(R.layout.miyou_avatar, null);
				CircleImageView image_view_avatar = (CircleImageView) avatarView.findViewById(R.id.image_view_avatar);
				// The avatar background depends on the night flag in mSharedPreferences;
				// DataUtil.setImageViewAvatar then gets the entry's avatar string and uid.
				if(result){
					image_view_avatar.setBackgroundResource(R.drawable.avatar);
				}else {
					image_view_avatar.setBackgroundResource(R.drawable.avatar_day);
				}
				DataUtil.setImageViewAvatar(getContext(), image_view_avatar, item.optString("avatar"), item.optInt("uid"));
				layout_help_header.addView(avatarView);
			}
			// weighted spacer pushes the "more" arrow to the right edge
			View headView = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 1);
			params.weight = 1.0f;
			headView.setLayoutParams(params);
			layout_help_header.addView(headView);
			ImageView imageViewRight = new ImageView(getContext());
			imageViewRight.setImageResource(R.drawable.more_day);
			// The arrow's width and height both come from SystemUtils.getPixels(getResources(),
			// 20).
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(SystemUtils.getPixels(getResources(), 20), SystemUtils.getPixels(getResources(), 20));
			imageViewRight.setLayoutParams(rightParams);
			layout_help_header.addView(imageViewRight, rightParams);
			// The base class processes the response only after the header has been rebuilt.
			super.onProcessJSONData(jsonObject);
		}
	}

	@Override
	protected String getURL(int page) {
		String URL = Contants.getHelpedArticle(page);
		return URL;
	}

	@Override
	protected String getFromTag() {
		return "helped";
	}

	@Override
	protected void resetNightMode(boolean isNightMode) {
		super.resetNightMode(isNightMode);
	}
}
