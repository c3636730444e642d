package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;

import secret.app.base.DefaultActivity;
import secret.app.base.NeedLoginListener;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.CacheData;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.DateUtil;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;

/**
 * Suppresses the lint warning for the anonymous Handler subclasses in this class, which hold a
 * reference to the activity while messages are pending.
 */
@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements View.OnClickListener {


	public static List<String> appendedArticle= new ArrayList<>();
	public static List<Integer> appendTime = new ArrayList<>();
	public boolean hasLoadFinished;

	public boolean isSelf;

	private View layout_collect;

	private TextView text_view_collect_num;

	TextView tag_comments_count;
	TextView article_username;
	TextView total_comments;
	TextView text_view_post_time;
	TextView article_content;
	TextView text_view_title;
	TextView text_view_address;
	TextView text_view_distance;
	TextView text_view_append_secret_bottom;

	private TextView text_view_previous, text_view_next_article;
	private View layout_previous;
	private View layout_next_article;

	private Button button_collect;
	TextView button_collect_text;

	public Button button_hug;
	TextView button_hug_text;
	public TextView text_view_hug_num;
	public View layout_hug;

	private TextView text_view_comment_num;
	private int public_comments_count;
	TextView comment_text;

	Button image_button_collect;
	Button image_button_reply;
	Button image_button_share;

	private ImageView avatar;
	private ImageView image_is_psychologist;

	View bottom_view1;
	View bottom_view2;
	View headerView;
	View image_view_append_spliter;
	LinearLayout layout_article_append;
	View layout_button_collect;
	View layout_button_share;
	View layout_more;

	private ProgressDialog waitingDialog;
	private boolean hasRelated;

	final Handler addHugHandler;
	final Handler removeHugHandler;
	final Handler addToCollectHandler;
	final Handler removeFromCollectHandler;

	/**
	 * Rebuilds every header view from SecretApp.currentSecret. It touches views, so it must run on
	 * the main thread.
	 */
	private void resetHeaderData() {
		// An id of 0 means there is no neighbouring article, so its link is hidden.
		if(SecretApp.currentSecret.previous_id != 0) {
			layout_previous.setVisibility(View.VISIBLE);
			text_view_previous.setText(SecretApp.currentSecret.previous_title);
		}else{
			layout_previous.setVisibility(View.GONE);
		}
		if(SecretApp.currentSecret.next_id != 0) {
			layout_next_article.setVisibility(View.VISIBLE);
			text_view_next_article.setText(SecretApp.currentSecret.next_title);
		}else{
			layout_next_article.setVisibility(View.GONE);
		}
		button_collect_text.setText(String.valueOf(SecretApp.currentSecret.attention_num));
		button_hug_text.setText(String.valueOf(SecretApp.currentSecret.hug_num));
		tag_comments_count.setText(SecretApp.currentSecret.read_number+getString(R.string.read_number));
		text_view_comment_num.setText(String.valueOf(SecretApp.currentSecret.public_comments_count));
		resetTags();
		text_view_comment_num.setText(""+SecretApp.currentSecret.public_comments_count);
		DataUtil.setImageViewAvatar(getContext(), avatar, SecretApp.currentSecret.avatar, SecretApp.currentSecret.uid);
		// A doctor value other than 0 or 1 leaves the badge visibility as it was.
		if(SecretApp.currentSecret.doctor == 1){
			image_is_psychologist.setVisibility(View.VISIBLE);
		}else if(SecretApp.currentSecret.doctor == 0){
			image_is_psychologist.setVisibility(View.GONE);
		}
		text_view_address.setText(SecretApp.currentSecret.getAddress(this));
		text_view_distance.setText(SecretApp.currentSecret.getDistance(this));
		// A uid of 0 never counts as the reader's own article, even if getUserId also returns 0.
		if(SecretApp.currentSecret.uid == SecretApp.getUserId(this) && SecretApp.currentSecret.uid !=0){
			text_view_append_secret_bottom.setVisibility(View.VISIBLE);
			if(hasRelated)
				layout_button_share.setVisibility(View.VISIBLE);
			else layout_button_share.setVisibility(View.GONE);
			// The reader's own article hides collect and comment entry. Share and the second
			// divider show only when hasRelated is set.
			layout_button_collect.setVisibility(View.GONE);
			comment_text.setVisibility(View.GONE);
			bottom_view1.setVisibility(View.GONE);
			if (hasRelated)
			bottom_view2.setVisibility(View.VISIBLE);
			else bottom_view2.setVisibility(View.GONE);
			button_hug_text.setText("后续发表");
			// The reply icon is resized to 20x20 through getPixels.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(SystemUtils.getPixels(getResources(),20), SystemUtils.getPixels(getResources(),20));
			params.gravity=Gravity.CENTER_VERTICAL;
			image_button_reply.setLayoutParams(params);


			// On the reader's own article this button shows the post icon. The hug icons set
			// further down apply only to other users' articles.
			image_button_share.setBackgroundResource(R.drawable.icon_post);
			if (ThemeSettingActivity.isNightMode(this)) {
				image_button_reply.setBackgroundResource(R.drawable.icon_append_article_night);
				image_button_share.setBackgroundResource(R.drawable.icon_post);
				text_view_append_secret_bottom.setTextColor(0xff868686);
			} else {
				image_button_reply.setBackgroundResource(R.drawable.icon_append_article);
				image_button_share.setBackgroundResource(R.drawable.icon_post);
				text_view_append_secret_bottom.setTextColor(getResources().getColor(R.color.text_color));
			}
		}else{
			text_view_append_secret_bottom.setVisibility(View.GONE);
		}
		// A null or empty title hides the title view.
		if(SecretApp.currentSecret.title != null &&SecretApp.currentSecret.title.length()> 0){
			text_view_title.setText(SecretApp.currentSecret.title);
			text_view_title.setVisibility(View.VISIBLE);
		}else{
			text_view_title.setVisibility(View.GONE);
		}
		text_view_collect_num.setText(String.valueOf(SecretApp.currentSecret.attention_num));
		text_view_hug_num.setText(String.valueOf(SecretApp.currentSecret.hug_num));
		// setOnClickListener replaces the previous listener, so re-running this method does not
		// add more handlers.
		layout_hug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(SpecificArticleActivity.this, "212", "article bottom bar", 1);
				// Taps on the reader's own article are ignored.
				if(SecretApp.currentSecret.uid != SecretApp.getUserId(SpecificArticleActivity.this)) {
					if (SecretApp.currentSecret.hug_status == 0) {
						// Local state changes before the request is sent. A failed request is only
						// printed, so the count is never rolled back.
						SecretApp.currentSecret.hug_status = 1;
						SecretApp.currentSecret.hug_num++;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, Contants.getAddHugUrl(SecretApp.currentSecret.id));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}).start();
						// Sent at once, without waiting for the request, so the UI does not depend
						// on the network result.
						SpecificArticleActivity.this.addHugHandler.sendMessage(new Message());
					} else {
						SecretApp.currentSecret.hug_status = 0;
						SecretApp.currentSecret.hug_num--;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, Contants.getCancelHugUrl(SecretApp.currentSecret.id));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}).start();
						SpecificArticleActivity.this.removeHugHandler.sendMessage(new Message());
					}
					// Carries the new status and count so other screens showing this article can
					// update.
					Intent in = new Intent("hug_change");
					in.putExtra("extra_aid", SecretApp.currentSecret.id);
					in.putExtra("extra_hug_status", SecretApp.currentSecret.hug_status);
					in.putExtra("extra_hug_num", SecretApp.currentSecret.hug_num);
					SpecificArticleActivity.this.sendBroadcast(in);
				}
			}
		});
		if(SecretApp.currentSecret.uid != SecretApp.getUserId(getContext())){
			if (SecretApp.currentSecret.hug_status == 0) {
				if (isNightMode()) {
					button_hug.setBackgroundResource(R.drawable.icon_hug_normal);
					image_button_share.setBackgroundResource(R.drawable.icon_hug_normal);
				} else {
					button_hug.setBackgroundResource(R.drawable.icon_hug_normal_day);
					image_button_share.setBackgroundResource(R.drawable.icon_hug_normal_day);
				}
			} else {
				if (isNightMode()) {
					button_hug.setBackgroundResource(R.drawable.icon_hug_active);
					image_button_share.setBackgroundResource(R.drawable.icon_hug_active);
				} else {
					button_hug.setBackgroundResource(R.drawable.icon_hug_active_day);
					image_button_share.setBackgroundResource(R.drawable.icon_hug_active_day);
				}
			}
		}
		layout_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCollect();
			}
		});
		if(SecretApp.currentSecret.attention_status == 0){
			if(isNightMode()) {
				button_collect.setBackgroundResource(R.drawable.icon_collect_normal);
				image_button_collect.setBackgroundResource(R.drawable.icon_collect_normal);
			}else{
				button_collect.setBackgroundResource(R.drawable.icon_collect_normal_day);
				image_button_collect.setBackgroundResource(R.drawable.icon_collect_normal_day);
			}
		}else{
			if(isNightMode()) {
				button_collect.setBackgroundResource(R.drawable.icon_collect_active);
				image_button_collect.setBackgroundResource(R.drawable.icon_collect_active);
			}else{
				button_collect.setBackgroundResource(R.drawable.icon_collect_active_day);
				image_button_collect.setBackgroundResource(R.drawable.icon_collect_active_day);
			}
		}
		article_content.setText(SecretApp.currentSecret.totalContent);
		// Clears earlier appended rows so repeated calls to this method do not stack duplicates.
		layout_article_append.removeAllViews();
		getSharedPreferences("secret_app", Activity.MODE_PRIVATE).getBoolean("tag_is_night_mode", false);

		if(appendedArticle.size()>0){
			// appendedArticle and appendTime are parallel lists read at the same index, so
			// appendTime needs at least as many entries as appendedArticle. Both are static and
			// shared by every instance.
			for(int n=0;n<appendedArticle.size();n++) {
				View appendView = inflater.inflate(R.layout.item_append_article, null);
				TextView article_appended = (TextView) appendView.findViewById(R.id.article_appended);
				TextView text_view_append_post_time = (TextView) appendView.findViewById(R.id.text_view_append_post_time);

				article_appended.setText(getString(R.string.appended_article) + appendedArticle.get(n));
				String DiffDate_Info = DateUtil.getDisplayedTime(context,appendTime.get(n));
				text_view_append_post_time.setText(DiffDate_Info.toString());
				article_appended.setVisibility(View.VISIBLE);
				text_view_append_post_time.setVisibility(View.VISIBLE);
				// Appended text uses size 17.
				resetTextSize(getContext(), new TextView[]{article_appended}, new int[]{17});
				if (isNightMode()) {
					article_appended.setTextColor(getResources().getColor(R.color.text_color));
					text_view_append_post_time.setTextColor(getResources().getColor(R.color.sub_text_color));
				} else {
					article_appended.setTextColor(getResources().getColor(R.color.text_color_day));
					text_view_append_post_time.setTextColor(getResources().getColor(R.color.sub_text_color_day));
				}
				layout_article_append.addView(appendView);
			}
			layout_article_append.setVisibility(View.VISIBLE);
		}else
			layout_article_append.setVisibility(View.GONE);
		image_view_append_spliter.setVisibility(View.GONE);
		layout_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportArticle(getContext(), SecretApp.currentSecret.id);
			}
		});

		headerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(isLZ()  && MainActivity.isBottomStatusMy()){
					showMoreDialog();
				}else
					onClickMore();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		String DiffDate_Info = DateUtil.getDisplayedTime(context, SecretApp.currentSecret.post_at);
		if(SecretApp.currentSecret.anonymous==1)
			article_username.setText(R.string.anonymity);
		else
			article_username.setText(SecretApp.currentSecret.getLogin());
		text_view_post_time.setText(DiffDate_Info.toString());

		TextView btn_comments = (TextView) headerView.findViewById(R.id.total_comments);
		headerView.findViewById(R.id.layout_total_comments);
		// The total-comments label appears only after loading has finished.
		if (hasLoadFinished == true) {
			btn_comments.setVisibility(View.VISIBLE);
		} else {
			btn_comments.setVisibility(View.GONE);
		}
		// For the reader's own article, a fixed hint replaces the comment count.
		if (isSelf) {
			btn_comments.setText(context.getString(R.string.self_hint));
		}else {
			btn_comments.setText(String.format(context.getString(R.string.total_comment), SecretApp.currentSecret.public_comments_count));
		}
	}
	/**
	 * Composes a share image: this view's current drawing with share_bottom_pic scaled to the same
	 * width appended below. The view must already be laid out, since createBitmap throws on a zero
	 * width or height. For example, a 720x1000 view and a 360x100 picture give sx = 2 and x = 200,
	 * so the result is 720x1200 with the picture drawn at y = 1000.
	 */
	public static Bitmap loadBitmapFromView(Context context,RelativeLayout v) {
		int w = v.getWidth();
		int h = v.getHeight();

		Bitmap bottomBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.share_bottom_pic);
		float sx = (float) w / bottomBitmap.getWidth();

		float x = sx*bottomBitmap.getHeight();


		Bitmap b = Bitmap.createBitmap(w, (int) (h + x), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		// The height is truncated to an int, so a fractional scaled height loses up to one pixel.
		bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap, w, (int) x, true);

		v.draw(c);
		c.drawBitmap(bottomBitmap, 0,h, new Paint());
		return b;
	}
	/**
	 * Does nothing on the reader's own article. Otherwise the toggle runs through
	 * someThingNeedLogin's canGo callback.
	 */
	private void onClickCollect() {
		if(SecretApp.currentSecret.uid != SecretApp.getUserId(context)) {
			someThingNeedLogin(new NeedLoginListener() {
				@Override
				public void canGo() {
					if (SecretApp.currentSecret.attention_status == 0) {
						SecretApp.currentSecret.attention_status = 1;
						SecretApp.currentSecret.attention_num++;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, Contants.getAddAttentionUrl(SecretApp.currentSecret.id));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								// Sent after the request finishes, even when it throws.
								Message msg = new Message();
								addToCollectHandler.sendMessage(msg);
							}
						}).start();
					} else {
						SecretApp.currentSecret.attention_status = 0;
						SecretApp.currentSecret.attention_num--;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, Contants.getCancelAttentionUrl(SecretApp.currentSecret.id));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								Message msg = new Message();
								removeFromCollectHandler.sendMessage(msg);
							}
						}).start();
					}
					Intent in = new Intent("collect_change");
					in.putExtra("extra_aid", SecretApp.currentSecret.id);
					in.putExtra("extra_collect_status", SecretApp.currentSecret.attention_status);
					in.putExtra("extra_collect_num", SecretApp.currentSecret.attention_num);
					SpecificArticleActivity.this.sendBroadcast(in);
					// Redraws the header with the optimistic values before the request completes.
					resetHeaderData();
				}
			});
		}
	}

	private Activity context;

	/**
	 * Shows the tips_up layout as a short toast pinned to the top of the screen.
	 */
	public static void reportOver(Context context) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tips_up_view = inflater.inflate(R.layout.tips_up, null);
		toast.setView(tips_up_view);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The owner gets three items (first option, delete, cancel) and everyone else gets two. The
	 * click handler tells them apart by array length, so the index meanings change with ownership.
	 */
	protected void showMoreDialog() {
		final CharSequence[] sequences;
		String content1 = this.getString(R.string.delsecret_str1);
		String content2 = this.getString(R.string.cancel_back);
		String content3 = this.getString(R.string.delete_this_secret);
		if(SecretApp.currentSecret.uid == SecretApp.getUserId(context)) {
			sequences = new CharSequence[]{content1, content3, content2};
		}else{
			sequences = new CharSequence[]{content1, content2};
		}
		new AlertDialog.Builder(this)
				.setItems(sequences, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if(sequences.length == 2) {
							switch (item) {
								case 0:
									try {
										final int itemId = SecretApp.currentSecret.id;
										final String URL = "feed/" + itemId;
										SpecificArticleActivity.this.waitingDialog.show();
										// A no-argument Handler binds to the current thread's
										// Looper. The dialog callback runs on the main thread, so
										// handleMessage can dismiss the dialog and finish.
										final Handler handler = new Handler() {
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												SpecificArticleActivity.this.waitingDialog.dismiss();
												// Result code 100 goes back to the activity that
												// started this one.
												SpecificArticleActivity.this.setResult(100);
												SpecificArticleActivity.this.finish();
											}
										};

										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													NetUtil.delete(SpecificArticleActivity.this, Contants.BASE_URL_ARR, URL, "DELETE", "");
												} catch (Exception e) {
													e.printStackTrace();
												}
												// Sent whether or not the request succeeded, so the
												// dialog always closes and the activity always
												// finishes.
												handler.sendMessage(new Message());
											}
										}).start();
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								case 1:
									dialog.cancel();
									break;
							}
						}else {
						switch (item) {
							case 0:
								try {
									final Handler handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											SpecificArticleActivity.this.waitingDialog.dismiss();
											finish();
										}
									};
									SpecificArticleActivity.this.waitingDialog.show();
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												// Owner's first option sends a different request
												// from the non-owner's, but it likewise finishes
												// after any outcome.
												NetUtil.get(getContext(), Contants.BASE_URL_ARR, Contants.getRemoveMyArticleUrl(SecretApp.currentSecret.id));
											} catch (Exception e) {
												e.printStackTrace();
											}
											handler.sendMessage(new Message());
										}
									}).start();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1:
								try {
									final int itemId = SecretApp.currentSecret.id;
									SpecificArticleActivity.this.waitingDialog.show();
									final Handler handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											SpecificArticleActivity.this.waitingDialog.dismiss();
											try {
												// The cache is cleaned even if the delete request
												// failed. A JSONException here skips the remaining
												// steps, including the toast and finish().
												CacheData.removeSecretFromCache(SpecificArticleActivity.this, itemId);
												deleteArticleFromCache(itemId);
												addToDeletedArticleCache(itemId);
												Toast.makeText(SpecificArticleActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
												finish();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									};
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												NetUtil.get(getContext(), Contants.BASE_URL_ARR, Contants.getDeletaMyArticleUrl(SecretApp.currentSecret.id));
											} catch (Exception e) {
												e.printStackTrace();
											}
											handler.sendMessage(new Message());
										}
									}).start();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 2:
								dialog.cancel();
								break;
						}
					}
					}
				})
				.show();
	}
}
