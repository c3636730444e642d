/*
 * Builds the discover screen: a column of tappable rows that each open another activity, a search
 * bar, and separator lines. onCreate looks up every view into fields and attaches click handlers
 * that start the target activity with an explicit Intent. It hides the people and psy rows, and
 * shows the store row only when a stored flag equals 1. resetNightMode later reads those same
 * fields and repaints every row, label, icon and divider with either the night or the day set of
 * drawables and colours, so it depends on onCreate having filled them in.
 */
package secret.app.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.latest.NearTabActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.tags.TagListActivity;
import secret.app.utils.Contants;

/**
 * Inherits mSharedPreferences, getContext and the resetNightMode hook from its base class chain;
 * none of them is declared here.
 */
public class DiscoverActivity extends DefaultActivity{

	/**
	 * Icon views for each row; they get no click handlers and are touched only by resetNightMode,
	 * which sets their background drawable per theme.
	 */
	ImageView image_least_tag, image_least, image_least_psy, image_least_store, image_least_QR,image_least_hot_user,image_least_radio,image_least_bottle;
	/**
	 * Sixteen divider views, view_02 through view_17, all recoloured together by resetNightMode;
	 * view_11 is also shown or hidden together with the store row.
	 */
	View view_02,view_03,view_04,view_05,view_06,view_07,view_08,view_09,view_10,view_11,view_12,view_13,view_14,view_15,view_16,view_17;
	/**
	 * Row containers plus the header bar; every clickable row starts its own activity, and every
	 * one gets a theme background in resetNightMode, including rows hidden in onCreate.
	 */
	RelativeLayout layout_least_tag, layout_least,layout_least_people, layout_least_psy, layout_least_store,layout_least_QR,layout_least_hot_user,layout_least_radio,layout_least_bottle,layout_head;
	/**
	 * Row labels plus the screen title; text colour is the only thing resetNightMode changes on
	 * them.
	 */
	TextView text_least_tag, text_least, text_least_people, text_least_psy, text_least_store,text_least_QR,text_least_hot_user,text_least_radio,text_least_bottle,title;
	/**
	 * Root container whose background switches between bg and bg_day.
	 */
	LinearLayout layout_discover;
	/**
	 * Search bar views: the background view is the click target, while the icon and text views are
	 * only restyled.
	 */
	private View layout_search_bg;
	private ImageView image_view_search;
	private TextView text_view_search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be inflated before any findViewById call; otherwise every lookup below
		// returns null and the listener registrations fail.
		setContentView(R.layout.activity_discover);

		image_least_tag = (ImageView) findViewById(R.id.image_least_tag);
		image_least = (ImageView) findViewById(R.id.image_least);
		image_least_psy = (ImageView) findViewById(R.id.image_least_psy);
		image_least_store = (ImageView) findViewById(R.id.image_least_store);
		image_least_QR = (ImageView) findViewById(R.id.image_least_QR);
		image_least_hot_user = (ImageView) findViewById(R.id.image_least_hot_user);
		image_least_radio = (ImageView) findViewById(R.id.image_least_radio);
		image_least_bottle = (ImageView) findViewById(R.id.image_least_bottle);
		
		view_02 = findViewById(R.id.view_02);
		view_03 = findViewById(R.id.view_03);
		view_04 = findViewById(R.id.view_04);
		view_05 = findViewById(R.id.view_05);
		view_06 = findViewById(R.id.view_06);
		view_07 = findViewById(R.id.view_07);
		view_08 = findViewById(R.id.view_08);
		view_09 = findViewById(R.id.view_09);
		view_10 = findViewById(R.id.view_10);
		view_11 = findViewById(R.id.view_11);
		view_12 = findViewById(R.id.view_12);
		view_13 = findViewById(R.id.view_13);
		view_14 = findViewById(R.id.view_14);
		view_15 = findViewById(R.id.view_15);
		view_16 = findViewById(R.id.view_16);
		view_17 = findViewById(R.id.view_17);
		
		
		layout_discover = (LinearLayout) findViewById(R.id.layout_discover);
		layout_head=(RelativeLayout) findViewById(R.id.layout_head);
		title=(TextView) findViewById(R.id.title);
		text_least_tag = (TextView) findViewById(R.id.text_least_tag);
		text_least = (TextView) findViewById(R.id.text_least);
		text_least_people = (TextView) findViewById(R.id.text_least_people);
		text_least_psy = (TextView) findViewById(R.id.text_least_psy);
		text_least_store = (TextView) findViewById(R.id.text_least_store);
		text_least_QR = (TextView) findViewById(R.id.text_least_QR);
		text_least_hot_user = (TextView) findViewById(R.id.text_least_hot_user);
		text_least_radio = (TextView) findViewById(R.id.text_least_radio);
		text_least_bottle = (TextView) findViewById(R.id.text_least_bottle);
		
