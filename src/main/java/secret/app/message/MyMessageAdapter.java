/*
 * Binds a list of MyMessage entries to message rows for a BaseMessageActivity, styling each row
 * for day or night from the "tag_is_night_mode" flag in the "secret_app" preferences. Tapping a
 * row opens a menu to read the related article, say hello (only when isFromMyMessage is set),
 * remove the entry or reply; a long press offers remove-one or remove-all, the latter behind a
 * confirmation dialog. Removals change the shared data list, switch the activity's view_switcher
 * between child 0 (empty) and child 1, refresh the list, and rewrite the JSON array stored under
 * the activity's message tag, so the list and the stored array are expected to keep the same
 * order. Replies fill SecretApp.currentSecret and start Publish with request code 103. A separate
 * path fetches comment text on a worker thread and shows it in an alert through a Handler.
 */
package secret.app.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.SpecificArticleActivity;
import secret.app.message.MyMessage.MessageType;
import secret.app.miyou.ConversationActivityForRongYun;
import secret.app.model.Article;
import secret.app.profile.ProfileActivity;
import secret.app.publish.Publish;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SayHelloUtils;
import secret.app.utils.StringUtils;
import secret.app.utils.SystemUtils;

public class MyMessageAdapter extends BaseAdapter{
	
	/**
	 * The constructor stores the caller's list reference, so removals made here also change the
	 * caller's list.
	 */
	List<MyMessage> data=null;
	/**
	 * Typed as BaseMessageActivity rather than a plain Context because removal uses its
	 * view_switcher and getMessageTag(), and reply needs startActivityForResult.
	 */
	BaseMessageActivity context;
	private Tencent mTencent;
	private IWeiboShareAPI weibo;
	private SsoHandler ssoHandler;
	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Decides whether the say-hello entry appears in the tap menu.
	 */
	boolean isFromMyMessage=false;
	public MyMessageAdapter(
			BaseMessageActivity context,List<MyMessage> data,
			Tencent mTencent,IWeiboShareAPI weibo,SsoHandler ssoHandler,boolean isFromMyMessage
			) {
		this.isFromMyMessage=isFromMyMessage;
		this.context=context;
		this.mTencent=mTencent;
		this.weibo=weibo;
		this.ssoHandler=ssoHandler;
		// Same preferences file that the removal methods rewrite; getView reads the night-mode
		// flag from it on every call.
		mSharedPreferences= context.getSharedPreferences(
			    "secret_app", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		
		this.data=data;
		
		// Built once and made non-cancelable so the spinner stays up until code dismisses it; both
		// the say-hello dialog and the comment-loading thread reuse this instance.
		waitingDialog=new ProgressDialog(context);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(context.getResources().getString(R.string.please_wait));
		waitingDialog.setCancelable(false);
	
		
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is filled on every call, so views, colors and listeners are all reassigned
		// even on a recycled row; the listeners below capture this call's position.
		ViewHolder holder=new ViewHolder();
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_for_message, null);
		}
		// A missing flag defaults to false, which selects the day styling.
		boolean result=mSharedPreferences.getBoolean("tag_is_night_mode", false);
		holder.textViewMessageContent=(TextView)convertView.findViewById(R.id.text_view_message_content);
		holder.textViewReferenceContent=(TextView)convertView.findViewById(R.id.text_view_message_reference_content);
		holder.text_view_date=(TextView)convertView.findViewById(R.id.text_view_date);
		holder.text_view_name=(TextView)convertView.findViewById(R.id.text_view_name);
		holder.layout_list_item_message=convertView.findViewById(R.id.layout_list_item_message);
		
		holder.button_comment_num=(ImageButton)convertView.findViewById(R.id.button_comment_num);
		holder.layout_comment_num=convertView.findViewById(R.id.layout_comment_num);
		
		holder.view_cut_01=convertView.findViewById(R.id.view_cut_01);
		holder.view_cut_02=convertView.findViewById(R.id.view_cut_02);
		
