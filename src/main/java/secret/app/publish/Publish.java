/*
 * Composes and submits a new secret, an append to one, a comment or an @-reply. The mode comes
 * from the status intent extra read in onCreate, which also sets the length limit and logs
 * analytics for that mode. initView binds the views and applies day styling, and setTitle then
 * adapts headings and rows to the mode. The send button runs onClick's checks, and publishArticle
 * starts a PublishArticle worker thread that builds a base64 JSON body: new articles are broadcast
 * to other components, while other modes are posted with NetUtil and the outcome comes back
 * through the PublishOver handler. Unsent reply text is kept in shared preferences across pauses,
 * and finish() offers to save unsent articles as drafts.
 */
package secret.app.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.base.DefaultActivity;
import secret.app.model.Comment;
import secret.app.model.Lzl;
import secret.app.model.SimpleArticle;
import secret.app.settings.DraftsActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.CacheData;
import secret.app.utils.Contants;
import secret.app.utils.DateUtil;
import secret.app.utils.FileUtils;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.NetUtil;
import secret.app.utils.StringUtils;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;
import secret.app.utils.ui.ResizeRelativeLayout;
import secret.app.utils.ui.ResizeRelativeLayout.OnSizeChangedListener;

/**
 * Acts as its own click listener for the back and send controls; onClick dispatches on the view
 * id.
 */
public class Publish extends DefaultActivity implements OnClickListener {
	/**
	 * Id of the secret being appended to or commented on, copied from SecretApp.currentSecret in
	 * the four reply modes. It stays 0 for articles and becomes the last segment of the
	 * comment/publish URL.
	 */
	private int articleId;
	public ResizeRelativeLayout layoutMainRoot;
	private ImageView seperator;
	private EditText edit_text_title;
	private EditText contentView;
	private TextView title_view;
	private TextView wordcount_view;
	private View layoutPublishBottom;
	private TextView text_view_position;
	private TextView text_theme_check;
	private RelativeLayout layout_theme_check;
	private String userName;
	private CheckBox check_box_help;
	private RelativeLayout layout_help_check;
	private TextView text_help_check;

	private ProgressBar loadingProgressBar;

	private TextView return_back;
	private TextView action_next;

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Trimmed content length from which an article send is routed through the title and theme
	 * prompts in onClick instead of publishing at once.
	 */
	public final int ALERT_TITLE_LENGTH = 50;
	public final int MAX_TITLE_LENGTH = 30;
	public final int ARTICLE_NEED_PSY = 200;
	public final int ARTICLE_NEED_CHOOSE_TOPIC = 50;

	public Activity context;

	private MediaPlayer mediaPlayerPublishSucceed;

	/**
	 * Trimmed content and title captured by the worker just before sending, so the failure dialog
	 * saves exactly what was submitted.
	 */
	private String content;
	private String title;
	/**
	 * Prefill text from the EXTRA_CONTENT extra. It is read only for new articles and placed in
	 * the editor by initView.
	 */
	private String extraContent;

	/**
	 * True when opened from the drafts list; finish() then asks whether to overwrite the draft if
	 * anything was typed.
	 */
	boolean isDraft = false;
	/**
	 * Set by publishArticle; onClick ignores send taps while it is true.
	 */
	private boolean isPublishing = false;

	/**
	 * Result code PublishOver sets on a successful reply, replacing the RESULT_OK it sets just
	 * before.
	 */
	public static final int RESULT_PUBLISH_SUCCESSED = 100;
	public static final int RESULT_PUBLISH_FAILED = 101;

	/**
	 * Intent extra keys shared with callers and with the draft broadcasts. EXTRA_DRAFT_INDEX
	 * identifies which draft entry to update or remove.
	 */
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_TAG_TITLE = "extra_tag_title";
	public static final String EXTRA_CONTENT = "extra_content";
	public static final String EXTRA_AT_COMMENT_ID = "at_comment_id";
	public static final String EXTRA_TAG_ID = "extra_tag_id";
	public static final String EXTRA_ARTICLE = "extra_article";
	public static final String EXTRA_IS_DRAFT = "extra_is_draft";
	public static final String EXTRA_DRAFT_INDEX = "extra_draft_index";
	public static final String EXTRA_PREVIOUS_ID = "extra_previous_id";

	/**
	 * Per-mode content limits, one of which onCreate copies into MAX_STRLEN: 5000 for an article,
	 * 500 for an append, 300 for the owner's @-reply, and 500 or 250 for a comment, depending on
	 * whether the comment_times extra is 0.
	 */
	private static final int MAX_APPEND_ARTICLE_STRLEN = 500;
	private static final int MAX_ARTICLE_STRLEN = 5000;
	private static final int MIN_STRLEN = 1;
	private static final int MAX_NONE_FIRST_COMMENT = 250;
	private static final int MAX_FIRST_COMMENT = 500;
	private static final int MAX_LZ_AT_OTHER = 300;
	/**
	 * Trimmed length at which the remaining-characters counter appears; below 400 it stays hidden.
	 */
	private static final int MID_STRLEN = 400;

	/**
	 * Static, so it holds the limit of the most recently created Publish. Both the text watcher
	 * and the worker's length check read it.
	 */
	private static int MAX_STRLEN;

