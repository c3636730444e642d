package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

import secret.app.base.DefaultActivity;
import secret.app.publish.Publish;
import secret.app.utils.CacheData;
import secret.app.utils.Contants;
import secret.app.utils.FileUtils;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;

/**
 * Screen for SecretApp.currentSecret: bottom bar with collect, reply and share, the
 * posting-location selector, and the report dialogs.
 */
@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements
		View.OnClickListener {

	// widget bottom
	TextView text_view_append_secret_bottom;
	View layout_reply;
	View layout_bottom_buttons;
	Button image_button_collect, image_button_reply, image_button_share;
	ImageView image_view_bottom_seperator;// 底部的分割线
	View layout_reply_normal;
	EditText edit_text_content;// 默认的回复的输入框
	View layout_reply_content;
	Button image_button_send;// 点击发送的按钮
	//背景高亮
	ImageView image_view_bottom_button_high_light;
	TextView button_collect_text;// 收藏按钮上面的显示的收藏数量
	TextView comment_text;
	TextView button_hug_text;// 赞的数量
	View bottom_view1;
	View bottom_view2;
	View layout_reply_focus;
	EditText edit_text_content_focus;
	Button image_button_send_focus;

	View layout_button_collect, layout_button_reply, layout_button_share;

	View layout_publish_bottom_setting;
	private TextView text_view_position;//发布的位置
	private Activity context;

	//举报秘密
	public static void  reportArticle(final Activity context, final int id){
		// Both branches must give each label the same reason code: content1→1, content3→3,
		// content4→2, content2→5, content5→9, content7→4; content6 only closes.
		if(SystemUtils.getLocalLanguage(context).indexOf("zh") != -1) {
			// Row 0 of this dialog is the title and the last row is cancel, so both do nothing;
			// titles and listeners must stay index-aligned, 8 each.
			View.OnClickListener[] listeners ={
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					},  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context, id, 3);
				}
			},
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context,  id, 1);
				}
			},
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context,  id, 4);
				}
			},  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context, id, 2);
				}
			},  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context,  id, 5);
				}
			}, 	new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportArticle(context,  id, 9);
				}
			},  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}};
			String[] title = {context.getString(R.string.report_title), context.getString(R.string.report_content3), context.getString(R.string.report_content1), context.getString(R.string.report_content7), context.getString(R.string.report_content4), context.getString(R.string.report_content2), context.getString(R.string.report_content5), context.getString(R.string.report_content6)};

			DialogUtils.showDialog(context, true, title, listeners);
		} else {
		String title = context.getString(R.string.report_title);
		String r1 = context.getString(R.string.report_content1);
		String r2 = context.getString(R.string.report_content2);
		String r3 = context.getString(R.string.report_content3);
		String r4 = context.getString(R.string.report_content4);
		String r5 = context.getString(R.string.report_content5);
		String r6 = context.getString(R.string.report_content6);
		String r7 = context.getString(R.string.report_content7);
		// Index 6 (r6) cancels; indices 0 to 5 read the reason array below, so item order and
		// array order must change together.
		final CharSequence[] item = {r7, r5, r3, r4, r1, r2, r6};

		new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(item, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 6) {
							dialog.cancel();
						} else {
							try {
								final String URL = Contants.getUrlForReportArticle(id);
								// 列表项对应的举报原因代码
								int[] array = {4, 9, 3, 2,1, 5};
								final String contents = "{\"reason\":"+array[which]+"}";
								// The dialog closes and reportOver runs at once, even if this
								// request later fails.
								new Thread(new Runnable(){
									@Override
									public void run() {
										try{
											NetUtil.doRequest(context, Contants.BASE_URL_ARR, URL, "POST", contents);
										} catch(Exception e) {
											e.printStackTrace();
										}
									}

								}).start();

								reportOver(context);
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).show();
		}
	}

	/**
	 * Posts {"reason":N} for the secret on a new thread (reason 3 gives {"reason":3}) and calls
	 * reportOver without waiting for the response; network errors are only logged.
	 */
	public static void reportArticle(final Context context, final int id, int reportReason){
		final String URL = Contants.getUrlForReportArticle(id);
		final String contents = "{\"reason\":"+reportReason+"}";
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					NetUtil.doRequest(context, Contants.BASE_URL_ARR, URL, "POST", contents);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

		}).start();

		reportOver(context);
	}

	/**
	 * Appends the id to the JSON array under "deleted_attentions"; the same id can be appended
	 * more than once. If the stored value is not a JSON array, nothing is written.
	 */
	private void addToDeletedArticleCache(int articleId){
        try {
            SharedPreferences deletedPref =  mSharedPreferences ;


            JSONArray deleteArray = new JSONArray(deletedPref.getString("deleted_attentions", "[]"));
            SharedPreferences.Editor deletedEditor = deletedPref.edit();
            deleteArray.put(articleId);
            deletedEditor.putString("deleted_attentions", deleteArray.toString());
            // commit writes synchronously on the calling thread.
            deletedEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
	/**
	 * Rewrites "article_cache" without every entry whose id equals articleId; an empty cache is
	 * left as is. optInt reads a missing "id" as 0, so articleId 0 removes such entries too. A
	 * non-object element throws JSONException to the caller.
	 */
	private void deleteArticleFromCache(int articleId) throws JSONException {
        String content = CacheData.getCacheDataContent(this, "article_cache");
	        if (content.length() != 0) {
				JSONArray jsonArray = new JSONArray(content);
				 JSONArray tmpJSONArray = new JSONArray();
					for (int i = 0; i < jsonArray.length(); i++) {
						if (jsonArray.getJSONObject(i).optInt("id") != articleId) {
							tmpJSONArray.put(jsonArray.getJSONObject(i));
						}
					}
				FileUtils.saveContentToSD(this, tmpJSONArray.toString(), "article_cache");
			}
	}


	/**
	 * True when the signed-in user posted the current secret; needs SecretApp.currentSecret to be
	 * set.
	 */
	private boolean isLZ(){
        if(SecretApp.currentSecret.uid == SecretApp.getUserId(context)){
            return true;
        }else{
            return false;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// unregisterReceiver throws IllegalArgumentException for a receiver never registered, so
		// registration must come before any destroy.
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver;
	
	/**
	 * Start hour and duration in hours come from the two seek-bar preferences; both default to 0,
	 * which gives an empty window, so nothing is muted.
	 */
	private boolean isInMuteDuration(){
		Calendar calendar = Calendar.getInstance();//获取当前时间，精确到毫秒
		int startHour = mSharedPreferences.getInt("start_time_seek_bar_process", 0);  
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int lastHours = mSharedPreferences.getInt("end_time_seek_bar_process", 0);  
		boolean isMute = false;
		
		int endHour;
		// Window within one day, end hour excluded: start 8 with 4 hours mutes hours 8 to 11.
		if(startHour+lastHours < 24){
			if(startHour <= hour  && startHour+lastHours > hour){
				isMute = true;
			}
		}else{
			// Window crosses midnight: start 22 with 4 hours gives end hour 2; hours 22, 23, 0, 1
			// and 2 are muted, 3 to 21 are not.
			if(hour <= startHour){
				if(hour == startHour){
					isMute = true;
				}else{
					endHour = (startHour + lastHours) % 24;
					if(endHour >= hour){
						isMute = true;
					}
				}
			}else{
				isMute = true;
			}
		}
		return isMute;
	}
	
	//初始化底部按钮布局
	private void initBottomButtonView() {
		text_view_append_secret_bottom = (TextView)findViewById(R.id.text_view_append_secret_bottom);
		
		layout_reply = (View)findViewById(R.id.layout_reply);
		layout_bottom_buttons = (View)findViewById(R.id.layout_bottom_buttons);
		image_button_collect = (Button)findViewById(R.id.image_button_collect);
		image_button_reply = (Button)findViewById(R.id.image_button_reply);
		image_button_share = (Button)findViewById(R.id.image_button_share);
		image_view_bottom_seperator = (ImageView)findViewById(R.id.image_view_bottom_seperator);
		
		layout_reply_normal = (View)findViewById(R.id.layout_reply_normal);
		edit_text_content = (EditText)findViewById(R.id.edit_text_content);
		layout_reply_content = (View)findViewById(R.id.layout_reply_content);
		image_button_send = (Button)findViewById(R.id.image_button_send);
		image_view_bottom_button_high_light = (ImageView)findViewById(R.id.image_view_bottom_button_high_light);
		
		button_collect_text = (TextView)findViewById(R.id.button_collect_text);
		comment_text = (TextView)findViewById(R.id.comment_text);
		button_hug_text = (TextView)findViewById(R.id.button_hug_text);
		bottom_view1 = (View)findViewById(R.id.bottom_view1);
		bottom_view2 = (View)findViewById(R.id.bottom_view2);
		
		layout_reply_focus = (View)findViewById(R.id.layout_reply_focus);
		edit_text_content_focus = (EditText)findViewById(R.id.edit_text_content_focus);
		image_button_send_focus = (Button)findViewById(R.id.image_button_send_focus);
		
		layout_button_collect = (View)findViewById(R.id.layout_button_collect);
		layout_button_reply = (View)findViewById(R.id.layout_button_reply);
		layout_button_share = (View)findViewById(R.id.layout_button_share);
		
		button_collect_text.setText(String.valueOf(SecretApp.currentSecret.attention_num));
		button_hug_text.setText(String.valueOf(SecretApp.currentSecret.hug_num));
		// Sharing is offered only on Chinese-language systems.
		if(!SystemUtils.isChineseLanguage(this)){
			layout_button_share.setVisibility(View.GONE);
		}

		//发布位置
		layout_publish_bottom_setting = findViewById(R.id.layout_publish_bottom_setting);
		initBottomButtonVisibility();
		text_view_position = (TextView)findViewById(R.id.text_view_position);
		// The placeholder shows when the user chose to hide the location or locating failed.
		if(Publish.hideLocation(getContext()) == 1 || !Contants.isLocateSuccess()) {
			text_view_position.setText(getString(R.string.in_the_moon));
		} else {
			text_view_position.setText(Contants.getAddress(getContext()));
		}
		layout_publish_bottom_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Contants.isLocateSuccess()) {
					Toast.makeText(getContext(), getString(R.string.location_fail), Toast.LENGTH_SHORT).show();
				} else {
					// Row 0 shows the address and un-hides it, row 1 hides it; titles and
					// listeners must stay in this order.
					String[] title = {Contants.getAddress(getContext()), getString(R.string.hide_in_moon)};

					View.OnClickListener[] listeners ={
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Publish.setHideLocation(getContext(),0);
									// Here an empty address, not the locate flag, selects the
									// placeholder.
									if(Publish.hideLocation(getContext()) == 1 || Contants.getAddress(getContext()).length() == 0) {
										text_view_position.setText(getString(R.string.in_the_moon));
									} else {
										text_view_position.setText(Contants.getAddress(getContext()));
									}
								}
							},  new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Publish.setHideLocation(getContext(),1);
							if(Publish.hideLocation(getContext()) == 1 || Contants.getAddress(getContext()).length() == 0) {
								text_view_position.setText(getString(R.string.in_the_moon));
							} else {
								text_view_position.setText(Contants.getAddress(getContext()));
							}
						}
					}};
					DialogUtils.showDialog(getContext(), title, listeners);
				}
			}
		});
	}

}
