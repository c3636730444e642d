package secret.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import org.json.JSONException;

import secret.app.base.DefaultActivity;
import secret.app.mine.AboutMyActivity;
import secret.app.model.Comment;
import secret.app.model.Lzl;
import secret.app.publish.Publish;
import secret.app.utils.Base64;
import secret.app.utils.Contants;
import secret.app.utils.SystemUtils;
import secret.app.utils.ToastUtils;

@SuppressLint("HandlerLeak") public class SpecificArticleActivity extends DefaultActivity implements View.OnClickListener {

	final public String TAG = "CommentActivity";

	public int isAnonymous = 0;

	public boolean selfCommentOnly = false;

	private int writerUserId = -1;// 文章作者id

	private MediaPlayer mediaPlayerPublishSucceed;

	private View bg2;
	public ImageView image_view_bg;
	private LinearLayout list_footer;
	private ListView commentListView;
	private ArrayList<Comment> commentsDataSource;
	private CommentAdapter commentAdapter;
	private RelativeLayout loadmore;
	private LinearLayout loading;
	private LinearLayout label;

	private ProgressBar loadmore_progressbar;
	private RelativeLayout emptyHintLayout;

	private ProgressDialog waitingDialog;

	private int public_comments_count = 0;

	RelativeLayout layout_uncomment;

	private int currentIndex = 1;
	int notificationType = 0;
	private boolean isFromLatest = false;
	private boolean showHello = false;

	View layout_loading;
	View layout_load_failed;
	private int is_commented = 0; // 是否已经发表了评论
	public int at_status = 0;
	public int left_permission = 1;
	public int deleted = 0;

	private ImageButton action_next;

	boolean isForbidComment = false;
	EditText edit_text_content;
	EditText edit_text_content_focus;
	private RelativeLayout layout_bottom;
	TextView text_view_post_time;
	TextView button_hug_text;
	TextView button_collect_text;

