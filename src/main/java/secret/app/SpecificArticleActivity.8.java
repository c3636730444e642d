package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.umeng.message.PushAgent;
import java.util.ArrayList;
import org.json.JSONObject;

import secret.app.base.DefaultActivity;
import secret.app.base.NeedLoginListener;
import secret.app.model.Comment;
import secret.app.publish.Publish;
import secret.app.utils.Contants;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.NetUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements
		OnClickListener {

	private ListView commentListView;

	private ArrayList<Comment> commentsDataSource;

	private View layout_top;

	public View layout_hint;
	private View seperator_bottom;
	private TextView text_view_hint_ok;

	View bottom_like;
	
	View bottom_dislike;

	private LinearLayout list_footer;

	View layout_buton_bottom;

	View layout_push_setting;

	View layout_reply_focus;

	View layout_reply_normal;

	View layout_bottom_buttons;

	View layout_reply;

	private boolean isFromUmeng = false;
	
	int isXXOO;

	int commentId;

	EditText edit_text_content;

	EditText edit_text_content_focus;

	View headerView;

	private RelativeLayout layout_bottom;

	private RelativeLayout root_layout;

	private View bg2;

	private ImageView image_view_location;
	
	private Activity context;

	private ProgressDialog waitingDialog;

	Handler handlerSendComment;

	private ProgressBar loadingProgressBar;

	private RelativeLayout loadmore;
	
	private ProgressBar loadmore_progressbar;
	
	private View backLayout;
	
	private View nextLayout;
	
	private View view;
	
	private ImageButton action_next;
	
	// 100: bottom buttons shown, 101: normal reply box, 102: focused reply box
	public int replyDisplayStatus = 100;

	private RelativeLayout layout_has_delete;

	private TextView text_has_delete;

	public String from;

	public int at_lzl_comment_id;

	private TextView text_view_all_reply;

	private ImageView image_view_fold;

	private View seperator_top;

	private View seperator_bottom1;

	TextView text_view_loading;
	
	private TextView empty_hint;

	private TextView text_view_load_more;
	
	private View return_back;
	
	TextView title_view;
	
	private RelativeLayout emptyHintLayout;
	
	private View fakeView;
	
	public boolean is_reference;
	
	private View layout_all_reply;
	
	public String atLogin;

	public int atUid;

	public int atCommentId;
	
	private LinearLayout loading;
	
	/**
	 * This opens the normal reply box, then points both hints and the @ target at the given
	 * comment's author.
	 */
	public void openNormalOtherAt(String login, int uid, int commentId,boolean isClickFocused) {
		openNormalReply(isClickFocused);
		edit_text_content.setHint("@" + login);
		edit_text_content_focus.setHint("@" + login);
		atUid = uid;
		atLogin = login;
		atCommentId = commentId;
	}
	
	public void openFocusedOtherAt(final String login,final int uid,final int commentId) {
		openFocusedReply();
		edit_text_content.setHint("@" + login);
		edit_text_content_focus.setHint("@" + login);
		atUid = uid;
		atLogin = login;
		atCommentId = commentId;
	}
	
	/**
	 * This does the same as openNormalOtherAt: it sets the @ target after opening the normal reply
	 * box.
	 */
	public void openNormalLzAt(String login, int uid, int commentId,boolean isClickFocused) {
		openNormalReply(isClickFocused);
		edit_text_content.setHint("@" + login);
		edit_text_content_focus.setHint("@" + login);
		atUid = uid;
		atLogin = login;
		atCommentId = commentId;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// The back key first dismisses the new-message hint, then collapses an open reply box, and
		// only otherwise falls through to the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& layout_hint.getVisibility() == View.VISIBLE) {
			// This copies the new hint value into the old slot, the same as the OK button in
			// initView does.
			Contants.setOldMessageHint(getContext(),
					Contants.getNewMessageHint(getContext()));
			layout_hint.setVisibility(View.GONE);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A reply box is open. Back closes it and clears the @ target instead of leaving, so
			// the next reply goes to the post itself.
			if (layout_bottom_buttons.getVisibility() != View.VISIBLE) {
				atLogin = null;
				atUid = 0;
				replyDisplayStatus = 100;
				openNormalBottomButtons(false);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Sending is refused only when both boxes are blank after trim. Only the focused box's text is
	 * sent; openNormalReply mirrors it into the normal box.
	 */
	public void onClickSendLZAt(int uid, int commentId,boolean isLZ) {
		if (edit_text_content_focus.getText().toString().trim().length() == 0
				&& edit_text_content.getText().toString().trim().length() == 0) {
			Toast.makeText(SpecificArticleActivity.this,
					R.string.can_not_send_empty_comment, Toast.LENGTH_SHORT)
					.show();
		} else {

			edit_text_content.setHint("");
			edit_text_content_focus.setHint("");
			// The dialog is shown before the request starts. handlerSendComment receives the
			// result.
			waitingDialog.show();
			NetUtil.publishComment(getContext(), handlerSendComment,
					SecretApp.currentSecret.id, edit_text_content_focus
							.getText().toString(), Publish
							.hideLocation(getContext()) == 1, isLZ, uid, commentId,is_reference,
					from, at_lzl_comment_id);
		}
	}

	public void onClickSend() {
		if (edit_text_content_focus.getText().toString().trim().length() == 0
				&& edit_text_content.getText().toString().trim().length() == 0) {
			Toast.makeText(SpecificArticleActivity.this,
					R.string.can_not_send_empty_comment, Toast.LENGTH_SHORT)
					.show();
		} else {

			edit_text_content.setHint("");
			edit_text_content_focus.setHint("");
			waitingDialog.show();
			NetUtil.publishNormalComment(getContext(), handlerSendComment,
					SecretApp.currentSecret.id, edit_text_content_focus
							.getText().toString(), Publish
							.hideLocation(getContext()) == 1, from);
		}
	}

	/**
	 * Pass first as true on the initial call. Hiding the keyboard needs the focused view's window
	 * token, and getCurrentFocus can be null before any view has focus.
	 */
	public void openNormalBottomButtons(boolean first) {
		layout_reply.setVisibility(View.GONE);

		replyDisplayStatus = 100;
		layout_bottom_buttons.setVisibility(View.VISIBLE);
		layout_reply_normal.setVisibility(View.GONE);
		layout_reply_focus.setVisibility(View.GONE);
		if (!first) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
	}

	/**
	 * The layout only switches when the focused box is showing or the caller says it was clicked.
	 * Otherwise only the status changes to 101.
	 */
	public void openNormalReply(boolean isClickFocused) {
		replyDisplayStatus = 101;
		if (layout_reply_focus.getVisibility() == View.VISIBLE
				|| isClickFocused) {
			layout_reply.setVisibility(View.VISIBLE);
			layout_reply_focus.setVisibility(View.GONE);

			layout_reply_normal.setVisibility(View.VISIBLE);
			layout_bottom_buttons.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_text_content_focus
					.getWindowToken(),
					0);

			// The draft typed in the focused box carries over to the normal box, so switching
			// views loses no text.
			edit_text_content.setText(edit_text_content_focus.getText());
			LogD(edit_text_content.getText().toString());
		}
	}

	/**
	 * A null or empty atLogin means the reply targets the post author. Only the focused box's hint
	 * includes the author's login.
	 */
	public void resetAtHint() {
		if (atLogin == null || atLogin.length() == 0) {
			edit_text_content.setHint("@楼主 " + getString(R.string.reply_lz));
			edit_text_content_focus.setHint("@楼主 " + SecretApp.currentSecret.login
					+ " " + getString(R.string.reply_lz));
		} else {
			edit_text_content.setHint("@" + atLogin);
			edit_text_content_focus.setHint("@" + atLogin);
		}
	}

	/**
	 * This is the login-gated path for replying to a specific comment. Replying to one's own uid
	 * is refused before any state changes.
	 */
	public void openFocusedReplyComment(final String login,final int uid,final int commentId,final int at_lzl_comment_id,final boolean is_reference_pa) {
		someThingNeedLogin(new NeedLoginListener() {

			@Override
			public void canGo() {
				if (uid == SecretApp.getUserId(getContext())) {
					Toast.makeText(getContext(), getString(R.string.can_not_reply_yourself), Toast.LENGTH_SHORT)
							.show();
				} else {
					SpecificArticleActivity.this.atUid = uid;
					SpecificArticleActivity.this.atLogin = login;
					SpecificArticleActivity.this.at_lzl_comment_id = at_lzl_comment_id;
					SpecificArticleActivity.this.atCommentId = commentId;
					// The target fields and hint are set before the network check, so they survive
					// even when the box can't open offline.
					resetAtHint();
					if (!HttpUtils_2.isNetworkConnected(getContext())) {
						Toast.makeText(getContext(), R.string.err_network,
								Toast.LENGTH_SHORT).show();
					} else {
						replyDisplayStatus = 102;
						layout_reply.setVisibility(View.VISIBLE);

						edit_text_content.setHint("@" + login);
						edit_text_content_focus.setHint("@" + login);
						SpecificArticleActivity.this.atUid = uid;
						SpecificArticleActivity.this.atLogin = login;
						SpecificArticleActivity.this.atCommentId = commentId;
						// is_reference is only taken from the argument when the box actually
						// opens.
						SpecificArticleActivity.this.is_reference = is_reference_pa;
						layout_reply_focus.setVisibility(View.VISIBLE);
						layout_reply_normal.setVisibility(View.GONE);
						layout_bottom_buttons.setVisibility(View.GONE);
						edit_text_content_focus.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(getWindow().getCurrentFocus(),
								InputMethodManager.SHOW_FORCED);
					}
				}
			}
		});
	}
	
	/**
	 * i indexes commentsDataSource directly. Callers must pass a data position, not a ListView
	 * position, which counts the header row.
	 */
	public void openFocusedReplyComment(final int i) {

		someThingNeedLogin(new NeedLoginListener() {
			@Override
			public void canGo() {
				if (!HttpUtils_2.isNetworkConnected(getContext())) {
					Toast.makeText(getContext(), R.string.err_network,
							Toast.LENGTH_SHORT).show();
				} else {
					replyDisplayStatus = 102;
					layout_reply.setVisibility(View.VISIBLE);
					// The post's own author may always reply. Anyone else needs canComment(i) to
					// allow it.
					if (SecretApp.currentSecret.uid == SecretApp.getUserId(context) || canComment(i)) {
						String login = commentsDataSource.get(i).login;
						int uid = commentsDataSource.get(i).user_id;
						int commentId = commentsDataSource.get(i).comment_id;

						edit_text_content.setHint("@" + login);
						edit_text_content_focus.setHint("@" + login);
						SpecificArticleActivity.this.atUid = uid;
						SpecificArticleActivity.this.atLogin = login;
						SpecificArticleActivity.this.atCommentId = commentId;
						is_reference = false;
						layout_reply_focus.setVisibility(View.VISIBLE);
						layout_reply_normal.setVisibility(View.GONE);
						layout_bottom_buttons.setVisibility(View.GONE);
						edit_text_content_focus.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(getWindow().getCurrentFocus(),
								InputMethodManager.SHOW_FORCED);
					} else {
						
						String error_info = getContext().getString(R.string.can_not_comment_for_now);
						Toast.makeText(getContext(), error_info, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

	}

	/**
	 * This is a reply to the post itself. The target is cleared, and the empty atLogin makes
	 * resetAtHint show the author hint.
	 */
	public void openFocusedReply() {
		someThingNeedLogin(new NeedLoginListener() {

			@Override
			public void canGo() {
				atUid = 0;
				atLogin = "";
				atCommentId = 0;
				is_reference = false;
				if (!HttpUtils_2.isNetworkConnected(getContext())) {
					Toast.makeText(getContext(), R.string.err_network,
							Toast.LENGTH_SHORT).show();
				} else {
					replyDisplayStatus = 102;
					layout_reply.setVisibility(View.VISIBLE);
					// The post author skips the canComment check.
					if (SecretApp.currentSecret.uid == SecretApp.getUserId(context)) {
						layout_reply_focus.setVisibility(View.VISIBLE);
						layout_reply_normal.setVisibility(View.GONE);
						layout_bottom_buttons.setVisibility(View.GONE);
						edit_text_content_focus.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(getWindow().getCurrentFocus(),
								InputMethodManager.SHOW_FORCED);
					} else if (canComment()) {
						layout_reply_focus.setVisibility(View.VISIBLE);
						layout_reply_normal.setVisibility(View.GONE);
						layout_bottom_buttons.setVisibility(View.GONE);
						edit_text_content_focus.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(getWindow().getCurrentFocus(),
								InputMethodManager.SHOW_FORCED);
					} else {
						
						String error_info = getString(R.string.can_not_comment_for_now);
						Toast.makeText(getContext(), error_info, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * headerView, isFromUmeng and isXXOO are read here, so they must be set before this runs.
	 */
	private void initView() {
		seperator_bottom = findViewById(R.id.seperator_bottom);
		layout_hint = findViewById(R.id.layout_hint);

		layout_hint.setVisibility(View.GONE);
		text_view_hint_ok = (TextView) findViewById(R.id.text_view_hint_ok);
		text_view_hint_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_hint.setVisibility(View.GONE);
				Contants.setOldMessageHint(getContext(),
						Contants.getNewMessageHint(getContext()));
			}
		});

		TextView text_hint = (TextView) findViewById(R.id.text_hint);
		text_hint.setText(Contants.getNewMessageHint(getContext()));
		
		root_layout = (RelativeLayout) findViewById(R.id.root_layout);
		bg2 = findViewById(R.id.bg2);

		image_view_location = (ImageView) findViewById(R.id.image_view_location);

		layout_buton_bottom = findViewById(R.id.layout_buton_bottom);

		layout_push_setting = findViewById(R.id.layout_push_setting);

		bottom_dislike = findViewById(R.id.layout_push_setting);
		bottom_like = findViewById(R.id.bottom_like);
		return_back = findViewById(R.id.return_back);
		title_view = (TextView) findViewById(R.id.title);
		backLayout = findViewById(R.id.layout_back);
		nextLayout = findViewById(R.id.layout_next);

		view = findViewById(R.id.return_back_extra);
		// A null parent is used because the ListView attaches this layout as a footer later.
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.load_more, null);
		layout_all_reply = list_footer.findViewById(R.id.layout_all_reply);
		layout_all_reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commentId is cleared before reloading so the load is for all replies.
				commentId = 0;
				LoadNetData();
			}
		});
		text_view_all_reply = (TextView) list_footer.findViewById(R.id.text_view_all_reply);

		image_view_fold = (ImageView) list_footer.findViewById(R.id.image_view_fold);

		seperator_top = list_footer.findViewById(R.id.seperator_top);
		seperator_bottom1 = list_footer.findViewById(R.id.seperator_bottom);
		text_view_loading = (TextView) list_footer.findViewById(R.id.text_view_loading);
		text_view_load_more = (TextView) list_footer.findViewById(R.id.text_view_load_more);

		action_next = (ImageButton) findViewById(R.id.action_next);
		emptyHintLayout = (RelativeLayout) list_footer.findViewById(R.id.empty_hint_layout);
		loadmore = (RelativeLayout) list_footer.findViewById(R.id.loadmore);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loading = (LinearLayout) list_footer.findViewById(R.id.loading);
		loadmore_progressbar = (ProgressBar) list_footer.findViewById(R.id.loadmore_progressbar);
		empty_hint = (TextView) list_footer.findViewById(R.id.empty_hint);

		layout_top = findViewById(R.id.comment_top);
		layout_has_delete = (RelativeLayout) findViewById(R.id.layout_has_delete);
		text_has_delete = (TextView) findViewById(R.id.text_has_delete);
		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		commentListView = (ListView) findViewById(R.id.commentView);
		
		fakeView = LayoutInflater.from(this).inflate(R.layout.empty_view,null);
		// The push-setting panel only shows when the page was opened with isFromUmeng set, isXXOO
		// is 1, and the stored tag_push_setting is still 0.
		if (isFromUmeng && isXXOO == 1 &&  mSharedPreferences.getInt("tag_push_setting",0) == 0) {
			layout_push_setting.setVisibility(View.VISIBLE);
		} else {
			layout_push_setting.setVisibility(View.GONE);
		}
		
		bottom_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is saved locally first, so it is kept even if the tag or server calls
				// below fail.
				Contants.setLikeXXOOTag(getContext());
				final PushAgent mPushAgent = PushAgent.getInstance(getContext());
				// The tag manager calls run off the UI thread. Any exception is only printed, so a
				// failed tag update can't crash the page.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Adding one tag and deleting the other leaves at most one of
							// like_xxoo and dislike_xxoo on the device.
							mPushAgent.getTagManager().add("like_xxoo");
							mPushAgent.getTagManager().delete("dislike_xxoo");
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
				}).start();
				// Push type 2 goes with like_xxoo and 1 with dislike_xxoo. Every callback is
				// empty, so the server result is ignored and the panel hides at once.
				SecretClient.changePushType(getContext(), 2, new SimpleJSONResponseHandler() {
					
					@Override
					public void success(JSONObject response) {
					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void networkFail() {
						
					}
					
					@Override
					public void logicalFail(int err_code) {
						
					}
				});
				layout_push_setting.setVisibility(View.GONE);
			}
		});
		
		bottom_dislike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Contants.setDislikeXXOOTag(getContext());
				final PushAgent mPushAgent = PushAgent.getInstance(getContext());
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// This mirrors the like handler with the tags swapped.
							mPushAgent.getTagManager().add("dislike_xxoo");
							mPushAgent.getTagManager().delete("like_xxoo");
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
				}).start();
				// Type 1 pairs with dislike_xxoo. The server result is ignored here too.
				SecretClient.changePushType(getContext(), 1, new SimpleJSONResponseHandler() {
					
					@Override
					public void success(JSONObject response) {
					}
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void networkFail() {
						
					}
					
					@Override
					public void logicalFail(int err_code) {
						
					}
				});
				layout_push_setting.setVisibility(View.GONE);
			}
		});
		
		// The title is comment_title with the post id appended. With id 123 it reads comment_title
		// followed by "123". Notices, where notice is 1, show the announcement title instead.
		String param = getString(R.string.comment_title);
		param = param + SecretApp.currentSecret.id;
		if (SecretApp.currentSecret.notice == 1) {
			
			title_view.setText(R.string.announcement);
		} else {
			
			title_view.setText(param);
		}
		
		return_back.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		view.setOnClickListener(this);
		action_next.setOnClickListener(this);

		// The footer and spinner stay hidden until data arrives.
		list_footer.setVisibility(View.GONE);
		loadingProgressBar.setVisibility(View.GONE);
		
		loadmore.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				loadRemainingItems();
			}
		});
		loadmore.setVisibility(View.GONE);
		empty_hint.setVisibility(View.GONE);
		empty_hint.setText(R.string.no_more_comments);
		emptyHintLayout.setOnClickListener(this);
		
		// list_footer is added before fakeView, so fakeView stays the last row. No adapter is set
		// here. Older platform versions require header and footer views to be added before
		// setAdapter, so this must run first.
		commentListView.addFooterView(list_footer,null,true);
		commentListView.addFooterView(fakeView);
		// The header is passed as selectable, the same as list_footer.
		commentListView.addHeaderView(headerView,null,true);
		
		AnimationSet set = new AnimationSet(true);  
		Animation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(50);
        set.addAnimation(alphaAnimation);
        
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF, (float) 0.0,
        		Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(100);
        set.addAnimation(translateAnimation);

	}

}