		layout_least_tag = (RelativeLayout) findViewById(R.id.layout_least_tag);
		// Each row listener builds an explicit Intent with setClass and starts the target activity
		// on top of this one; no extras are passed.
		layout_least_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_least_tag = new Intent();
				intent_least_tag.setClass(DiscoverActivity.this, TagListActivity.class);
				startActivity(intent_least_tag);
			}
		});
		layout_least = (RelativeLayout) findViewById(R.id.layout_least);
		layout_least.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_least = new Intent();
				intent_least.setClass(DiscoverActivity.this, NearTabActivity.class);
				startActivity(intent_least);
			}
		});
		layout_least_bottle = (RelativeLayout) findViewById(R.id.layout_least_bottle);
		layout_least_bottle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_least_bottle = new Intent();
				intent_least_bottle.setClass(DiscoverActivity.this, BottleActivity.class);
				startActivity(intent_least_bottle);
			}
		});
		layout_least_people = (RelativeLayout) findViewById(R.id.layout_least_people);
		// The people row is hidden here, and its listener is empty, so tapping it would do nothing
		// even if it were made visible.
		layout_least_people.setVisibility(View.GONE);
		layout_least_people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		layout_least_psy = (RelativeLayout) findViewById(R.id.layout_least_psy);
		// The psy row is hidden from the start but keeps a listener that opens HelpActivity, which
		// would fire if the row were made visible.
		layout_least_psy.setVisibility(View.GONE);
		layout_least_psy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_least_help = new Intent();
				intent_least_help.setClass(DiscoverActivity.this, HelpActivity.class);
				startActivity(intent_least_help);
			}
		});
		layout_least_store = (RelativeLayout) findViewById(R.id.layout_least_store);
		layout_least_store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_least_store = new Intent();
				intent_least_store.setClass(DiscoverActivity.this, StoreActivity.class);
				startActivity(intent_least_store);
			}
		});
		
		layout_least_QR = (RelativeLayout) findViewById(R.id.layout_least_QR);
		// The QR and radio handlers reuse local variable names from other rows; only the class
		// passed to setClass decides the destination, QRActivity here.
		layout_least_QR.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent_least_store = new Intent();
							intent_least_store.setClass(DiscoverActivity.this, QRActivity.class);
							startActivity(intent_least_store);
						}
					});
		
		layout_least_hot_user = (RelativeLayout) findViewById(R.id.layout_least_hot_user);
		layout_least_hot_user.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent_least_hot_user = new Intent();
					intent_least_hot_user.setClass(DiscoverActivity.this, HotUserActivity.class);
					startActivity(intent_least_hot_user);
				}
			});
		
		layout_least_radio = (RelativeLayout) findViewById(R.id.layout_least_radio);
		layout_least_radio.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					Intent intent_least_hot_user = new Intent();
					intent_least_hot_user.setClass(DiscoverActivity.this, RadioActivity.class);
					startActivity(intent_least_hot_user);
				}
			});

		layout_search_bg = findViewById(R.id.layout_search_bg);

		image_view_search = (ImageView) findViewById(R.id.image_view_search);
		text_view_search = (TextView) findViewById(R.id.text_view_search);
		
		// The listener is on the search bar background view; SearchArticleActivity.startInstance
		// does the launch, given getContext().
		layout_search_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchArticleActivity.startInstance(getContext());
			}
		});
		
		// the store entry is only shown when the store flag is set
		if(mSharedPreferences.getInt(Contants.TAG_HAS_SHAGNCHENG, 0) == 1)
		{
			// Only a stored value of exactly 1 shows the store row; the default 0 for a missing
			// key, or any other number, hides it. view_11 is toggled in both branches, so it
			// always shares the row's visibility.
			view_11.setVisibility(View.VISIBLE);
			layout_least_store.setVisibility(View.VISIBLE);
		}
		else
		{
			view_11.setVisibility(View.GONE);
			layout_least_store.setVisibility(View.GONE);
		}
	}

	@Override
	protected void resetNightMode(boolean isNightMode) {
		super.resetNightMode(isNightMode);
		if (ThemeSettingActivity.isNightMode(getContext())) {
			layout_search_bg.setBackgroundResource(R.drawable.button_find_search);

			// The search icon drawable is the same in both branches, and so is the search text
			// colour (text_color); only the search bar background differs.
			image_view_search.setImageResource(R.drawable.icon_search_topic);
			text_view_search.setTextColor(getResources().getColor(R.color.text_color));
			
			layout_discover.setBackgroundResource(R.drawable.bg);
			layout_head.setBackgroundResource(R.drawable.head_background);
			title.setTextColor(getContext().getResources().getColor(R.color.text_color));


			// All nine row containers are restyled, including people and psy, which onCreate hid,
			// so they already match the theme if shown.
			layout_least_tag.setBackgroundResource(R.drawable.article_row_bg);
			layout_least.setBackgroundResource(R.drawable.article_row_bg);
			layout_least_bottle.setBackgroundResource(R.drawable.article_row_bg);
			layout_least_people.setBackgroundResource(R.drawable.article_row_bg);
			layout_least_psy.setBackgroundResource(R.drawable.article_row_bg);
			layout_least_store.setBackgroundResource(R.drawable.article_row_bg);
			layout_least_QR.setBackgroundResource(R.drawable.article_row_bg);
			layout_least_hot_user.setBackgroundResource(R.drawable.article_row_bg);
			layout_least_radio.setBackgroundResource(R.drawable.article_row_bg);

			text_least_tag.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_least.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_least_bottle.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_least_people.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_least_psy.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_least_store.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_least_QR.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_least_hot_user.setTextColor(getContext().getResources().getColor(R.color.text_color));
			text_least_radio.setTextColor(getContext().getResources().getColor(R.color.text_color));

			// Every divider from view_02 to view_17 gets the same colour; view_11 is recoloured
			// even while hidden.
			view_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_03.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_04.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_05.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_06.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_07.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_08.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_09.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_10.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_11.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_12.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_13.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_14.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_15.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_16.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			view_17.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line));
			
			// hot_tag and least are used in both branches; the other six icons switch to a _day
			// variant in the day branch.
			image_least_tag.setBackgroundResource(R.drawable.hot_tag);
			image_least.setBackgroundResource(R.drawable.least);
			image_least_bottle.setBackgroundResource(R.drawable.recommend_bottle);
			image_least_psy.setBackgroundResource(R.drawable.psy_tag);
			image_least_store.setBackgroundResource(R.drawable.secret_store);
			image_least_QR.setBackgroundResource(R.drawable.secret_qr);
			this.image_least_hot_user.setBackgroundResource(R.drawable.secret_hot_user);
			image_least_radio.setBackgroundResource(R.drawable.radio);

		} else {
			// The day branch mirrors the night one with _day drawables and colours.
			layout_search_bg.setBackgroundResource(R.drawable.button_find_search_day);
			
			image_view_search.setImageResource(R.drawable.icon_search_topic);
			text_view_search.setTextColor(getResources().getColor(R.color.text_color));
			
			layout_discover.setBackgroundResource(R.drawable.bg_day);
			layout_head.setBackgroundResource(R.drawable.head_background_day);
			// The title takes comment_title_bg_day as its text colour, not text_color_day like the
			// row labels.
			title.setTextColor(getContext().getResources().getColor(R.color.comment_title_bg_day));


			
			layout_least_tag.setBackgroundResource(R.drawable.article_row_bg_day);
			layout_least.setBackgroundResource(R.drawable.article_row_bg_day);
			layout_least_bottle.setBackgroundResource(R.drawable.article_row_bg_day);
			layout_least_people.setBackgroundResource(R.drawable.article_row_bg_day);
			layout_least_psy.setBackgroundResource(R.drawable.article_row_bg_day);
			layout_least_store.setBackgroundResource(R.drawable.article_row_bg_day);
			layout_least_QR.setBackgroundResource(R.drawable.article_row_bg_day);
			layout_least_hot_user.setBackgroundResource(R.drawable.article_row_bg_day);
			layout_least_radio.setBackgroundResource(R.drawable.article_row_bg_day);

			text_least_tag.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_least.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_least_bottle.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_least_people.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_least_psy.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_least_store.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_least_QR.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_least_hot_user.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_least_radio.setTextColor(getContext().getResources().getColor(R.color.text_color_day));

			// Same sixteen dividers as the night branch, coloured cut_line_day.
			view_02.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_03.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_04.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_05.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_06.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_07.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_08.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_09.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_10.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_11.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_12.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_13.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_14.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_15.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_16.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			view_17.setBackgroundColor(getContext().getResources().getColor(R.color.cut_line_day));
			
			image_least_tag.setBackgroundResource(R.drawable.hot_tag);
			image_least.setBackgroundResource(R.drawable.least);
			image_least_bottle.setBackgroundResource(R.drawable.recommend_bottle_day);
			image_least_psy.setBackgroundResource(R.drawable.psy_tag_day);
			image_least_store.setBackgroundResource(R.drawable.secret_store_day);
			image_least_QR.setBackgroundResource(R.drawable.secret_qr_day);
			this.image_least_hot_user.setBackgroundResource(R.drawable.secret_hot_user_day);
			image_least_radio.setBackgroundResource(R.drawable.radio_day);
		}
	}
}