	private boolean isXiaoxiao = false;
	final Handler addHugHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			resetHeaderData();
			Toast.makeText(SpecificArticleActivity.this, R.string.hug_successfully, Toast.LENGTH_SHORT).show();

		}
	};

	final Handler removeHugHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			resetHeaderData();

		}
	};

	private boolean hasRelated = true;
	private RelativeLayout layout_has_delete;
	private int oldCommentNum = 0;

	IntentFilter intentFilter = new IntentFilter();

	private boolean isLaunchFromMessage = false;
	private boolean isFromUmeng = false;
	int isXXOO = 0;
	public String from = "other";
	int commentId = 0;

	private boolean isLoadingMore = false;
	/**
	 * Broadcasting ACTION_REFRESH lets AboutMyActivity reload after the follow state changes.
	 */
	final Handler addToCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(SpecificArticleActivity.this, getString(R.string.follow_successfully), Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(AboutMyActivity.ACTION_REFRESH);
			sendBroadcast(intent);
		}
	};

	final Handler removeFromCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(SpecificArticleActivity.this, getString(R.string.remove_follow_successfully),
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(AboutMyActivity.ACTION_REFRESH);
			sendBroadcast(intent);
		}
	};

	/**
	 * Hug and collect changes are applied only when extra_aid matches the shown article; a missing
	 * extra reads as 0. Any other action reloads everything. The adapter is refreshed after every
	 * branch.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_publish_finished")) {
				ToastUtils.showPublishToast(SpecificArticleActivity.this,
						intent.getExtras().getInt("extra_publish_result"));
			} else if (intent.getAction().equals("hug_change")) {
				int aid = intent.getIntExtra("extra_aid", 0);
				int hugStatus = intent.getIntExtra("extra_hug_status", 0);
				int hugNum = intent.getIntExtra("extra_hug_num", 0);
				if (aid == SecretApp.currentSecret.id) {
					SecretApp.currentSecret.hug_status = hugStatus;
					SecretApp.currentSecret.hug_num = hugNum;
					resetHeaderData();
				}
			} else if (intent.getAction().equals("collect_change")) {
				int aid = intent.getIntExtra("extra_aid", 0);
				int collectStatus = intent.getIntExtra("extra_collect_status", 0);
				int collectNum = intent.getIntExtra("extra_collect_num", 0);
				if (aid == SecretApp.currentSecret.id) {
					SecretApp.currentSecret.attention_status = collectStatus;
					SecretApp.currentSecret.attention_num = collectNum;
					resetHeaderData();
				}
			}

			else {
				LoadNetData();
			}
			commentAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * The background is reloaded on every resume. The hug count is written only when the viewer is
	 * not the article's author.
	 */
	@Override
	public void onResume() {

		image_view_bg = (ImageView) findViewById(R.id.image_view_bg);
		SystemUtils.resetBackground(getContext(), mSharedPreferences, image_view_bg);

		button_collect_text.setText(String.valueOf(SecretApp.currentSecret.attention_num));

		if (SecretApp.getUserId(getContext()) != SecretApp.currentSecret.uid)
			button_hug_text.setText(String.valueOf(SecretApp.currentSecret.hug_num));

		super.onResume();

	}

	public final int REPLY_DISPLAY_STATUS_GONE = 100;
	public final int REPLY_DISPLAY_STATUS_NORMAL = 101;
	public final int REPLY_DISPLAY_STATUS_FOCUSED = 102;

	public int replyDisplayStatus = REPLY_DISPLAY_STATUS_GONE;
	private ProgressBar loadingProgressBar;

	public int atUid = 0;
	public int atCommentId = 0;

	/**
	 * Runs on the main thread with the result of sending a comment, and dismisses the waiting
	 * dialog for every message. what 1 carries the new comment as JSON; what 3, 5 and 10 carry
	 * text that is shown as a toast.
	 */
	Handler handlerSendComment = new Handler() {
		@Override
		public void handleMessage(Message msg) { // handler接收到消息后就会执行此方法
			super.handleMessage(msg);
			waitingDialog.dismiss();

			switch (msg.what) {

			case 1:
				SecretApp.currentSecret.open = 0;
				// When hosted inside a parent activity, the result is set on the parent so it
				// reaches the caller.
				if (getParent() == null) {
					setResult(RESULT_OK, null);
				} else {
					getParent().setResult(RESULT_OK, null);
				}

				layout_uncomment.setVisibility(View.GONE);

				edit_text_content.setText("");
				edit_text_content_focus.setText("");

				SecretApp.postArticle = SystemUtils.getGson().fromJson(msg.obj.toString(), Comment.class);
				SecretApp.postArticle.user_id = SecretApp.getUserId(SpecificArticleActivity.this);

				SecretApp.postArticle = SystemUtils.getGson().fromJson(msg.obj.toString(), Comment.class);
				SecretApp.postArticle.user_id = SecretApp.getUserId(SpecificArticleActivity.this);

				// Province and city are filled in only when hideLocation returns 0; otherwise they
				// are set to empty strings.
				if (Publish.hideLocation(getContext()) == 0) {
					SecretApp.postArticle.province = Contants.getProvince(getContext());
					SecretApp.postArticle.city = Contants.getCity(getContext());
				} else {
					SecretApp.postArticle.province = "";
					SecretApp.postArticle.city = "";

				}
				Comment item = SecretApp.postArticle;
				// The server sends comment text Base64-encoded, so it is decoded once here. The
				// reply entries built below copy this already-decoded text, so it must not be
				// decoded again.
				item.content = Base64.decodeString(getContext(), item.content);
				for (int m = 0; m < item.lzl.size(); m++) {
					Lzl lzl = item.lzl.get(m);
					lzl.content = Base64.decodeString(getContext(), lzl.content);
				}
				if (mSharedPreferences.getBoolean("toggle_publish_sound", false)) {
					
					// After stop(), a MediaPlayer must be prepared again before start(). Failures
					// are only logged, so a sound error never skips the rest of the success path.
					try {
						mediaPlayerPublishSucceed.stop();
						mediaPlayerPublishSucceed.prepare();
						mediaPlayerPublishSucceed.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				// 显示成功提示
				View toastRoot = getLayoutInflater().inflate(R.layout.toast_publish_success, null);
				toastRoot.findViewById(R.id.image_view).setBackgroundResource(R.drawable.icon_comment);
				TextView toastTextView = (TextView) toastRoot.findViewById(R.id.text_view_toast);
				toastTextView.setText(R.string.comment_successfully);
				Toast toastStart = new Toast(SpecificArticleActivity.this);
				toastStart.setGravity(Gravity.CENTER, 0, 0);
				toastStart.setDuration(Toast.LENGTH_SHORT);
				toastStart.setView(toastRoot);
				toastStart.show();

				// A reply goes under its target. Nested replies are checked first for a matching
				// comment_id, then the top-level comment itself; a match adds a Lzl entry and
				// expands it with openLzl. With no match, the new comment is inserted at index 0.
				boolean hasFound = false;
				if (atCommentId != 0) {
					for (int n = 0; n < commentsDataSource.size(); n++) {
						Comment comment = commentsDataSource.get(n);
						for (int m = 0; m < comment.lzl.size(); m++) {
							Lzl lzlItem = comment.lzl.get(m);
							if (lzlItem.comment_id == atCommentId) {
								Lzl lzl = new Lzl();
								lzl.content = SecretApp.postArticle.content;
								lzl.login = SecretApp.postArticle.getLogin();
								lzl.created_at = SecretApp.postArticle.created_at;
								lzl.user_id = SecretApp.getUserId(getContext());

								lzl.at_uid = lzlItem.user_id;
								lzl.at_login = lzlItem.login;

								comment.lzl.add(lzl);
								openLzl(n);
								hasFound = true;
								break;
							}
						}
						if (comment.comment_id == atCommentId) {
							Lzl lzl = new Lzl();
							lzl.content = SecretApp.postArticle.content;
							lzl.login = SecretApp.postArticle.getLogin();
							lzl.created_at = SecretApp.postArticle.created_at;
							lzl.user_id = SecretApp.postArticle.user_id;
							// The addressee is the first entry of the server's at list when
							// present, otherwise the author of the top-level comment.
							if (SecretApp.postArticle.at != null && SecretApp.postArticle.at.size() > 0) {
								lzl.at_login = SecretApp.postArticle.at.get(0).login;
								lzl.at_uid = SecretApp.postArticle.at.get(0).id;
							} else {
								lzl.at_login = comment.login;
								lzl.at_uid = comment.user_id;
							}

							comment.lzl.add(lzl);
							openLzl(n);
							is_commented = 1;
							hasFound = true;
							break;
						}
					}
					if (!hasFound) {
						commentsDataSource.add(0, SecretApp.postArticle);
						is_commented = 1;
					}
				} else {
					// A post with no reply target joins the viewer's own top-level comment, if
					// there is one, addressed to the article author; otherwise it becomes a new
					// top-level comment at index 0.
					boolean found = false;
					for (int n = 0; n < commentsDataSource.size(); n++) {
						Comment comment = commentsDataSource.get(n);
						if (comment.user_id == SecretApp.getUserId(getContext())) {
							Lzl lzl = new Lzl();
							lzl.content = SecretApp.postArticle.content;
							lzl.login = SecretApp.postArticle.login;
							lzl.created_at = SecretApp.postArticle.created_at;
							lzl.user_id = SecretApp.postArticle.user_id;
							lzl.at_login = SecretApp.currentSecret.login;
							lzl.at_uid = SecretApp.currentSecret.uid;
							comment.lzl.add(lzl);
							openLzl(n);
							is_commented = 1;
							found = true;
							break;
						}
					}
					// left_permission is decremented only for posts without a reply target.
					left_permission--;
					if (!found) {
						commentsDataSource.add(0, SecretApp.postArticle);
					}

					is_commented = 1;
				}
				commentAdapter.notifyDataSetChanged();
				openNormalBottomButtons(false);
				// bg2 is visible only when there are no comments.
				if (commentsDataSource.size() == 0) {

					bg2.setVisibility(View.VISIBLE);

				} else {
					bg2.setVisibility(View.GONE);
				}
				if (isNeedToShowLoadMoreButton()) {
					showLoadMoreButton();
				} else {
					hideLoadMoreButton();
				}
				break;
			case 3:
			case 5:
			case 10:
				Toast.makeText(SpecificArticleActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		}
	};

	public int at_lzl_comment_id = 0;

	public boolean canAddLz = false;

	public boolean isSelf = false;

	public boolean hasLoadFinished = false;

	private Handler LoadNetDataOver = new Handler() {
		private String appenede;

		@Override
		public void handleMessage(Message msg) { // handler接收到消息后就会执行此方法
			// The loading view is hidden and hasLoadFinished is set even when loading failed.
			layout_loading.setVisibility(View.GONE);
			text_view_post_time.setVisibility(View.VISIBLE);
			hasLoadFinished = true;
			action_next.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);

			if (waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			// article is in write queue
			if (SecretApp.currentSecret.is_cached_in_send_queue == 1) {
				list_footer.setVisibility(View.VISIBLE);
				hideLoadMoreButton();
				handleButtonAndTextViews();
				resetHeaderData();
			} else {
				switch (msg.what) {
				case 1:

					list_footer.setVisibility(View.VISIBLE);
					// On success msg.obj is a String[] whose first element holds the comments
					// JSON.
					String[] arr = (String[]) msg.obj;
					String aticlesJsonData = arr[0];
					try {
						// The list is cleared before filling, so a reload replaces comments
						// instead of appending. If JSON parsing fails, whatever was filled is kept
						// and may show the empty state.
						commentsDataSource.clear();
						fillDataSource(false, aticlesJsonData, commentsDataSource, true);

					} catch (JSONException e2) {
						Log.d("json_error", e2.toString());
						e2.printStackTrace();
					}

					if (commentsDataSource.size() == 0) {
						layout_uncomment.setVisibility(View.VISIBLE);
						emptyHintLayout.setVisibility(View.GONE);
						bg2.setVisibility(View.VISIBLE);
					} else {
						layout_uncomment.setVisibility(View.GONE);
					}
					commentAdapter.notifyDataSetChanged();

					if (isNeedToShowLoadMoreButton()) {
						showLoadMoreButton();
					} else {
						hideLoadMoreButton();
					}
					handleButtonAndTextViews();

					resetHeaderData();
					resetAddLzStatus();
					// A deleted article hides the list and the bottom bar after everything else
					// has been set up.
					if (deleted == 1) {
						layout_has_delete.setVisibility(View.VISIBLE);
						commentListView.setVisibility(View.GONE);
						layout_bottom.setVisibility(View.GONE);
					}

					break;
				case 3:

					layout_load_failed.setVisibility(View.VISIBLE);
					Toast.makeText(SpecificArticleActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
			}

		}
	};

	/**
	 * 分页加载更多评论后，根据commentAdapter的数量决定是否继续显示加载更多按钮
	 */
	private Handler LoadRemainOver = new Handler() {
		@Override
		public void handleMessage(Message msg) { // handler接收到消息后就会执行此方法
			loadmore.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			loadmore_progressbar.setVisibility(View.GONE);

			switch (msg.what) {
			case 1:
				// The page index advances only on success, so a failed load-more asks for the same
				// page again. It starts at 1, so after the first successful load-more it is 2.
				currentIndex++;
				String aticleJsonData = msg.obj.toString();
				boolean isRemain = true;
				try {
					fillDataSource(isRemain, aticleJsonData, commentsDataSource, false);

				} catch (JSONException e) {
					Log.d("json_error", e.toString());
					e.printStackTrace();
				}

				commentAdapter.notifyDataSetChanged();
				// The load-more button stays only if the adapter count differs from oldCommentNum,
				// so an empty page does not leave the button showing.
				if (isNeedToShowLoadMoreButton() && (oldCommentNum != commentAdapter.getCount())) {
					showLoadMoreButton();

				} else {
					hideLoadMoreButton();
				}
				handleButtonAndTextViews();

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Removing all views first keeps repeated calls from duplicating tags. Colours follow night
	 * mode.
	 */
	private void resetTags() {
		label.removeAllViews();

		if (SecretApp.currentSecret.tags.size() > 0) {
			for (int n = 0; n < SecretApp.currentSecret.tags.size(); n++) {
				View tagView = inflater.inflate(R.layout.tab_lable, null);
				RelativeLayout label_layout = (RelativeLayout) tagView.findViewById(R.id.label_layout);
				TextView label_text = (TextView) tagView.findViewById(R.id.label_text);
				label_text.setText(SecretApp.currentSecret.tags.get(n).name.toString());
				if (isNightMode()) {
					label_layout.setBackgroundResource(R.drawable.button_tag);
					label_text.setTextColor(getResources().getColor(R.color.tag));
				} else {
					label_layout.setBackgroundResource(R.drawable.button_tag_day);
					label_text.setTextColor(getResources().getColor(R.color.text_color_day));
				}
				label.addView(tagView);
			}
		}
	}

	@Override
	public boolean needPassword() {
		return true;
	}

}