	@Override
	public void finish() {
		// There are three exits. A draft with edits prompts to overwrite, an unsent article with
		// any text prompts to save or discard, and everything else closes at once. Setting
		// isPublisSucceed marks a close as settled, so the dialog handlers can call finish() again
		// and fall through to the last branch.
		if (isDraft && !isPublisSucceed) {// 如果是从草稿箱打开的
			boolean isChanged = isEdited;
			// An unedited draft closes without prompting. isEdited is set by the content watcher
			// on any change.
			if (!isChanged) {
				Intent intent = new Intent("action_update_draft");
				intent.putExtra(Publish.EXTRA_CONTENT, contentView.getText()
						.toString());
				intent.putExtra(Publish.EXTRA_TITLE, edit_text_title.getText()
						.toString());
				intent.putExtra(Publish.EXTRA_DRAFT_INDEX, draftIndex);
				intent.putExtra("extra_draft_reason", 100);
				super.finish();
				overridePendingTransition(R.anim.fade,
						R.anim.roll_middle_to_bottom);
			} else {
				// Labels and listeners go to DialogUtils as parallel arrays paired by index. The
				// first entry is the prompt, and its listener does nothing.
				String[] dialogTitle = { getString(R.string.drafts_existed),
						getString(R.string.overrite),
						getString(R.string.not_overwrite) };
				OnClickListener[] clicks = { new OnClickListener() {
					@Override
					public void onClick(View v) {
						// empty Click
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Overwrite clears the pending-text cache and broadcasts the current title
						// and content with draftIndex, so the drafts list can replace that entry.
						// It then closes through super.finish() to skip this method's prompts.
						cacheArticle("");
						Intent intent = new Intent("action_update_draft");
						intent.putExtra(Publish.EXTRA_CONTENT, contentView
								.getText().toString());
						intent.putExtra(Publish.EXTRA_TITLE, edit_text_title
								.getText().toString());
						intent.putExtra(Publish.EXTRA_DRAFT_INDEX, draftIndex);
						intent.putExtra("extra_draft_reason", 100);
						sendBroadcast(intent);
						Publish.super.finish();
						overridePendingTransition(R.anim.fade,
								R.anim.roll_middle_to_bottom);
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Keep the old draft: close without broadcasting anything.
						Publish.super.finish();
						overridePendingTransition(R.anim.fade,
								R.anim.roll_middle_to_bottom);
					}
				} };
				DialogUtils.showDialog(getContext(), dialogTitle, clicks);
			}
		} else if (!isPublisSucceed
				&& status == Publish.STATUS_POST_ARTICLE
				&& (contentView.getText().toString().length() != 0 || edit_text_title
						.getText().toString().length() != 0)) {
			// Reached only for a new article that has not been sent and has a title or content; an
			// empty form closes without asking.
			String[] dialogTitle = {
					getString(R.string.whether_save_in_draft),
					getString(R.string.save_in_drafts),
					getString(R.string.exit_directly),
					getString(R.string.cancel) };
			OnClickListener[] clicks = { new OnClickListener() {
				@Override
				public void onClick(View v) {
					// empty Click
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					cacheArticle("");
					Toast.makeText(Publish.this,
							R.string.add_to_draft_successful, Toast.LENGTH_SHORT)
							.show();
					// Saves with draft reason 100 and the current visibility choice; the failure
					// dialog in PublishOver makes the same call with reason 101.
					DraftsActivity.addToDrafts(Publish.this, edit_text_title
							.getText().toString(), contentView.getText()
							.toString(),
							100,
							only_professor_visibile);
					overridePendingTransition(R.anim.fade,
							R.anim.roll_middle_to_bottom);
					setResult(RESULT_CANCELED);
					// Marking the close as settled makes the finish() call below take the plain
					// branch instead of showing this dialog again.
					isPublisSucceed = true;
					finish();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Discard clears the cached text and closes without creating a draft.
					cacheArticle("");
					overridePendingTransition(R.anim.fade,
							R.anim.roll_middle_to_bottom);
					setResult(RESULT_CANCELED);
					isPublisSucceed = true;
					finish();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// empty on click
				}
			} };
			DialogUtils.showDialog(getContext(), dialogTitle, clicks);
		} else {
			// Nothing to save or already published: close with the slide-down animation.
			super.finish();
			overridePendingTransition(R.anim.fade, R.anim.roll_middle_to_bottom);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.roll_bottom_to_middle, R.anim.hold);
		context = this;
		// previous_article_id is added to the request body only when this value is nonzero.
		previousId = getIntent().getIntExtra(EXTRA_PREVIOUS_ID, 0);
		SystemUtils.resetNightMode(this);
		// Registered for the THEME action here and unregistered in onDestroy. The receiver
		// restarts publishing once a theme has been picked.
		registerBoradcastReceiver();
		// A tagId of -1 means no preset topic; setTitle, the worker and the receiver all branch on
		// that value.
		tagId = getIntent().getIntExtra(EXTRA_TAG_ID, -1);
		tagName = getIntent().getStringExtra(EXTRA_TAG_TITLE);
		isDraft = getIntent().getBooleanExtra(EXTRA_IS_DRAFT, false);
		draftIndex = getIntent().getIntExtra(EXTRA_DRAFT_INDEX, 0);
		mSharedPreferences = getSharedPreferences("secret_app",
				Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Created once here and replayed after a successful send when the toggle_publish_sound
		// preference is on.
		mediaPlayerPublishSucceed = MediaPlayer.create(this,
				R.raw.secret_tweet);
		GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
		Tracker mGaTracker = googleAnalytics
				.getTracker("UA-XXXXXXXX-X");

		setContentView(R.layout.publish);
		// status must be read before the branches below and before initView, which shows or hides
		// the title field and the rows by it. Any other value, STATUS_SUGGEST included, takes the
		// comment branch for its limit.
		status = getIntent().getIntExtra(STATUS, 0);

		// The four reply modes need the id of the open secret; if no secret is current the id is
		// 0.
		if (status == STATUS_APPEND_COMMET
				|| status == STATUS_APPEND_SECRET
				|| status == STATUS_POST_AT_COMMENT
				|| status == STATUS_POST_OWNER_AT_COMMENT) {
			if (SecretApp.currentSecret != null) {
				articleId = SecretApp.currentSecret.id;
			} else {
				articleId = 0;
			}
		}
		if (status == STATUS_POST_AT_COMMENT
				|| status == STATUS_POST_OWNER_AT_COMMENT) {
			// Both ids are read from the same comment_id extra, defaulting to -1. userId is the
			// static field shared by every instance.
			commentId = getIntent().getIntExtra(EXTRA_COMMENT_ID, -1);
			lzl_comment_id = getIntent().getIntExtra(EXTRA_COMMENT_ID, -1);
			userName = getIntent().getStringExtra(EXTRA_USER_NAME);
			userId = getIntent().getIntExtra(EXTRA_USER_ID, -1);
		}

		// Picks MAX_STRLEN and logs one analytics screen and event per mode. For example, an owner
		// @-reply gets 300, a first comment with comment_times 0 gets 500, and a later comment
		// gets 250.
		if (status == STATUS_POST_ARTICLE) {
			MAX_STRLEN = MAX_ARTICLE_STRLEN;
			Map<String, String> hitParameters = new HashMap<String, String>();
			hitParameters.put("&cd", "Publish Article");
			mGaTracker.send(hitParameters);
			StatService.onEvent(getApplicationContext(), "100",
					"Publish Article");
		} else if (status == STATUS_APPEND_SECRET) {
			MAX_STRLEN = MAX_APPEND_ARTICLE_STRLEN;
			Map<String, String> hitParameters = new HashMap<String, String>();
			hitParameters.put("&cd", "Making Reply");
			mGaTracker.send(hitParameters);
			StatService.onEvent(getApplicationContext(), "100", "Making Reply");
		} else {
			if (status == STATUS_POST_OWNER_AT_COMMENT) {
				MAX_STRLEN = MAX_LZ_AT_OTHER;
			} else if (getIntent().getIntExtra(TAG_COMMENT_TIMES, 0) == 0) {
				// 评论的次数为0，那么久是楼主的第一条评论
				MAX_STRLEN = MAX_FIRST_COMMENT;
			} else {
				MAX_STRLEN = MAX_NONE_FIRST_COMMENT;
			}
			Map<String, String> hitParameters = new HashMap<String, String>();
			hitParameters.put("&cd", "Making Reply");
			mGaTracker.send(hitParameters);
			StatService.onEvent(getApplicationContext(), "100", "Making Reply");
		}
		// Prefill applies only to new articles. initView reads these fields, so they must be set
		// before it runs.
		if (status == STATUS_POST_ARTICLE) {
			extraContent = getIntent().getStringExtra(EXTRA_CONTENT);
			extraTitle = getIntent().getStringExtra(EXTRA_TITLE);
		}
		// resetTextViewColors needs the views that initView binds, so it runs second.
		initView();
		resetTextViewColors();
	}

	/**
	 * Listens only for ACTION_NAME ("THEME"); broadcastReceiver handles it.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Publish.ACTION_NAME);
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	/**
	 * Depends on status, tagId and the views bound by initView, so it runs at the end of initView.
	 * With a preset topic, the theme row shows the topic name and cannot be clicked. Tag 626 swaps
	 * in its own heading and hint and shows the help checkbox row instead of the theme row.
	 */
	private void setTitle() {
		if (tagId != -1) {
			contentView.setHint(getString(R.string.publish_topic_article_hint));
			text_theme_check.setText(tagName);
			layout_theme_check.setClickable(false);
			if (tagId == 626) {
				title_view.setText("咨询求助");
				contentView.setHint("咨询求助帖会被视为公开帖在最新及热门列表内展示,如果不想公开，可以选择\"不公开\"，我们会将你的秘密仅展示给心理咨询师。\n我们的心理咨询师会尽量答复你的问题（但不保证）");
				layout_help_check.setVisibility(View.VISIBLE);
				layout_theme_check.setVisibility(View.GONE);
			} else {
				layout_help_check.setVisibility(View.GONE);
			}
		} else {
			// Without a preset topic, only a new article shows the location row. Each of the four
			// reply modes hides both the location row and the theme row, and other statuses change
			// nothing.
			switch (status) {
			case STATUS_POST_ARTICLE:
				if (tagId == 626) {
					title_view.setText("咨询求助");
				} else {
					title_view.setText(R.string.title_write_secret);
				}
				contentView.setHint(R.string.write_hint_article);
				layoutPublishBottom.setVisibility(View.VISIBLE);
				layout_theme_check.setVisibility(View.GONE);
				break;
			case STATUS_APPEND_SECRET:
				title_view.setText(R.string.title_append_secret);
				contentView.setHint(R.string.hint_append_secret);
				layoutPublishBottom.setVisibility(View.GONE);
				layout_theme_check.setVisibility(View.GONE);
				break;
			case STATUS_APPEND_COMMET:
				title_view.setText(R.string.title_normal_comment_secret);
				contentView.setHint(R.string.hint_normal_comment_secret);
				layoutPublishBottom.setVisibility(View.GONE);
				layout_theme_check.setVisibility(View.GONE);
				break;
			case STATUS_POST_AT_COMMENT:
				title_view.setText(R.string.title_normal_at_comment);
				contentView.setHint(R.string.hint_normal_at_comment);
				layoutPublishBottom.setVisibility(View.GONE);
				layout_theme_check.setVisibility(View.GONE);
				break;
			case STATUS_POST_OWNER_AT_COMMENT:
				title_view.setText(R.string.title_owner_at_comment);
				contentView.setHint(R.string.hint_owner_at_comment);
				layoutPublishBottom.setVisibility(View.GONE);
				layout_theme_check.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the hide-location flag from the secret_app preferences, defaulting to 0. A value of 1
	 * makes the place label show the in_the_moon text instead of the address.
	 */
	public static int hideLocation(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"secret_app", Context.MODE_PRIVATE);
		return mSharedPreferences.getInt(TAG_HIDE_LOCATION, 0);
	}

	/**
	 * commit() writes synchronously, so a read straight afterwards sees the new value, which the
	 * location dialog handlers rely on.
	 */
	public static void setHideLocation(Context context, int hideLocation) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				"secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(TAG_HIDE_LOCATION, hideLocation);
		editor.commit();
	}

	private void initView() {
		// result holds the night-mode preference. Each `if(!result)` block applies the day
		// drawables and colours; in night mode the layout defaults stay.
		boolean result = mSharedPreferences.getBoolean("tag_is_night_mode",
				false);

		layout_help_check = (RelativeLayout) findViewById(R.id.layout_help_check);
		text_help_check = (TextView) findViewById(R.id.text_help_check);
		check_box_help = (CheckBox) findViewById(R.id.check_box_help);
		seperator = (ImageView) findViewById(R.id.seperator);
		if(!result){
			check_box_help.setButtonDrawable(R.drawable.psy_checkbox_day);
			seperator.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line));
		}
		// Checking the box sets only_professor_visibile to 1 and unchecking sets it to 0. That
		// value goes into SimpleArticle and into the drafts.
		check_box_help.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					only_professor_visibile = 1;
				} else {
					only_professor_visibile = 0;
				}
			}
		});

		layout_theme_check = (RelativeLayout) findViewById(R.id.layout_theme_check);
		text_theme_check = (TextView) findViewById(R.id.text_theme_check);
		if(!result){
			layout_theme_check.setBackgroundResource(R.drawable.location_bg_day);
			text_theme_check.setTextColor(this.getContext().getResources().getColor(R.color.text_color_day));
		}
		// Opening CheckThemeActivity here does not publish anything; a chosen theme comes back
		// through the THEME receiver.
		layout_theme_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_check_theme = new Intent();
				intent_check_theme.setClass(getContext(),
						CheckThemeActivity.class);
				startActivity(intent_check_theme);
			}
		});
		layoutPublishBottom = findViewById(R.id.layout_publish_bottom_setting);
		if(!result){
			layoutPublishBottom.setBackgroundResource(R.drawable.location_bg_day);
		}
		ImageView image_view_location = (ImageView) findViewById(R.id.image_view_location);
		if(!result){
			image_view_location.setBackgroundResource(R.drawable.local_day);
		}
		text_view_position = (TextView) findViewById(R.id.text_view_position);
		if(!result){
			text_view_position.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
		}
		// The place label falls back to in_the_moon when hiding is on or location failed.
		if (hideLocation(getContext()) == 1 || !Contants.isLocateSuccess()) {
			text_view_position.setText(getString(R.string.in_the_moon));
		} else {
			text_view_position.setText(Contants.getAddress(getContext()));
		}
		edit_text_title = (EditText) findViewById(R.id.edit_text_title);
		if(!result){
			edit_text_title.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			edit_text_title.setHintTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
		}
		layoutPublishBottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no location fix, the row only shows a toast. Otherwise a two-choice dialog
				// offers showing the address (flag 0) or hiding it (flag 1). Each choice writes
				// the flag, then re-derives the label, falling back to in_the_moon when the
				// address is empty.
				if (!Contants.isLocateSuccess()) {
					Toast.makeText(getContext(),
							getString(R.string.location_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					String[] dialogTitle = {
							Contants.getAddress(getContext()),
							getString(R.string.hide_in_moon) };
					OnClickListener[] clicks = {
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									setHideLocation(getContext(), 0);
									if (hideLocation(getContext()) == 1
											|| Contants.getAddress(getContext())
													.length() == 0) {
										text_view_position
												.setText(getString(R.string.in_the_moon));
									} else {
										text_view_position
												.setText(Contants.getAddress(getContext()));
									}
								}
							},
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									setHideLocation(getContext(), 1);
									if (hideLocation(getContext()) == 1
											|| Contants.getAddress(getContext())
													.length() == 0) {
										text_view_position
												.setText(getString(R.string.in_the_moon));
									} else {
										text_view_position
												.setText(Contants.getAddress(getContext()));
									}
								}
							} };
					DialogUtils.showDialog(getContext(), dialogTitle, clicks);
				}
			}
		});
		if (extraTitle != null && extraTitle.length() > 0) {
			edit_text_title.setText(extraTitle);
		}
		View seperator = findViewById(R.id.seperator);
		// The title field and its separator exist only for new articles; every other mode hides
		// them.
		if (status != STATUS_POST_ARTICLE) {
			edit_text_title.setVisibility(View.GONE);
			seperator.setVisibility(View.GONE);
		}
		// Enter in the title moves focus to the content and consumes the key. Other editor actions
		// return false, so default handling applies.
		edit_text_title
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							contentView.requestFocus();
							handled = true;
						}
						return handled;
					}
				});

        layoutMainRoot = ((ResizeRelativeLayout) findViewById(R.id.layout_root_publish));
		if(!result){
			layoutMainRoot.setBackgroundResource(R.drawable.bg_day);
		}
		contentView = (EditText) findViewById(R.id.content);
		if(!result){
			contentView.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			contentView.setHintTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
		}
		// Content gets the initial focus. The text watcher is attached after the prefill below, so
		// prefilled text does not count as an edit.
		contentView.requestFocus();
		if (extraContent != null && extraContent.length() > 0) {
			contentView.setText(extraContent);
		}
		wordcount_view = (TextView) findViewById(R.id.words_count);
		wordcount_view.setVisibility(View.GONE);
		title_view = (TextView) findViewById(R.id.title);
		if(!result){
			int edit_title_color = R.color.text_color_title_day;
			title_view.setTextColor(getContext().getResources().getColor(edit_title_color));
		}

		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loadingProgressBar.setVisibility(View.GONE);

		return_back = (TextView) findViewById(R.id.return_back);
		if(!result){
			return_back.setBackgroundResource(R.drawable.back_day);
		}
		return_back.setOnClickListener(this);

		action_next = (TextView) findViewById(R.id.action_next);
		if(!result){
			action_next.setBackgroundResource(R.drawable.send_button_day);
			action_next.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
		}
		action_next.setOnClickListener(this);

		View layoutLeft = findViewById(R.id.layout_title_left);
		layoutLeft.setOnClickListener(this); 

		View layoutRight = findViewById(R.id.layout_title_right);
		layoutRight.setOnClickListener(this);

		// content监听器
		contentView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change counts as an edit, which finish() uses to decide whether to prompt
				// about a draft.
				isEdited = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows characters left out of MAX_STRLEN on the trimmed text once it
				// reaches 400. With a limit of 500: 399 characters hides it, 450 shows 50, and 520
				// shows -20.
				String contents = contentView.getText().toString().trim();
				if (contents.length() < MID_STRLEN) {
					wordcount_view.setVisibility(View.GONE);
				} else if (contents.length() >= MID_STRLEN
						&& contents.length() < MAX_STRLEN) {
					wordcount_view.setVisibility(View.VISIBLE);
					wordcount_view.setText(""
							+ (MAX_STRLEN - contents.length()));
				} else {
					wordcount_view.setVisibility(View.VISIBLE);
					int waring = MAX_STRLEN - contents.length();
					wordcount_view.setText("" + waring);
				}
			}
		});
		
		// Redraws the content field whenever the root layout reports a size change.
		layoutMainRoot.onSizeChangedListener = new OnSizeChangedListener() {
			@Override
			public void onSizeChanged() {
				contentView.invalidate();
			}
		};
		// Runs after every view above is bound, since setTitle touches the title, hint and row
		// views.
		setTitle();
		View layout_top = findViewById(R.id.layout_top);
		if(!result){
			layout_top.setBackgroundResource(R.drawable.head_background_day);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_back:
		case R.id.layout_title_left:
			// When hosted inside a parent activity, the cancel result is set on the parent.
			if (getParent() == null) {
				setResult(RESULT_CANCELED, null);
			} else {
				getParent().setResult(RESULT_CANCELED, null);
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				View view = getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			// Finishing is delayed 500 ms, after the keyboard has been asked to hide.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Publish.this.finish();
				}
			}, 500);
			break;
		case R.id.action_next:
		case R.id.layout_title_right:
			// Offline blocks only replies; a new article is not stopped by this check.
			if (!HttpUtils_2.isNetworkConnected(Publish.this)
					&& status != STATUS_POST_ARTICLE) {
				Toast.makeText(Publish.this, R.string.err_network,
						Toast.LENGTH_SHORT).show();
			} else if (!isPublishing) {
				// Title limit depends on language: more than 35 trimmed characters in Chinese, or
				// more than 80 otherwise, shows a toast and stops.
				if (SystemUtils.isChineseLanguage(getContext())){
					if (edit_text_title.getText().toString().trim().length() > 35) {
						Toast.makeText(getContext(), "标题不能超过35个字", Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					if (edit_text_title.getText().toString().trim().length() > 80) {
						Toast.makeText(getContext(), "Opps! Title is limited in 80 words.", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				// MIN_STRLEN is 1 on the trimmed text, so whitespace-only content is rejected.
				if (contentView.getText().toString().trim().length() < MIN_STRLEN) {
					Toast.makeText(Publish.this, R.string.words_not_enough,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Articles of 50 or more trimmed characters are routed by length and title. Over
				// 50 with no title shows the add-title dialog, over 50 with a title opens
				// CheckThemeActivity, and exactly 50 publishes at once. Shorter articles and all
				// replies publish directly.
				if (contentView.getText().toString().trim().length() >= ALERT_TITLE_LENGTH && status == Publish.STATUS_POST_ARTICLE) {
					if (status == Publish.STATUS_POST_ARTICLE) {
						if (contentView.getText().toString().trim()
								.length() > 50
								&& edit_text_title.getText().length() == 0) {

							View dialogView = inflater.inflate(
									R.layout.dialog_title_alert, null);
							View layout_ok = dialogView
									.findViewById(R.id.layout_ok);
							View layout_cancel = dialogView
									.findViewById(R.id.layout_cancel);
							
							View layout_dialog_root = dialogView.findViewById(R.id.layout_dialog_root);
							TextView text_view1 = (TextView) dialogView.findViewById(R.id.text_view1);
							TextView text_view2 = (TextView) dialogView.findViewById(R.id.text_view2);
							TextView text_view3 = (TextView) dialogView.findViewById(R.id.text_view3);
							View seperator1 = dialogView.findViewById(R.id.seperator1);
							View seperator2 = dialogView.findViewById(R.id.seperator2);
							if(!ThemeSettingActivity.isNightMode(getContext())){
								layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
								text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
								text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
								text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
								seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
								seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
							}
							// The ok row returns focus to the title field. The cancel row goes on
							// to theme selection without a title.
							final Dialog dialog = showDialog(dialogView);

							layout_ok.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									edit_text_title.requestFocus();
									dialog.dismiss();
								}
							});

							layout_cancel
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent_check_theme = new Intent();
											intent_check_theme
													.setClass(
															getContext(),
															CheckThemeActivity.class);
											startActivity(intent_check_theme);
											dialog.dismiss();
										}
									});
							break;
						} else if (contentView.getText().toString().trim().length() > 50 && edit_text_title.getText().length() > 0) {
							// A titled long article goes to theme selection; publishing follows
							// when the THEME broadcast arrives.
							Intent intent_check_theme = new Intent();
							intent_check_theme.setClass(getContext(),
									CheckThemeActivity.class);
							startActivity(intent_check_theme);
							break;
						} else if (contentView.getText().toString().trim().length() <= 50) {
							publishArticle();
							break;
						}
					} else {
						publishArticle();
						break;
					}
				} else {
					publishArticle();
				}
			}
			break;
		}
	}

	public void publishArticle() {
		// Disables further sends and swaps the button for the spinner before any work. The worker
		// thread starts 200 ms later, after the keyboard hide has been requested.
		isPublishing = true;
		action_next.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View view = getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// The Handler binds to the calling thread's Looper. Both callers, onClick and the
		// receiver's onReceive, run on the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Thread PublishThread = new Thread(new PublishArticle());
				PublishThread.start();
			}
		}, 200);
	}

	@SuppressWarnings("unchecked")
	class PublishArticle implements Runnable { // 实现Runnable接口
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			// Analytics records whether the article has a title.
			if (status == Publish.STATUS_POST_ARTICLE) {
				if (edit_text_title.getText().toString().trim()
						.length() > 0) {
					StatService.onEvent(Publish.this, "209", "Publish Article With Title", 2);
				} else {
					StatService.onEvent(Publish.this, "209", "Publish Article Without Title", 1);
				}
			}
			Message msg = new Message();
			 try {
				String URL = "";
				String requestMethod = "POST";

				String contents = contentView.getText().toString().trim();

				// Repeats the length check with MAX_STRLEN as an inclusive upper bound. With a
				// limit of 250, 250 characters pass and 251 yields message 10.
				if (!(contents.equals("")) && contents.length() >= MIN_STRLEN
						&& contents.length() <= MAX_STRLEN) {
					// Article and suggestion paths are fixed; replies end with articleId. Any
					// other status leaves URL empty.
					if (status == Publish.STATUS_POST_ARTICLE) { // 发帖
						URL = "article/publish";
					} else if (status == Publish.STATUS_APPEND_SECRET
							|| status == Publish.STATUS_POST_AT_COMMENT
							|| status == Publish.STATUS_POST_OWNER_AT_COMMENT
							|| status == Publish.STATUS_APPEND_COMMET) { 
						// 追帖或者回复 
						URL = "comment/publish/" + articleId;
					} else if (status == Publish.STATUS_SUGGEST) { // 建议
						URL = "feedback/add/";
					}

					String contents2 = contentView.getText().toString().trim();
					
					// Snapshot kept for the failure dialog's save-to-drafts.
					content = contents2;
					title = edit_text_title.getText().toString().trim();

					// Content containing a character with code 18 is rewritten by
					// getCopyedContentForServer before encoding.
					if (Publish.isCopyedContent(contents2)) {
						contents2 = Publish.getCopyedContentForServer(contents2);
					}
					// The body is the base64 of the content's platform-default-charset bytes,
					// passed through replaceBlank. It is wrapped as {"content":...} and parsed
					// into a JSONObject so more fields can be added.
					String content_base64 = new String(
							Base64.encodeBytes(contents2.getBytes()));
					content_base64 = StringUtils
							.replaceBlank(content_base64);
					
					contents2 = "{\"content\":\"" + content_base64
							+ "\"}";

					JSONObject sendObject = new JSONObject(contents2);
					// In the at-comment modes commentId and lzl_comment_id hold the same extra, so
					// the second put writes the same at_comment_id.
					if (commentId != 0) {
						// 是回复或者艾特评论
						sendObject.put("at_comment_id", commentId);
					}

					if (lzl_comment_id != 0) {
						// 是回复楼主
						sendObject.put("at_comment_id", lzl_comment_id);
					}

					// A non-empty title is encoded the same way but passed through replaceBlank2.
					if (edit_text_title.getText().toString()
							.trim().length() > 0) {
						// 有标题
						String titleBase64 = new String(
								Base64.encodeBytes(edit_text_title
										.getText().toString().trim()
										.getBytes()));
						titleBase64 = StringUtils
								.replaceBlank2(titleBase64);
						sendObject.put("title", titleBase64);
					}
					// @-replies carry the target's at_uid; new articles carry the help value
					// instead.
					if (status == STATUS_POST_AT_COMMENT
							|| status == STATUS_POST_OWNER_AT_COMMENT) {
						JSONArray uids = new JSONArray();
						Log.d("new_message", "at_uid" + userId);
						sendObject.put("at_uid", userId);
					} else if (status == STATUS_POST_ARTICLE) {
						sendObject.put("help", help);
					}

					if (previousId != 0) {
						sendObject.put("previous_article_id", previousId);
					}

					if (status == STATUS_POST_ARTICLE) {
						// New articles are not requested from this thread. On the UI thread, the
						// worker builds a SimpleArticle from the current fields and broadcasts it
						// as action_publish_article. It then asks the drafts list to drop
						// draftIndex, clears the text cache and finishes with RESULT_OK.
						runOnUiThread(new Runnable() {
							public void run() {
								SimpleArticle article = new SimpleArticle();
								article.content = contentView.getText().toString();
								article.title = edit_text_title.getText().toString();
								article.uid = SecretApp.getUserId(Publish.this);
								article.login = SecretApp.getLogin(Publish.this);
								// Unix time in seconds.
								article.time = (int) (System.currentTimeMillis() / 1000);
								article.help = help;
								article.only_professor_visibile = only_professor_visibile;
								article.previous_article_id = previousId;
								if (tagId != -1) {
									try {
										sendObject.put("tag_id", tagId);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									article.tag_id = tagId;
								}
								article.hideLocation = Publish.hideLocation(getContext());
								// Set before finish() so finish() closes without offering to save
								// a draft.
								isPublisSucceed = true;
								Intent data = new Intent(
										"action_publish_article");
								data.putExtra(Publish.EXTRA_ARTICLE, article);
								sendBroadcast(data);
								Intent data2 = new Intent(
										"action_remove_draft");
								data2.putExtra(Publish.EXTRA_DRAFT_INDEX,
										draftIndex);
								sendBroadcast(data2);
								cacheArticle("");
								addPublishArticleNotification(context);
								setResult(RESULT_OK, data2);
								finish();
							}
						});
					} else {
						// Replies are posted to the first base URL. An err of 0 means success, and
						// the raw response goes to the handler. SecretApp.postContent keeps the
						// sent text, with an '@name(id): ' prefix for @-replies.
						String publish_result = NetUtil.doRequest(Publish.this,
								Contants.BASE_URL_ARR[0] + URL, requestMethod,
								sendObject.toString());
						JSONObject obj = new JSONObject(publish_result);
						int err = obj.optInt("err");
						if (err == 0) {
							msg.obj = publish_result;
							msg.what = 1;
							if ((status == STATUS_POST_AT_COMMENT || status == STATUS_POST_OWNER_AT_COMMENT)) {
								SecretApp.postContent = "@" + userName + "("
										+ userId + "): "
										+ contentView.getText().toString();
							} else {
								SecretApp.postContent = contentView.getText()
										.toString();
							}
						} else {
							// Server codes 401, 403, 501 and 502 map to specific messages, and any
							// other nonzero err shows the network error. All of them use what 5.
							if (err == 401) {
								msg.obj = getResources().getString(
										R.string.err_publish);
								msg.what = 5;
							} else if (err == 403) {
								msg.obj = getResources().getString(
										R.string.err_publish_comment);
								msg.what = 5;
							} else if (err == 501) {
								msg.obj = getResources().getString(
										R.string.err_publish_article_limit);
								msg.what = 5;
							} else if (err == 502) {
								msg.obj = getResources().getString(
										R.string.err_publish_comment_limit);
								msg.what = 5;
							} else {
								msg.obj = getResources().getString(
										R.string.err_network);
								msg.what = 5;
							}
						}
						PublishOver.sendMessage(msg);
					}
				} else {
					// err_content1 is formatted with both bounds, for example 1 and 250.
					String err_content = String.format(getResources().getString(
							R.string.err_content1), MIN_STRLEN, MAX_STRLEN);
					msg.obj = err_content;
					msg.what = 10;
					PublishOver.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.obj = getResources().getString(
						R.string.err_network);
				msg.what = 3;
				e.printStackTrace();
				PublishOver.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns true as soon as any character has code 18; an empty string gives false.
	 */
	public static boolean isCopyedContent(String content) {
		for (int i = 0; i < content.length(); i++) {
			if (content.charAt(i) == 18) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes every code-18 character, stepping i back after each delete so adjacent ones are not
	 * skipped, then appends exactly three. For example, "a", code 18, code 18, "b" becomes "ab"
	 * followed by three code-18 characters.
	 */
	public static String getCopyedContentForServer(String content) {
		StringBuilder s = new StringBuilder(content);
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == 18) {
				s.delete(i, i + 1);
				i--;
			}
		}
		s.append((char) 18);
		s.append((char) 18);
		s.append((char) 18);
		return s.toString();
	}

	@Override
	public void onPause() {
		// Unsent reply text is saved under TAG_ARTICLE_CACHE_DATA on every pause and restored in
		// onResume. Articles are kept through the draft prompts instead.
		StatService.onPause(this);
		if (!isPublisSucceed
				&& status != STATUS_POST_ARTICLE) {
			cacheArticle(contentView.getText().toString().trim());
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		if (status != STATUS_POST_ARTICLE) {
			// Restoring replaces the editor text in reply modes. In every mode the cursor then
			// moves to the end of the text.
			contentView.setText(getCachedArticle());
		}
		contentView.setSelection(contentView.getText().toString().length());
		super.onResume();
	}

	/**
	 * Prepends the new entry, so a cached [A, B] becomes [new, A, B]. An empty cache string is
	 * treated as []. Province and city are base64-encoded only when hideLocation is 0; otherwise
	 * both are empty strings. A malformed cache throws JSONException to the caller.
	 */
	public static void addArticleToCache(Context context, String login,
			String avatar, int gender, int age, String title, String content,
			int id, int hideLocation) throws JSONException {
		String cacheData = CacheData.getCacheDataContent(context,
				ARTICLE_CACHE_FILE_NAME);
		if (cacheData.length() == 0) {
			cacheData = "[]";
		}
		JSONArray allArticles = new JSONArray(cacheData);
		JSONObject object = new JSONObject();
		object.put("id", id);
		object.put("content", content);
		object.put("title", title);
		object.put("login", login);
		object.put("score", 1);
		object.put("is_cached", true);
		object.put("public_comments_count", 0);
		object.put("post_at", DateUtil.getUnixTime());
		object.put("uid", SecretApp.getUserId(context));
		object.put("gender", gender);
		object.put("age", age);
		object.put("avatar", avatar);
		if (hideLocation == 0) {
			object.put("province",
					Base64.encode(Contants.getProvince(context)));
			object.put("city",
					Base64.encode(Contants.getCity(context)));
		} else {
			object.put("province", "");
			object.put("city", "");
		}

		JSONArray newArticles = new JSONArray();
		newArticles.put(object);
		for (int i = 0; i < allArticles.length(); i++) {
			newArticles.put(allArticles.optJSONObject(i));
		}

		FileUtils.saveContentToSD(context, newArticles.toString(),
				ARTICLE_CACHE_FILE_NAME);
	}

	/**
	 * Unlike the article cache, comments are appended at the end. created_at is Unix seconds, and
	 * pos, neg and voted start at 0.
	 */
	public static void addCommentToCache(Context context, String content,
			int commentId, int articleId) throws JSONException {
		String cacheData = CacheData.getCacheDataContent(context,
				COMMENT_CACHE_FILE_NAME);
		if (cacheData.length() == 0) {
			cacheData = "[]";
		}
		JSONArray allComments = new JSONArray(cacheData);
		JSONObject object = new JSONObject();
		object.put("comment_id", commentId);
		object.put("content", content);
		object.put("login", SecretApp.getLogin(context));
		object.put("is_cached", true);
		object.put("pos", 0);
		object.put("neg", 0);
		object.put("voted", 0);
		object.put("user_id", SecretApp.getUserId(context));
		object.put("article_id", articleId);
		object.put("created_at",
				(int) (Calendar.getInstance().getTimeInMillis() / 1000));
		allComments.put(object);
		FileUtils.saveContentToSD(context, allComments.toString(),
				COMMENT_CACHE_FILE_NAME);
	}

	/**
	 * null is stored as an empty string. commit() writes synchronously, so the next
	 * getCachedArticle sees it.
	 */
	private void cacheArticle(String articleData) {
		if (articleData == null) {
			editor.putString(TAG_ARTICLE_CACHE_DATA, "");
		} else {
			editor.putString(TAG_ARTICLE_CACHE_DATA, articleData);
		}
		editor.commit();
	}

	/**
	 * Returns "" when nothing is cached, which clears the editor on resume.
	 */
	private String getCachedArticle() {
		return mSharedPreferences.getString(TAG_ARTICLE_CACHE_DATA, "");
	}

	/**
	 * Polls PublishService.isLocked once a second on the calling thread until it clears. It then
	 * holds this class's isLocked flag around a read-append-write of the tag_publish_cache array.
	 * Each entry records the type, the parsed request body and Unix seconds. A body that is not
	 * JSON is dropped after logging.
	 */
	public void addToPublishCache(int type, String body) {
		while (PublishService.isLocked) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isLocked = true;
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			object.put("request", new JSONObject(body));
			object.put("time",
					(int) (Calendar.getInstance().getTimeInMillis() / 1000));
			String cache = mSharedPreferences.getString("tag_publish_cache",
					"[]");
			JSONArray array = new JSONArray(cache);
			array.put(object);
			editor.putString("tag_publish_cache", array.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		isLocked = false;
	}

	@Override
	protected void onDestroy() {
		overridePendingTransition(R.anim.fade, R.anim.roll_middle_to_bottom);
		// Pairs with registerBoradcastReceiver in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Set by the content watcher; read only by finish() for drafts.
	 */
	boolean isEdited = false;

	public static final String TAG_SAVED_ARTICLE = "saved_article";
	private String extraTitle;
	/**
	 * Position of the opened draft, default 0. It is sent with the update-draft and remove-draft
	 * broadcasts.
	 */
	int draftIndex = 0;

	/**
	 * Action the theme picker result arrives on; the receiver below handles it.
	 */
	public static final String ACTION_NAME = "THEME";
	public static final String STATUS = "status";
	/**
	 * Values of the status extra; onCreate shows the limit each one selects.
	 */
	public static final int STATUS_POST_ARTICLE = 0;
	public static final int STATUS_APPEND_SECRET = 1;
	public static final int STATUS_POST_AT_COMMENT = 2;
	public static final int STATUS_SUGGEST = 3;
	public static final String EXTRA_COMMENT_ID = "comment_id";
	public static final String EXTRA_USER_NAME = "user_name";
	public static final String EXTRA_USER_ID = "user_id";
	public static final int STATUS_APPEND_COMMET = 6;
	public static final int STATUS_POST_OWNER_AT_COMMENT = 5;

	public static final String TAG_COMMENT_CONTENT = "comment_content";
	/**
	 * Static and shared by every instance. It is set only in the at-comment modes, so other modes
	 * see whatever value was last stored, starting at -1.
	 */
	public static int userId = -1;
	public static final String TAG_ARTICLE_ID = "article_id";
	public static final String TAG_ARTICLE_CACHE_DATA = "article";

	public static final String TAG_COMMENT_TIMES = "comment_times";
	public static final String TAG_IS_LZ = "is_lz";
	public static final String TAG_HIDE_LOCATION = "tag_hide_location";

	public static final String ARTICLE_CACHE_FILE_NAME = "article_cache";
	public static final String COMMENT_CACHE_FILE_NAME = "comment_cache";

	/**
	 * Set by addToPublishCache around its preference update.
	 */
	public static boolean isLocked = false;

	public static void addPublishArticleNotification(final Context context) {
	}

	public static void addPublishSuccessNotification(final Context context) {
		// Builds an auto-cancel notification whose tap opens MainActivity through a one-shot
		// PendingIntent.
		final NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification publishSucNotification = new Notification();
		publishSucNotification.tickerText = context
				.getString(R.string.secret_sending_successfully);
		publishSucNotification.audioStreamType = -1;
		publishSucNotification.flags = Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = context
				.getString(R.string.secret_sending_successfully);
		CharSequence contentText = context
				.getString(R.string.sending_successfully);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		final PendingIntent contentIntent = PendingIntent.getActivity(context,
				12345, notificationIntent,
				PendingIntent.FLAG_ONE_SHOT);
		// The string resource id doubles as the notification id, so cancelling first replaces any
		// earlier notification. The notification is cancelled again 500 ms later. The Handler
		// needs the calling thread to have a Looper.
		mNotificationManager.cancel(R.string.fake_sending_successful);
		publishSucNotification.setLatestEventInfo(context, contentTitle,
				contentText, contentIntent);
		mNotificationManager.notify(R.string.fake_sending_successful,
				publishSucNotification);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mNotificationManager.cancel(R.string.fake_sending_successful);
			}
		}, 500);
	}

	/**
	 * Marks the send as settled; finish() and onPause skip their prompts and caching once it is
	 * true.
	 */
	private boolean isPublisSucceed = false;

	/**
	 * commentId defaults to -1 and lzl_comment_id to 0. Only the at-comment modes overwrite them
	 * from the intent.
	 */
	private int commentId = -1;
	private int lzl_comment_id = 0;
	private int status = Publish.STATUS_POST_ARTICLE; // 0：发帖 1：追贴 2：评论 3：建议

	/**
	 * Created with the activity, so handleMessage runs on the main thread and may touch views.
	 * what 1 is success, and every other value goes to the default branch.
	 */
	private Handler PublishOver = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The text cache is cleared first, so the finish() below neither prompts nor
				// restores old text.
				isPublisSucceed = true;
				cacheArticle("");
				// An append is also added to SpecificArticleActivity's static lists with its Unix
				// time. It is recorded under the secret's id in append_secret_cache.
				if (status == Publish.STATUS_APPEND_SECRET) {
					SpecificArticleActivity.appendedArticle.add(contentView
							.getText().toString().trim());
					SpecificArticleActivity.appendTime
							.add((int) (Calendar.getInstance()
									.getTimeInMillis() / 1000));

					try {
						JSONArray appendArray = new JSONArray(
								mSharedPreferences.getString(
										"append_secret_cache", "[]"));
						JSONObject jsonObject = new JSONObject();
						jsonObject
								.put(TAG_ARTICLE_ID, SecretApp.currentSecret.id);
						jsonObject.put("append_secret_content",
								contentView.getText().toString().trim());
						appendArray.put(jsonObject);
						editor.putString("append_secret_cache",
								appendArray.toString());
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (status == Publish.STATUS_POST_AT_COMMENT) {
					// If the current user wrote the open secret, its commented count goes up by 1;
					// otherwise its open flag is set to 0.
					if (SecretApp.currentSecret.uid == SecretApp
							.getUserId(Publish.this)) {
						SecretApp.currentSecret.commented += 1;
					} else {
						SecretApp.currentSecret.open = 0;
					}
				} else if (status == STATUS_APPEND_COMMET) {
					layout_theme_check.setVisibility(View.GONE);
					SecretApp.currentSecret.open = 0;
				}
				// Adds '@name(id): text' to the content_array of this secret's entry in
				// at_comment_cache. If no entry matches, it creates one with a one-element array.
				if (status == STATUS_POST_OWNER_AT_COMMENT) {
					try {
						JSONArray commentArray = new JSONArray(
								mSharedPreferences.getString("at_comment_cache", "[]"));
						boolean isFound = false;
						StringBuilder commentBuffer = new StringBuilder();
						commentBuffer.append("@").append(userName).append("(").append(userId).append(")").append(": ").append(contentView.getText().toString().trim());
						for (int i = 0; i < commentArray.length(); i++) {
							JSONObject object2 = commentArray.getJSONObject(i);
							if (object2.optInt("article_id") == SecretApp.currentSecret.id) {
								isFound = true;
								JSONArray comentContentArray = object2.optJSONArray("content_array");
								comentContentArray.put(commentBuffer.toString());
								object2.put("content_array", comentContentArray);
								commentArray.put(i, object2);
								break;
							}
						}
						if (!isFound) {
							// 没有找到
							JSONObject commentObject = new JSONObject();
							commentObject.put("article_id", SecretApp.currentSecret.id);
							JSONArray commentArrayNew = new JSONArray();
							commentArrayNew.put(commentBuffer.toString());
							commentObject.put("content_array", commentArrayNew);
							commentArray.put(commentObject);
						}
						editor.putString("at_comment_cache",
								commentArray.toString());
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Bumps the local public_comments_count for the open secret. An entry {id: 7,
				// public_comments_count: 2} becomes 3; if no entry exists, one is added with 1.
				if (status == Publish.STATUS_APPEND_SECRET
						|| status == STATUS_POST_OWNER_AT_COMMENT) {
					// 更新计数信息
					String cacheJson = mSharedPreferences.getString(
							"comment_number_json_2", "[]");
					try {
						JSONArray localArr = new JSONArray(cacheJson);
						boolean isFound = false;
						for (int i = 0; i < localArr.length(); i++) {
							if (localArr.getJSONObject(i).optInt("id") == SecretApp.currentSecret.id) {
								isFound = true;
								int temp = localArr.getJSONObject(i).optInt(
										"public_comments_count") + 1;
								localArr.getJSONObject(i).put(
										"public_comments_count",
										temp);
								break;
							}
						}
						if (!isFound) {
							// 没有找到
							JSONObject commentObject = new JSONObject();
							commentObject.put("id",
									SecretApp.currentSecret.id);
							commentObject.put(
									"public_comments_count", 1);
							localArr.put(commentObject);
						}
						editor.putString(
								"comment_number_json_2",
								localArr.toString());
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Hosted inside a parent activity, the parent gets RESULT_OK; this activity's own
				// result is set to RESULT_PUBLISH_SUCCESSED below.
				if (getParent() == null) {
					setResult(RESULT_OK, null);
				} else {
					getParent().setResult(RESULT_OK, null);
				}
				// The response is parsed into a Comment. Its content and every lzl content are
				// base64-decoded in place, so readers of SecretApp.postArticle see plain text.
				SecretApp.postArticle = SystemUtils.getGson().fromJson(msg.obj.toString(), Comment.class);
				SecretApp.postArticle.user_id = SecretApp.getUserId(Publish.this);
				Comment temp = SecretApp.postArticle;
				temp.content = Base64.decodeString(getContext(), temp.content);
				for (int i = 0; i < temp.lzl.size(); i++) {
					Lzl lzl = temp.lzl.get(i);
					lzl.content = Base64.decodeString(getContext(),
							lzl.content);
				}
				setResult(RESULT_PUBLISH_SUCCESSED);
				if (status == STATUS_POST_ARTICLE) {
					Intent ii = new Intent("latest_fill_cache_data");
					// Broadcasts latest_fill_cache_data when status is STATUS_POST_ARTICLE.
					sendBroadcast(ii);
				}
				// isPublisSucceed is already true, so finish() closes without prompting.
				finish();
				if (mSharedPreferences.getBoolean("toggle_publish_sound", false)) {
	    			try {
						// stop() followed by prepare() rewinds the player, so each success replays
						// the sound from the start.
						mediaPlayerPublishSucceed.stop();
	    				mediaPlayerPublishSucceed.prepare();
	    	    		mediaPlayerPublishSucceed.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	    		}
				// In night mode the default toast view gets an icon and 20-unit padding added. In
				// day mode a custom layout is inflated with the matching icon and text.
				if(ThemeSettingActivity.isNightMode(getContext())){
		    		ImageView imageCodeProject = new ImageView(getApplicationContext());
		    		String text;
			    	if (status == STATUS_POST_ARTICLE) {
						imageCodeProject.setImageResource(R.drawable.icon_post_night);
						text = getString(R.string.publish_succ);
					} else if (status == STATUS_APPEND_SECRET) {
						imageCodeProject.setImageResource(R.drawable.icon_post_night);
						text = getString(R.string.append_success);
					} else {
						imageCodeProject.setImageResource(R.drawable.icon_comment_night);
						text = getString(R.string.comment_successfully);
					}
			    	Toast tst = Toast.makeText(getApplicationContext(),text, Toast.LENGTH_SHORT);
					tst.setGravity(Gravity.CENTER, 0, 0);
					LinearLayout toastView = (LinearLayout) tst.getView();
					int padding = SystemUtils.getPixels(getResources(), 20);
					toastView.setPadding(padding, padding, padding, padding);
	            	toastView.addView(imageCodeProject, 0);
	            	tst.show();
	        	} else {
		    		View toastRoot = getLayoutInflater().inflate(R.layout.toast_publish_success, null);
		        	View image_view = toastRoot.findViewById(R.id.image_view);
		        	TextView text_view_toast = (TextView) toastRoot.findViewById(R.id.text_view_toast);
		        	if (status == STATUS_POST_ARTICLE) {
						image_view.setBackgroundResource(R.drawable.icon_post);
						text_view_toast.setText(R.string.publish_succ);
					} else if (status == STATUS_APPEND_SECRET) {
						image_view.setBackgroundResource(R.drawable.icon_post_night);
						text_view_toast.setText(R.string.append_success);
					} else {
						image_view.setBackgroundResource(R.drawable.icon_comment);
						text_view_toast.setText(R.string.comment_successfully);
					}
		        	Toast toastStart = new Toast(Publish.this);
		        	toastStart.setGravity(Gravity.CENTER, 0, 0);
		        	toastStart.setDuration(Toast.LENGTH_SHORT);
		        	toastStart.setView(toastRoot);
		        	toastStart.show();
	        	}
				break;
			default:
				// Any failure brings back the send button and hides the spinner.
				action_next.setVisibility(View.VISIBLE);
				loadingProgressBar.setVisibility(View.GONE);
				// For a new article, the dialog offers to save the submitted content and title as
				// a draft with reason 101 and the current visibility value. Other modes show
				// msg.obj and close; finish() may still cache their text through onPause.
				if (status == STATUS_POST_ARTICLE) {
					new AlertDialog.Builder(Publish.this).setMessage("文章发送失败，请选择")
							.setPositiveButton("保存到草稿箱", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SimpleArticle simpleArticle = new SimpleArticle();
									simpleArticle.content = content;
									simpleArticle.title = title;
									DraftsActivity
											.addToDrafts(Publish.this, simpleArticle.title, simpleArticle.content, 101, only_professor_visibile);
									Toast.makeText(Publish.this, getString(R.string.add_to_draft_successful), Toast.LENGTH_SHORT).show();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).show();
				} else {
					Toast.makeText(Publish.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			}

		};
	};

	/**
	 * Preset from the intent or replaced by the THEME broadcast; -1 leaves tag_id out of the new
	 * article.
	 */
	int tagId = -1;
	String tagName = "";

	/**
	 * On the THEME broadcast, shows the chosen theme name, stores its id, with -1 when the extra
	 * is missing, and starts publishing. The theme paths in onClick leave publishing to this
	 * receiver.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_NAME)) {
				text_theme_check.setText(intent.getStringExtra("theme_name"));
				tagId = intent.getIntExtra("theme_id", -1);
				publishArticle();
			}
		}
	};

	/**
	 * Copied into the request's help field and into SimpleArticle for new articles.
	 */
	int help = 0;
	/**
	 * Id read from EXTRA_PREVIOUS_ID. It is added to requests only when nonzero and copied into
	 * SimpleArticle.
	 */
	int previousId = 0;

	/**
	 * 0：公开 1：仅心理咨询师可见
	 */
	int only_professor_visibile = 0;

	@Override
	public String getTag(){return TAG;}
	private final String TAG = Publish.class.toString();

	/**
	 * Must run after initView has bound these three views. Each view is paired by index with a -1
	 * entry.
	 */
	void resetTextViewColors(){
		TextView[] changeColorTextViews = {title_view, contentView, edit_text_title};
		SystemUtils.resetTextColor(this, changeColorTextViews, new int[]{-1, -1, -1});
	}

	@Override
	public boolean needPassword() {
		return true;
	}
}