		// In night mode only the two divider colors are set; every other view keeps whatever the
		// layout or an earlier binding gave it.
		if(result){
			holder.view_cut_01.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line));
			holder.view_cut_02.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line));
		}else{
			holder.layout_list_item_message.setBackgroundResource(R.drawable.article_row_bg_day);
			holder.text_view_date.setTextColor(this.getContext().getResources().getColor(R.color.tag_little_text_day));
			holder.text_view_name.setTextColor(this.getContext().getResources().getColor(R.color.tag_username_day));
			holder.textViewMessageContent.setTextColor(this.getContext().getResources().getColor(R.color.text_color_day));
			holder.button_comment_num.setImageResource(R.drawable.comment_trans_day);
			
			holder.textViewReferenceContent.setBackgroundResource(R.drawable.message_reference_bg_day);
			// Fixed reference-text color with alpha 190 out of 255, over RGB 86, 86, 87.
			holder.textViewReferenceContent.setTextColor(Color.argb(190, 86, 86, 87));
			
			holder.view_cut_01.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line_day));
			holder.view_cut_02.setBackgroundColor(this.getContext().getResources().getColor(R.color.cut_line_day));
		}
		
		
	
		// Tapping the comment-count area replies straight away, the same action as the Reply entry
		// in the tap menu.
		holder.layout_comment_num.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				reply(position);
			}
			});
		
		// AT_BY_VISITOR messages hide the reply button; reply() has no case for that type, so it
		// falls to the default branch and does nothing.
		if(data.get(position).getMessageType()==MessageType.AT_BY_VISITOR){
			holder.button_comment_num.setVisibility(View.GONE);
		}else{
			holder.button_comment_num.setVisibility(View.VISIBLE);
		}
		
		
		holder.text_view_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Date and name open the same profile, built from the sender's fid and user name;
				// the other arguments are fixed values.
				Intent intent=ProfileActivity.getIntent(getContext(), 
						data.get(position).fid, 
						data.get(position).getUserName(), "", 0, 1, "");
				
				getContext().startActivity(intent);
			}
		});
		
		holder.text_view_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=ProfileActivity.getIntent(getContext(), 
						data.get(position).fid, 
						data.get(position).getUserName(), "", 0, 1, "");
				
				getContext().startActivity(intent);
			}
		});
		
		holder.text_view_name.setText(data.get(position).getUserName());
		// getMessageContent receives a click listener, and a no-op one is passed here.
		holder.textViewMessageContent.setText(
					data.get(position).getMessageContent(
							new OnClickListener(){
								@Override
								public void onClick(View v) {
								}
							}));
		holder.textViewReferenceContent.setText(data.get(position).getReferenceContent());
		holder.text_view_date.setText(data.get(position).getDataStr());
			
		
		
		// Each tap inflates and shows a fresh dialog, so no dialog state carries over between
		// taps.
		convertView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				final View dialogView = LayoutInflater.from(getContext()).inflate(
						R.layout.dialog_message_more, null);
				
				View layout_dialog_root=dialogView.findViewById(R.id.layout_dialog_root);
				TextView text_view1=(TextView) dialogView.findViewById(R.id.text_view1);
				TextView text_view2=(TextView) dialogView.findViewById(R.id.text_view2);
				TextView text_view3=(TextView) dialogView.findViewById(R.id.text_view3);
				TextView text_view4=(TextView) dialogView.findViewById(R.id.text_view4);
				TextView text_view5=(TextView) dialogView.findViewById(R.id.text_view5);
				
				View seperator1=dialogView.findViewById(R.id.seperator1);
				View seperator2=dialogView.findViewById(R.id.seperator2);
				View seperator3=dialogView.findViewById(R.id.seperator3);
				View seperator4=dialogView.findViewById(R.id.seperator4);
				
				// Day colors are applied only when not in night mode; in night mode the dialog
				// keeps its layout's own colors.
				if(!ThemeSettingActivity.isNightMode(getContext())){
					layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
					text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
					text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
					text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
					text_view4.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
					text_view5.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
					
					seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
					seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
					seperator3.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
					seperator4.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
					
				}
				
				final   View layout_read_secret=dialogView.findViewById(R.id.layout_read_secret);
				
				final   View layout_say_hello=dialogView.findViewById(R.id.layout_say_hello);
				final  View  layout_remove_message=dialogView.findViewById(R.id.layout_remove_message);
				final  View  layout_reply=dialogView.findViewById(R.id.layout_reply);
				final  View  layout_cancel=dialogView.findViewById(R.id.layout_cancel);
				
				// Same rule as the row's reply button: visitor mentions offer no reply.
				if(data.get(position).getMessageType()==MessageType.AT_BY_VISITOR){
					layout_reply.setVisibility(View.GONE);
				}else{
					layout_reply.setVisibility(View.VISIBLE);
				}
				
				final Dialog dialog = new Dialog(getContext(), R.style.dialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(dialogView);
				
				
				
				layout_read_secret.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						//阅读秘密
						openSecret(position);
						dialog.dismiss();
					}
				});
				
				// Say hello is shown only when the adapter was built with isFromMyMessage set to
				// true.
				if(isFromMyMessage){
					layout_say_hello.setVisibility(View.VISIBLE);
				}else{
					layout_say_hello.setVisibility(View.GONE);
				}
			
				
				layout_say_hello.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						//打招呼
						SayHelloUtils.openSayHelloDialog(
								getContext(), 
								data.get(position).getUserName(), 
								data.get(position).fid,
								data.get(position).birthday,
								data.get(position).gender,
								waitingDialog,
								ConversationActivityForRongYun.MESSAGE_TYPE_NONE,""
								);
						dialog.dismiss();
					}
				});
				
				
				
				
				layout_remove_message.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
					
						// removeMessage drops the entry from the list before it parses the stored
						// JSON, so if parsing throws, the screen no longer shows the entry while
						// the stored array still holds it; the exception is only printed.
						try {
							removeMessage(position);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						
					}
				});
				
				layout_reply.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						reply(position);
						dialog.dismiss();
					}
				});
				
				layout_cancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			
			}
		})
		;
		
		
		// Returning true consumes the long press, so the tap menu above does not also open.
		convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				
				View dialogView = LayoutInflater.from(getContext()).inflate(
						R.layout.dialog_click_message, null);
				final Dialog dialog = new Dialog(getContext(), R.style.dialog);
				
				View layout_remove_message=dialogView.findViewById(R.id.layout_remove_message);
				View layout_remove_all_message=dialogView.findViewById(R.id.layout_remove_all_message);
				View layout_cancel=dialogView.findViewById(R.id.layout_cancel);
				
				View layout_dialog_root=dialogView.findViewById(R.id.layout_dialog_root);
				TextView text_view1=(TextView) dialogView.findViewById(R.id.text_view1);
				TextView text_view2=(TextView) dialogView.findViewById(R.id.text_view2);
				TextView text_view3=(TextView) dialogView.findViewById(R.id.text_view3);
				
				View seperator1=dialogView.findViewById(R.id.seperator1);
				View seperator2=dialogView.findViewById(R.id.seperator2);
				
				if(!ThemeSettingActivity.isNightMode(getContext())){
					layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
					text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
					text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
					text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
					
					seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
					seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
				}
				
				
				// Here the menu is dismissed before removing, the reverse of the tap menu; the
				// removal is the same either way.
				layout_remove_message.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						try {
							removeMessage(position);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				layout_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
					}
				});
				
				// Remove-all first closes this menu, then asks for confirmation in a second dialog
				// whose local dialog variable shadows the outer one.
				layout_remove_all_message.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
						final View dialogView = LayoutInflater.from(getContext()).inflate(
								R.layout.dialog_remove_all_message_alert, null);
						final Dialog dialog = new Dialog(getContext(), R.style.dialog);
						
						View layout_ok=dialogView.findViewById(R.id.layout_ok);
						View layout_cancel=dialogView.findViewById(R.id.layout_cancel);
						
						View layout_dialog_root=dialogView.findViewById(R.id.layout_dialog_root);
						TextView text_view1=(TextView) dialogView.findViewById(R.id.text_view1);
						TextView text_view2=(TextView) dialogView.findViewById(R.id.text_view2);
						TextView text_view3=(TextView) dialogView.findViewById(R.id.text_view3);
						
						View seperator1=dialogView.findViewById(R.id.seperator1);
						View seperator2=dialogView.findViewById(R.id.seperator2);
						
						if(!ThemeSettingActivity.isNightMode(getContext())){
							layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
							text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
							text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
							text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
							
							seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
							seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
						}
						
						
						// Only the OK button of the confirmation clears anything; Cancel or a
						// touch outside leaves the data untouched.
						layout_ok.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								
								removeAllMessage();
								dialog.dismiss();
							}
							});
						

						layout_cancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						dialog.setCanceledOnTouchOutside(true);
						dialog.setContentView(dialogView);
						dialog.show();
						
					
					}
				});
				
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(dialogView);
				dialog.show();
				
				
				return true;
			}
		});
		
		
		// Runs after the day/night styling above, so its changes to these four text views take
		// effect last.
		resetTextViewColors(holder);
		
		return convertView;
	}
	

	
	

	/**
	 * Opens Publish for result 103 with extras chosen by message type. For COMMENTED, the current
	 * secret gets the message's article id and the current user's id as owner, plus comment_id,
	 * the sender's fid as user_id, the user name and STATUS_POST_OWNER_AT_COMMENT. AT_BY_LZ falls
	 * through into the APPEND branch. Any other type does nothing.
	 */
	private void reply(int position) {
		
		Intent intent=new Intent(context,Publish.class);
		
		switch (data.get(position).getMessageType()) {
		case COMMENTED:
			
			/**
			 * 回复你的评论，我就当用户回复了秘密
			 */
			SecretApp.currentSecret=new Article();
			SecretApp.currentSecret.id=data.get(position).getArticleId();
			SecretApp.currentSecret.uid=SecretApp.getUserId(context);
			intent.putExtra("comment_id", data.get(position).comment_id);
			intent.putExtra("user_id", data.get(position).fid);
			intent.putExtra("user_name", data.get(position).getUserName());
			intent.putExtra("status", Publish.STATUS_POST_OWNER_AT_COMMENT);
			
			context.startActivityForResult(intent, 103);
			
			break;
		case AT_BY_LZ:

		case APPEND:
			
			// currentSecret is a static shared with other screens; it is replaced here before
			// Publish starts.
			SecretApp.currentSecret=new Article();
			SecretApp.currentSecret.id=data.get(position).getArticleId();
			
			// Example: AT_BY_LZ from fid 42 gives owner uid 42 and extra user_id 42; APPEND gives
			// owner uid -1 and no user_id extra at all.
			if(data.get(position).getMessageType()==MessageType.APPEND){
				SecretApp.currentSecret.uid=-1;
			}else{
				SecretApp.currentSecret.uid=data.get(position).fid;
			}
			intent.putExtra("comment_id", data.get(position).comment_id);
			if(data.get(position).getMessageType()!=MessageType.APPEND){
				intent.putExtra("user_id", data.get(position).fid);
			}
			intent.putExtra("user_name", data.get(position).getUserName());
			intent.putExtra("status", Publish.STATUS_APPEND_COMMET);
			
			context.startActivityForResult(intent, 103);
			
			
			break;
		default:
			break;
		}
		
		
		
		
	}



	/**
	 * Opens the article with launch_type 2 and a flag marking that it was launched from the
	 * message list.
	 */
	private void openSecret(int position) {
		Intent intent = new Intent(context, SpecificArticleActivity.class);
		intent.putExtra("launch_type", 2);
		intent.putExtra("article_id", data.get(position).getArticleId());
		intent.putExtra("is_launch_from_message", true);
		context.startActivity(intent);
	}
	
	
/**
 * Clears every message by storing an empty JSON array "[]" under the activity's message tag and
 * emptying the shared list. Because the list is empty after clear(), the check below shows child
 * 0. The commit comes after the UI refresh and writes synchronously.
 */
private void removeAllMessage() {
		
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"secret_app", Context.MODE_PRIVATE);
		
		Editor editor = sharedPreferences.edit();
		
		
		editor.putString(context.getMessageTag(),"[]");  //my messages
		
		data.clear();
		
		if(data.size()==0){
			context.view_switcher.setDisplayedChild(0);
		}else{
			
			context.view_switcher.setDisplayedChild(1);
		}
		notifyDataSetChanged();
		

		editor.commit();
		
	}
	
	/**
	 * Removes one entry by list index from memory and from the stored JSON array. The stored array
	 * is rebuilt without the element at the same index, which assumes both keep the same order;
	 * for example, stored [a, b, c] with index 1 becomes [a, c]. If the index is past the stored
	 * array's end, the array is copied unchanged. A missing stored value defaults to "[]", and an
	 * empty array is then written back.
	 */
	private void removeMessage(int index) throws JSONException {
		
		data.remove(index);
		// An empty list shows child 0 of the view_switcher; otherwise child 1 keeps the list
		// visible.
		if(data.size()==0){
			context.view_switcher.setDisplayedChild(0);
		}else{
			
			context.view_switcher.setDisplayedChild(1);
		}
		
		notifyDataSetChanged();
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"secret_app", Context.MODE_PRIVATE);
		
		Editor editor = sharedPreferences.edit();
		
		String arrStr = sharedPreferences.getString(
				context.getMessageTag(),
				"[]");
		
		// Throws JSONException when the stored string is not a JSON array; callers print it and
		// carry on.
		JSONArray array = new JSONArray(arrStr); 
		
		JSONArray newArr=new JSONArray();
		for (int n=0;n<array.length();n++) {
			if( n != index ){
				newArr.put(array.optJSONObject(n));
			}
		}

		editor.putString(context.getMessageTag(),newArr.toString());  //my messages
		
		
		editor.commit();
		
	}
	
	/**
	 * Builds a relative request path; for example id 7 and userId 3 give
	 * "comment/new_comment/7/user/3".
	 */
	public static String getURLForCommentForUser(int id, int userId){
		return "comment/new_comment/"+id+"/user/"+userId;
	}
	ProgressDialog waitingDialog;
	
	/**
	 * Shows the spinner and fetches, on a new thread, the comments for the article at the given
	 * position and the given user. The worker sends what=1 with the joined text on success and
	 * what=5 on any exception. The Handler dismisses the spinner in both cases but opens the
	 * "said" alert only for what=1. Because the Handler is created without a Looper argument, this
	 * must run on a thread that has one, normally the UI thread.
	 */
	private void showLoadAtCommentDialogAndGetInformationFromServer(
			final int userId,
			final String userName,
			final int position
			) {
		waitingDialog.show();
		final Handler loadFinishHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				waitingDialog.dismiss();
				if (msg.what == 1) {

					new AlertDialog.Builder(context)
							.setTitle(
									userName + " "
											+ context.getString(R.string.said))
							.setMessage((String) msg.obj)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();

				}
				super.handleMessage(msg);
			};
		};

		Thread loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				android.os.Message msg = new android.os.Message();
				try {
					String articleData = NetUtil.get(context,
							Contants.BASE_URL_ARR, getURLForCommentForUser(data.get(position).getArticleId(), userId));
					
					// The response must be a JSON object holding a "list" array; anything else
					// throws and is reported as what=5.
					JSONArray contentArray = new JSONObject(articleData)
							.optJSONArray("list");

					assert (contentArray.length() > 0);

					StringBuilder strToDisplay = new StringBuilder();

					byte byteCode[];
					
					for (int n = 0; n < contentArray.length(); n++) {

						JSONObject contentObject = contentArray
								.getJSONObject(n);
						
						// Each "content" is decoded as Base64 when possible; a null decode result
						// falls back to the raw trimmed string.
						byteCode = Base64.decode(context,contentObject
								.optString("content"));

						String content;

						if (byteCode != null) {
							content = new String(byteCode).trim();
						} else {
							content = contentObject.optString(
									"content").trim();
						}
						
						String emoji = StringUtils.emojiTransform(
								context, content);

						// The first entry is shown as is. Later plain entries get the
						// appended-comment prefix, while later @ entries go through
						// getClickableSpan and are turned back into a plain string, so the "(id)"
						// is removed but no color is kept.
						if ((n != 0) ) {
							if(!isAtComment(emoji)){
								emoji=context.getResources().getString(R.string.appended_comment_text)
										+emoji;
							}else{
								emoji=getClickableSpan(emoji).toString();
							}
						}
						
						strToDisplay.append(emoji);
						
						// Entries are separated by a blank line, with no separator after the last
						// one.
						if(n< contentArray.length()-1){
							strToDisplay.append("\n\n");
						}

					}

					msg.obj = strToDisplay.toString();
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 5;
					e.printStackTrace();

				} finally {
					// Sent in finally so the spinner is dismissed on both success and failure.
					loadFinishHandler.sendMessage(msg);
				}
			}
		});
		loadThread.start();
	}
	
	private  boolean isAtComment(String str){
		return str.matches("@.*\\(\\d+\\)[\\s\\S]*");
	}
	
	private  SpannableString getClickableSpan(String str){
		SpannableString spanableInfo=null;
		
		if(!isAtComment(str)){
			
			spanableInfo=new SpannableString(str);
		}else{

	
			// Splitting on the first "(id)" leaves the "@name" part in strArr[0].
			String[] strArr=  str.split("\\(\\d+\\)");
			
			String clickableStr=strArr[0].substring(0,strArr[0].length());
			int userId = getUserId(str);
			
			String name = clickableStr.substring(1,clickableStr.length());
			
			
			String strUserId=str.substring(clickableStr.length()+1, str.indexOf(')', clickableStr.length()));
			// skip the "(id)" part that follows the name
			String s1=str.substring(clickableStr.length()+strUserId.length()+2, str.length());

			spanableInfo = new SpannableString(clickableStr+s1);
			int start =0;
			// The min keeps the span inside the text when nothing follows the id; "@bob(12)"
			// becomes "@bob" with end min(5, 4) = 4.
			int end =Math.min(0+clickableStr.length()+1, spanableInfo.length());

			spanableInfo.setSpan(new ForegroundColorSpan(
					-7820326), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			);
		}
		return spanableInfo;
	}
	private  int getUserId(String str){
		
		Pattern p = Pattern.compile("\\(\\d+\\)");  
        Matcher m = p.matcher(str);  
        ArrayList<String> strs = new ArrayList<>();  
        if (m.find()) {  
            strs.add(m.group());  
        }  
        
        String resultStr = strs.get(0).substring(1, strs.get(0).length()-1);
		assert(strs.size()>0);
		return Integer.parseInt(resultStr);
	}
	
	/**
	 * Holds this call's row views so styling and binding can refer to them.
	 */
	private class ViewHolder{
		TextView textViewMessageContent;
		TextView textViewReferenceContent;
		TextView text_view_date,text_view_name;
		ImageButton button_comment_num;
		
		View layout_list_item_message,layout_comment_num,view_cut_01,view_cut_02;
	}
	
	/**
	 * Passes four text views and four colors, paired by index; both arrays must keep the same
	 * length and order. Each view here is paired with R.color.text_color.
	 */
	private void resetTextViewColors(ViewHolder holder) {
		TextView[] changeColorTextViews = { 
				holder.text_view_name,
				holder.textViewMessageContent,
				
				holder.textViewReferenceContent,
				holder.text_view_date,

			};

			int[] oldColors = {
					context.getResources().getColor(R.color.text_color),
					context.getResources().getColor(R.color.text_color),
					context.getResources().getColor(R.color.text_color),
					context.getResources().getColor(R.color.text_color),

			};

			SystemUtils.resetTextColor(context, changeColorTextViews,
					oldColors);
	}
	
	/**
	 * The adapter's activity, used by the listeners for starting screens, inflating layouts and
	 * reading resources.
	 */
	public Activity getContext(){
		return context;
	}

	

}
