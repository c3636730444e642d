/*
 * Hosts a RongIM private chat with one user and wraps it in a title bar, a friend or non-friend
 * header and a menu of account actions. The peer's identity arrives through static fields, which
 * startInstance fills before asking RongIM to open the chat; a URI launch instead supplies a
 * targetId query parameter that onCreate resolves. onCreate connects to RongIM if needed, caches
 * the peer's user record, builds the views and registers a receiver for hello requests, view
 * refreshes and outgoing-message broadcasts. Menu actions run network work on worker threads or
 * through SecretClient callbacks, and report back through Handlers that dismiss the shared
 * waitingDialog. The static flags isRunning, isBackground and isLaunchFromPush carry state between
 * instances and other screens; onStop and onResume use isBackground to show the password screen
 * after a return from the background.
 */
package secret.app.miyou;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.MainActivity;
import secret.app.R;
import secret.app.SecretApp;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.PasswdManage;
import secret.app.model.User;
import secret.app.profile.ProfileActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Contants;
import secret.app.utils.DataUtil;
import secret.app.utils.NetUtil;
import secret.app.utils.SecretClient;
import secret.app.utils.SharePreferenceUtils;
import secret.app.utils.SimpleJSONResponseHandler;
import secret.app.utils.SystemUtils;
import secret.app.utils.ui.DialogUtils;

public class ConversationActivityForRongYun extends FragmentActivity implements OnClickListener{
	/**
	 * Values for launchType; setConverstaionView sets TYPE_CONVERSATION, and the same 101 is
	 * passed as LAUNCH_TYPE to PasswdManage in openPasswordIfNeeded.
	 */
	public static final int TYPE_REQUST = 101;
	public static final int TYPE_CONVERSATION = 100;
	/**
	 * Broadcast action carrying a sent UIMessage under the extra "message_obj"; the receiver
	 * records its id and may forward its content as a bottle reply.
	 */
	public static final String ACTION_SEND_MESSAGE = "secret.app.message.logic.p2p_send"; 
	public static int launchType = -1;
	public static final String LAUNCH_TYPE = "launch_type";
	public static final String EXTRA_FRIEND_NAME = "user_name";
	public static final String EXTRA_FRIEND_ORIGINAL_NAME = "user_name_original_name";
	public static final String EXTRA_FRIEND_ORIGINAL_LOGIN = "EXTRA_FRIEND_ORIGINAL_LOGIN";
	public static final String EXTRA_FRIEND_LOGIN = "EXTRA_FRIEND_LOGIN";
	public static final String EXTRA_FRIEND_UID = "user_id";
	public static final String EXTRA_REQUEST_DATE = "request_date";
	public static final String EXTRA_FRIEND_IDS = "extra_friend_ids";
	public static final String EXTRA_LAUNCH_FROM_NOTIFICATION = "extra_launch_from_notification";
	public static final String EXTRA_FRIEND_ID = "EXTRA_FRIEND_ID";
	public static final String ACTION_RESET_NAME = "action_my_conversation_reset_name";
	public static final String ACTION_RESET_MESSAGE = "action_my_conversation_reset_message";
	public static final int ERROR_NO_FRIEND_RELATION = 404;
	public static final int RESULT_ADD_TO_BLACKLIST_SUCCESS = 200;
	public static final int MESSAGE_ONE_PAGE = 3;
	public static final int MESSAGE_GROUPING_DELTA = 5;
	/**
	 * The peer's details are static, so a later startInstance or URI launch overwrites them for
	 * every live instance of this activity as well.
	 */
	public static String friendName;
	public static String originalName;
	public static String requestDate;
	public static String helloMessage = "";
	protected ProgressDialog waitingDialog;
	private TextView text_view_address;
	public static boolean isRunning = false;
	private TextView text_view_5;
	private TextView text_view_1,text_view_2,text_view_3,text_view_4;
	private View layout_friend,layout_not_friend;
	private View layout_title_menu, layout_title_top;
	private View button_add_to_black;
	private Button button_hello_ok;
	private Button buttonIgnore;
	private TextView text_view_hello_title;
	private TextView textViewTitle;
	private TextView text_view_hello_date;
	private TextView text_view_hello_message;
	private ImageView view_gender,image_view_button_more_title;
	
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	private RelativeLayout layoutConversation;
	private View layout_say_hello;
	/**
	 * Peer id as an int; it becomes the RongIM targetId string through friendUid+"", and resetView
	 * and changeTitleMenuVisibility compare it with 5000000.
	 */
	public static int friendUid;
	private TextView age_text;
	public static int birthday;
	public static int gender;
	private View layout_gender;
	private View layoutIgnore;
	private String newFriendName;
	/**
	 * Source kinds for the chat: only ARTICLE and COMMENT make sendInformationMessageIfNeeded post
	 * a notice, and the default NONE keeps it silent.
	 */
	public static int MESSAGE_TYPE_ARTICLE = 100;
	public static int MESSAGE_TYPE_COMMENT = 101;
	public static int MESSAGE_TYPE_NONE = 102;
	public static int messageType = MESSAGE_TYPE_NONE;
	public static String helloMessageContent;
	/**
	 * When set to 1, tapping the title bar does not open the title menu; the short startInstance
	 * overload passes 0.
	 */
	public static int type;
	/**
	 * While isPiao is true, each newly recorded outgoing message is also sent to
	 * SecretClient.reply_bottle with piaoId; onDestroy clears the flag.
	 */
	public static int piaoId;
	public static boolean isPiao;
	
	/**
	 * Same as the full overload, with rtype fixed at 0 so the title menu stays reachable.
	 */
	public static void startInstance(Context context,int launch_type,String name,
			String original_name,int uid,int birthday,int gender,String request_date,String hello_message,int msg_type,String hMsg){
		startInstance(context, launch_type, name, original_name, uid, birthday, gender, request_date, hello_message, msg_type, hMsg, 0);
	}
	/**
	 * Copies every argument into the static fields before the chat is opened, so code that reads
	 * them afterwards sees this peer. Clearing isLaunchFromPush keeps onDestroy from starting
	 * InstructionActivity for chats opened from inside the app.
	 */
	public static void startInstance(Context context,int launch_type,String name,
			String original_name,int uid,int birthday,int gender,String request_date,String hello_message,int msg_type,String hMsg,int rtype){
		messageType  = msg_type;
		helloMessageContent = hMsg;
		launchType = launch_type;
		friendName = name;
		originalName = original_name;
		friendUid = uid;
		requestDate = request_date;
		helloMessage = hello_message;
		ConversationActivityForRongYun.birthday = birthday;
		ConversationActivityForRongYun.gender = gender;
		isLaunchFromPush = false;
		type = rtype;
		// If RongIM has no instance, the statics are still updated, but no chat is started.
		if(RongIM.getInstance()!=null)
		RongIM.getInstance().startPrivateChat(context, friendUid+"", friendName, false);
	}
	
	/**
	 * Starts as true and is reset to true in onDestroy; within this class only startInstance
	 * clears it, so any other path into the activity counts as a push launch.
	 */
	public static boolean isLaunchFromPush = true;
	/**
	 * Set by onStop when no process of this package is in the foreground, and read and cleared by
	 * onResume.
	 */
	public static boolean isBackground = false;
	/**
	 * Sets up the screen in a fixed order: resolve the peer, connect RongIM, request the user
	 * record, inflate the layout, then create waitingDialog before initViews, because listeners
	 * there show it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		// URI launch: the peer is taken from the targetId query parameter, but only if SecretApp
		// has cached user info for it. A targetId that is not a number makes Integer.parseInt
		// throw here.
		if (getIntent().getData() != null) {
			String targetId = getIntent().getData().getQueryParameter("targetId");
			RongIMClient.UserInfo userInfo = SecretApp.getUserInfo(this, targetId);
			if (userInfo != null) {
				launchType = TYPE_CONVERSATION;
				friendName = userInfo.getName();
				friendUid = Integer.parseInt(targetId);
			}
		}
		
        // Connects whenever RongIM has no instance or reports a status other than CONNECTED; an
        // existing live connection is reused.
        if(RongIM.getInstance() != null){
        	if(RongIM.getInstance().getCurrentConnectionStatus()!=RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED){
		    	initRongYun();
		    }
		}else{
		    initRongYun();
		}
		
		// Fetches the peer's profile and stores the "user" object in the local cache; a response
		// without it, or any failure, is ignored.
		SecretClient.getUser(getContext(), friendUid,new SimpleJSONResponseHandler() {
			@Override
			public void success(JSONObject response) {
				if(response!=null&&response.optJSONObject("user")!=null){
					SecretClient.addUserCache(getContext(), response.optJSONObject("user"));
				}
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void networkFail() {
			}
			
			@Override
			public void logicalFail(int err) {
			}
		});
		
		// Writes the resolved peer id back onto the intent as the string extra "targetId", the
		// same string form used for RongIM calls.
		getIntent().putExtra("targetId", friendUid+"");
		setContentView(R.layout.activity_conversation_for_rong);
		
		mSharedPreferences = getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		
		// Opening a conversation resets the stored feed notification count to 0.
		editor.putInt("tag_feed_notification_num", 0);
		editor.commit();
		
		initWaitingDialog();
		
		initViews();
		
		// The receiver is registered here and unregistered in onDestroy.
		// "action_reset_friend_list_main_activity" is in the filter, but onReceive has no branch
		// for it, so that action does nothing here.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_reset_friend_list_main_activity");
		filter.addAction("action_friend_request");
		filter.addAction("action_system_message_reset_data");
		filter.addAction(ACTION_SEND_MESSAGE);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Dispatches on the intent action; each branch runs on the main thread, because the receiver
	 * is registered without a Handler.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Hello request: only acted on when extra_friend_id matches the open peer. It builds a
			// body with fid, the message text and an empty reference, then posts it on a worker
			// thread.
			if(intent.getAction().equals("action_friend_request")){
				final String content = intent.getStringExtra("extra_content");
				int uid = intent.getIntExtra("extra_friend_id", 0);
				if(uid==friendUid){
				final JSONObject object = new JSONObject();
				try {
					object.put("fid", friendUid);
					object.put("message", content);
					object.put("reference", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				waitingDialog.show();
				
				// The local limit is decreased before the request is sent, so it drops whether or
				// not the hello succeeds.
				SecretApp.decreaseLimit(context);
				// Created inside onReceive on the main thread, so handleMessage dismisses the
				// dialog and shows the toast on the UI thread; what==1 means success and 5 means
				// failure.
				final Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						waitingDialog.dismiss();
						if(msg.what==1){
							Toast.makeText(getContext(), getContext().getString(R.string.say_hello_successful), 0).show();
						}else{
							Toast.makeText(getContext(), getContext().getString(R.string.say_hello_fail), 0).show();
						}
					}
				};
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Message msg = new Message();
						try {
							// Success needs the raw text to contain "err" and the parsed err to
							// equal 0. A null or malformed result makes the JSONObject constructor
							// throw, which lands in the catch and reports failure.
							final String result = NetUtil.doRequest(getContext(), Contants.BASE_URL_ARR, "message/api/send_hello", "POST", object.toString());
							final JSONObject object = new JSONObject(result);
							if (result != null && result.contains("err")
									&&  object.optInt("err")== 0) {
								msg.what = 1;
								handler.sendMessage(msg);

							}else{
								msg.what = 5;
								handler.sendMessage(msg);
							}
							
							// An optional server "alert" is shown on the UI thread, using "alert"
							// for Chinese locales and "alert_en" otherwise.
							if(object.optString("alert").length()>0){
								getContext().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(SystemUtils.isChineseLanguage(getContext())){
											Toast.makeText(getContext(), object.optString("alert"), Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(getContext(), object.optString("alert_en"), Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						} catch (Exception ex) {
							msg.what = 5;
							handler.sendMessage(msg);
							ex.printStackTrace();
						}
					}
				}).start();
				}
			}else if(intent.getAction().equals("action_system_message_reset_data")){
				resetView();
			}
			else if(intent.getAction().equals(ACTION_SEND_MESSAGE)){
				// Outgoing message: the condition reduces to "message is non-null and its id is
				// not yet recorded". The id is recorded before any other work, so a repeated
				// broadcast of the same message is skipped.
				UIMessage message = intent.getParcelableExtra("message_obj");
				if(!(getContext()!=null&&message!=null&&DataUtil.hasSentRongMessage(getContext(), message.getMessageId()))&&message!=null){
					DataUtil.sendRongMessage(getContext(), message.getMessageId());
					
					String messageContent = "";
					// Summarises the content: text messages give their text, voice and image give
					// fixed words, and any other type leaves an empty string.
					if(message.getContent() instanceof VoiceMessage){
						VoiceMessage voiceMessage = (VoiceMessage)message.getContent();
						messageContent = "voice";
					}
					
					if(message.getContent() instanceof TextMessage){
						TextMessage textMessage = (TextMessage)message.getContent();
						messageContent = textMessage.getContent();
					}

					if(message.getContent() instanceof ImageMessage){
						ImageMessage imageMessage = (ImageMessage)message.getContent();
						messageContent = "image";
					}
					
					// The first recorded outgoing message in this instance may post the source
					// notice; later ones do nothing, because hasSent is already set.
					sendInformationMessageIfNeeded();

					// The reply result is only logged; failures are ignored.
					if(isPiao){
						SecretClient.reply_bottle(getContext(), piaoId, messageContent, new SimpleJSONResponseHandler() {
							@Override
							public void success(JSONObject response) {
								Log.d("eee", response.toString());
							}
							@Override
							public void onFinish() {
							}
							@Override
							public void networkFail() {
							}
							@Override
							public void logicalFail(int err) {
							}
						});
					}
				}
			}
		}
	};
	
	/**
	 * Per-instance guard, so the source notice is attempted at most once for each activity
	 * instance.
	 */
	boolean hasSent = false;

	/**
	 * hasSent is set before the type and null checks, so a chat with MESSAGE_TYPE_NONE or null
	 * content never retries. Content longer than 30 characters is cut and given "...": 45
	 * characters become the first 30 plus "...", 33 in all. The static helloMessageContent itself
	 * is replaced. The notice text combines friendName with the snippet, and the send callbacks
	 * ignore every outcome.
	 */
	private void sendInformationMessageIfNeeded(){
		if(!hasSent){
			hasSent = true;
			if(messageType==MESSAGE_TYPE_ARTICLE||messageType==MESSAGE_TYPE_COMMENT){
				if(helloMessageContent!=null){
					if(helloMessageContent.length()>30){
						helloMessageContent = helloMessageContent.substring(0,30)+"...";
					}
					String messageContent = "";
					if(messageType==MESSAGE_TYPE_ARTICLE){
						messageContent = "私信来源自"+friendName+"的秘密："+helloMessageContent;
					}else if(messageType==MESSAGE_TYPE_COMMENT){
						messageContent = "私信来源自"+friendName+"的回复："+helloMessageContent;
					}
					
					Log.d("message_content", messageContent);

					InformationNotificationMessage message = InformationNotificationMessage.obtain(messageContent);
					RongIM.getInstance().sendMessage(RongIMClient.ConversationType.PRIVATE, friendUid+"", message, new RongIMClient.SendMessageCallback() {
						@Override
						public void onError(int messageId, RongIMClient.SendMessageCallback.ErrorCode errorCode) {
						}
						@Override
						public void onSuccess(int messageId) {
						}
						@Override
						public void onProgress(int messageId, int percent) {
						}
					});
				}
			}
		}
	}
	
	/**
	 * Resets the static flags so the next instance starts clean. A push-launched chat whose main
	 * app is not running starts InstructionActivity on close. The receiver is unregistered last.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isBackground = false;
		isPiao = false;
		isRunning = false;
		if(isLaunchFromPush&&!MainActivity.isAppRunning){
			Intent intent = new Intent(getContext(),InstructionActivity.class);
			startActivity(intent);
		}
		
		isLaunchFromPush = true;
		unregisterReceiver(receiver);
	}
	
	/**
	 * Closes the title menu, then asks for a remark name, with the original name as hint. More
	 * than 10 characters is rejected with a toast, and an empty entry falls back to originalName.
	 * The rename GET runs on a worker thread, and newFriendName stays in a field for
	 * renameFinishHandler to read.
	 */
	public void onClickRemark(View v){
		changeTitleMenuVisibility();
		View layoutRemark = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
		final EditText editTextRename = (EditText)layoutRemark.findViewById(R.id.edit_text_rename);
		editTextRename.setHint(originalName);
		
		new AlertDialog.Builder(this)
		.setView(layoutRemark)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(editTextRename.getText().toString().length()>10){
					showShortToast(getString(R.string.nick_name_too_long));
				}else{
					if(editTextRename.getText().toString().length()==0){
						newFriendName = originalName;
					}else{
						newFriendName = editTextRename.getText().toString();
					}
					
					waitingDialog.show();
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = new Message();
							try {
								final String result = NetUtil.get(getContext(), Contants.BASE_URL_ARR, Contants.getRenameFriendUrl(ConversationActivityForRongYun.friendUid, newFriendName,SecretApp.getUserId(getContext())));
								final JSONObject object = new JSONObject(result);
								
								// Success is the string "error" equal to "0"; the finally block
								// makes sure a message reaches the handler on every path, so the
								// non-cancelable dialog is dismissed.
								if(object.optString("error").equals("0")){
									msg.what = 1;
								}else{
									msg.what = 5;
								}
							} catch (Exception ex) {
								msg.what = 5;
								ex.printStackTrace();
							}finally{
								renameFinishHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		}).setNegativeButton(R.string.cancel_back, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}
	
	/**
	 * On success it updates the title, tells the friend list to reload, and broadcasts
	 * ACTION_RESET_NAME with the new name under "user_name"; otherwise it shows a retry toast.
	 */
	Handler renameFinishHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waitingDialog.dismiss();
			if(msg.what==1){
				textViewTitle.setText(newFriendName);
				
				Intent intent = new Intent("action_reset_friend_list_main_activity");
				sendBroadcast(intent);
				
				intent = new Intent(ACTION_RESET_NAME);
				intent.putExtra("user_name",newFriendName);
				sendBroadcast(intent);
			}else{
				Toast.makeText(getContext(), "修改备注失败，请重试", 0).show();
			}
		}
	};
    
	/**
	 * Result of the delete-friend request: on success it toasts, asks the friend list to reload,
	 * finishes, then drops cached system messages for this peer.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waitingDialog.dismiss();
			if(msg.what==1){
				Toast.makeText(ConversationActivityForRongYun.this,R.string.successfully_delete_friend,0).show();
				Intent intent = new Intent("action_reset_friend_list_main_activity");
				sendBroadcast(intent);
				
				finish();
				removeUnusedSystemMessage();
			}else{
				Toast.makeText(ConversationActivityForRongYun.this,R.string.delete_friend_failed,0).show();
			}
		}
	};
	
	/**
	 * Rewrites the "system_message_cache" JSON array without entries whose fid is the current
	 * peer. For example, fids [7, 12, 7] with friendUid 7 leave [12]. It then broadcasts the
	 * "_only" reset action, which this activity's receiver does not handle.
	 */
	private void removeUnusedSystemMessage(){
		try {
			JSONArray array = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
			JSONArray resultArray = new JSONArray();
			for(int n = 0;n<array.length();n++){
				if(array.optJSONObject(n).optInt("fid")!=friendUid){
					resultArray.put(array.optJSONObject(n));
				}
			}
			
			editor.putString("system_message_cache", resultArray.toString());
			editor.commit();
			
			Intent intent = new Intent("action_system_message_reset_data_only");
			sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a custom confirmation, recoloured for day mode when night mode is off. OK starts the
	 * delete GET on a worker thread and dismisses the confirmation at once, while the result
	 * arrives later through handler.
	 */
	public void onClickDeleteFriend(View v){
		String strConfirm = getString(R.string.delete_friend_alert, friendName);
		View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_remove_friend_confirm, null);
		TextView text_view_text = (TextView)rootView.findViewById(R.id.text_view_text);
		View button_ok = rootView.findViewById(R.id.layout_ok);
		View button_cancel = rootView.findViewById(R.id.layout_cancel);
		
		
		View layout_dialog_root = rootView.findViewById(R.id.layout_dialog_root);
		TextView text_view1 = (TextView)rootView.findViewById(R.id.text_view1);
		TextView text_view2 = (TextView)rootView.findViewById(R.id.text_view2);
		TextView text_view3 = (TextView)rootView.findViewById(R.id.text_view_text);
		
		View seperator1 = rootView.findViewById(R.id.seperator1);
		View seperator2 = rootView.findViewById(R.id.seperator2);
		
		if(!ThemeSettingActivity.isNightMode(getContext())){
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			
			seperator1.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(getContext().getResources().getColor(R.color.seperator_day));
		}
		
		text_view_text.setText(strConfirm);
		final Dialog dialog = showDialog(rootView);
		
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				waitingDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							final String result = NetUtil.get(ConversationActivityForRongYun.this, Contants.BASE_URL_ARR, Contants.getDeleteFriendUrl(SecretApp.getUserId(getContext()),friendUid));
							final JSONObject object = new JSONObject(result);
							if(object.optString("error").equals("0")){
								msg.what = 1;
							}else{
								msg.what = 5;
							}
						} catch (Exception ex) {
							msg.what = 5;
							ex.printStackTrace();
						}finally{
							handler.sendMessage(msg);
						}
					}
				}).start();
				dialog.dismiss();
			}
		});
		
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * After confirmation, clears the local RongIM history of this private conversation; nothing is
	 * sent to the app server.
	 */
	public void onClickClearHistory(View v){
		changeTitleMenuVisibility();
		
		String strConfirmClearRecord = "确定要清空与该用户的聊天记录吗？";
			
		DialogUtils.showAlertDialog(this,
				strConfirmClearRecord, new OnClickListener() {
					@Override
					public void onClick(View v) {
						RongIM.getInstance().clearMessages(ConversationActivityForRongYun.this, RongIMClient.ConversationType.PRIVATE, friendUid+"");
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}
	
	/**
	 * Blacklists from the title menu. On success it reloads the friend list, clears the local chat
	 * history and finishes; waitingDialog is dismissed in onFinish.
	 */
	public void onClickBlackList(View v){
		changeTitleMenuVisibility();

		DialogUtils.showAlertDialog(getContext(),
				getString(R.string.add_to_black_list_hint), new OnClickListener() {
					@Override
					public void onClick(View v) {
						SecretClient.addToBlackList(getContext(), friendUid, new SimpleJSONResponseHandler() {
							@Override
							public void success(JSONObject response) {
								Toast.makeText(getContext(), getContext().getString(R.string.add_to_blacklist_successfully), 0).show();
								
								Intent intent = new Intent("action_reset_friend_list_main_activity");
								sendBroadcast(intent);
								
								RongIM.getInstance().clearMessages(getContext(), RongIMClient.ConversationType.PRIVATE, friendUid+"");
								
								finish();
							}

							@Override
							public void onFinish() {
								waitingDialog.dismiss();
							}

							@Override
							public void networkFail() {
							}

							@Override
							public void logicalFail(int err) {
							}
						});
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}
	

	/**
	 * Reports the peer with source "conversation"; network and logical failures show the same
	 * failure toast, and onFinish always dismisses the spinner.
	 */
	public void onClickReport(View v){
		changeTitleMenuVisibility();
		DialogUtils.showAlertDialog(getContext(),
				getString(R.string.report_user_alert), new OnClickListener() {
					@Override
					public void onClick(View v) {
						waitingDialog.show();
						SecretClient.reportUser(getContext(), friendUid, "conversation", new SimpleJSONResponseHandler() {
							
							@Override
							public void success(JSONObject response) {
								Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void onFinish() {
								waitingDialog.dismiss();
							}
							
							@Override
							public void networkFail() {
								Toast.makeText(getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void logicalFail(int err) {
								Toast.makeText(getApplicationContext(), "举报失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}
	
	/**
	 * Both the header button and onClickAddFriend go through here to FriendRequestActivity for the
	 * current peer.
	 */
	private void sendContactRequestMessage(){
		FriendRequestActivity.startInstance(this, friendUid);
	}
	
	/**
	 * Turns the menu arrow from 0 to 180 degrees around its centre over 300 ms; fillAfter keeps it
	 * turned once the animation ends. rotateToTop is the reverse.
	 */
	private void rotateToDown(){
		RotateAnimation rotateAnimation = new RotateAnimation(0,180,Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setFillAfter(true);
		image_view_button_more_title.startAnimation(rotateAnimation);
	}
	
	private void rotateToTop(){
		RotateAnimation rotateAnimation = new RotateAnimation(180,0,Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(0);
		image_view_button_more_title.startAnimation(rotateAnimation);
	}
	
	/**
	 * Returns the activity itself, so anonymous listeners and threads can reach an Activity
	 * without the qualified this.
	 */
	public Activity getContext(){
		return this;
	}
	
	/**
	 * The spinner cannot be cancelled by the user, so every result path that follows show() has to
	 * dismiss it.
	 */
	private void initWaitingDialog(){
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(getString(R.string.please_wait));
		waitingDialog.setCancelable(false);
	}
	
	/**
	 * Binds the views, wires the listeners and applies theme colours, then calls resetView to
	 * settle which header controls are visible.
	 */
	private void initViews(){
		text_view_address = (TextView)findViewById(R.id.text_view_address);
		// The location line joins province and city with a space: "A" and "B" give "A B", and city
		// alone gives " B". With neither value, the view becomes INVISIBLE, which keeps its space
		// in the layout.
		SecretClient.get_user_lbs(getContext(), friendUid, new SimpleJSONResponseHandler(){
            @Override
            public void success(JSONObject response) {
            	Log.d("user_lbs",response.toString());
            	String province = response.optString("province");
            	String city = response.optString("city");
            	StringBuilder stringBuilder = new StringBuilder();
            	if(province.length()>0){
            		stringBuilder.append(province);
            	}
            	if(city.length()>0){
            		stringBuilder.append(" "+city);
            	}
            	if(stringBuilder.toString().length()>0){
            		text_view_address.setVisibility(View.VISIBLE);
            		text_view_address.setText(stringBuilder.toString());
            	}else{
            		text_view_address.setVisibility(View.INVISIBLE);
            	}
            }
            
            @Override
            public void onFinish() {
            }
            
            @Override
            public void networkFail() {
            }
            
            @Override
            public void logicalFail(int err) {
            	Log.d("user_lbs","fail");
            }
		});
		
		text_view_1 = (TextView)findViewById(R.id.text_view_1);
		text_view_2 = (TextView)findViewById(R.id.text_view_2);
		text_view_3 = (TextView)findViewById(R.id.text_view_3);
		text_view_4 = (TextView)findViewById(R.id.text_view_4);
		text_view_5 = (TextView)findViewById(R.id.text_view_5);
		
		layout_friend = findViewById(R.id.layout_friend);
		layout_not_friend = findViewById(R.id.layout_not_friend);
		// First pass at the friend header; resetView at the end of initViews computes it again.
		if(SecretApp.isFriend(getContext(), friendUid)){
			layout_friend.setVisibility(View.VISIBLE);
			layout_not_friend.setVisibility(View.GONE);
		}else{
			layout_friend.setVisibility(View.GONE);
			layout_not_friend.setVisibility(View.VISIBLE);
		}
		
		image_view_button_more_title = (ImageView)findViewById(R.id.image_view_button_more_title);
		layout_title_menu = findViewById(R.id.layout_title_menu);
		layout_title_menu.setVisibility(View.GONE);
		layout_title_top = findViewById(R.id.layout_title_top);
		// Tapping the title bar toggles the menu, unless type is 1.
		layout_title_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(type!=1){
					changeTitleMenuVisibility();
				}
			}
		});
		layout_title_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeTitleMenuVisibility();
			}
		});
		
		layout_gender = findViewById(R.id.Layout_gender);
		view_gender = (ImageView)findViewById(R.id.view_gender);
		age_text = (TextView)findViewById(R.id.age_text);
		
		button_add_to_black = findViewById(R.id.button_add_to_black);
		
		Button buttonBack = (Button)findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		layout_say_hello = findViewById(R.id.layout_say_hello);
		
		View layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The header action opens the profile for friends and sends a friend request for everyone
		// else.
		layoutIgnore = findViewById(R.id.layout_ignore);
		layoutIgnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SecretApp.isFriend(getContext(), friendUid)){
					Intent intent = ProfileActivity.getIntent(getContext(), friendUid, friendName, "", 0, 0, "");
					startActivity(intent);
				}else{
					sendContactRequestMessage();
				}
			}
		});
		
		textViewTitle = (TextView)findViewById(R.id.text_view_title);
		buttonIgnore = (Button)findViewById(R.id.button_ignore);
		textViewTitle.setText(friendName);
		
		text_view_hello_title = (TextView)findViewById(R.id.text_view_hello_title);
		text_view_hello_date = (TextView)findViewById(R.id.text_view_hello_date);
		text_view_hello_message = (TextView)findViewById(R.id.text_view_hello_message);
		button_hello_ok = (Button)findViewById(R.id.button_hello_ok);
		layoutConversation = (RelativeLayout)findViewById(R.id.layout_conversation);
		
		// On success it returns RESULT_ADD_TO_BLACKLIST_SUCCESS with the peer uid under
		// EXTRA_FRIEND_UID to the activity that started this one, then finishes.
		button_add_to_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				waitingDialog.show();
				SecretClient.addToBlackList(getContext(), friendUid, new SimpleJSONResponseHandler() {
					@Override
					public void success(JSONObject response) {
						Toast.makeText(getContext(), getContext().getString(R.string.add_to_blacklist_successfully), 0).show();
						
						Intent intent = new Intent();
						intent.putExtra(EXTRA_FRIEND_UID, friendUid);
						setResult(RESULT_ADD_TO_BLACKLIST_SUCCESS, intent);
						finish();
					}
					
					@Override
					public void onFinish() {
						waitingDialog.dismiss();
					}
					
					@Override
					public void networkFail() {
					}
					
					@Override
					public void logicalFail(int err) {
					}
				});
			}
		});
		
		// The conversation layout is shown and the say-hello panel hidden regardless of
		// launchType; setConverstaionView repeats this and also places the header button.
		layoutConversation.setVisibility(View.VISIBLE);
		setConverstaionView();
		layout_say_hello.setVisibility(View.GONE);
		
		View layout_top = findViewById(R.id.layout_top);
		View button_back = findViewById(R.id.button_back);
		// Day-mode resources replace the layout's defaults only when night mode is off.
		if(!isNightMode()){
			layout_top.setBackgroundResource(R.drawable.head_background_day);
			textViewTitle.setTextColor(getContext().getResources().getColor(R.color.text_color_title_day));
			button_back.setBackgroundResource(R.drawable.back_day);
			text_view_hello_message.setTextColor(getResources().getColor(R.color.text_color_day));
			text_view_hello_date.setTextColor(getResources().getColor(R.color.text_color_day));
			text_view_hello_message.setTextColor(getResources().getColor(R.color.text_color_day));
			button_hello_ok.setBackgroundResource(R.drawable.nickname_bg_day);
			button_hello_ok.setTextColor(getResources().getColor(R.color.text_color_title_day));
			text_view_hello_title.setTextColor(getResources().getColor(R.color.text_color_title_day));
		}
		
		// Age and gender come from the static birthday and gender set by startInstance.
		DataUtil.resetGenderView(getContext(), birthday, gender, layout_gender, view_gender, age_text);
		resetView();
	}
	
	/**
	 * For other users, the friend state picks the header layout and the button drawable, but the
	 * last two statements make the menu arrow and the header action visible in both branches.
	 */
	private void resetView(){
		// 5000000 is the system account, which has no profile or title menu
		if(friendUid==5000000){
			layout_friend.setVisibility(View.GONE);
			layout_not_friend.setVisibility(View.GONE);
			layoutIgnore.setVisibility(View.GONE);
			image_view_button_more_title.setVisibility(View.GONE);
			buttonIgnore.setVisibility(View.GONE);
		}else{
			if(SecretApp.isFriend(getContext(), friendUid)){
				layout_friend.setVisibility(View.VISIBLE);
				layout_not_friend.setVisibility(View.GONE);
				layoutIgnore.setVisibility(View.GONE);
				image_view_button_more_title.setVisibility(View.VISIBLE);
				if(ThemeSettingActivity.isNightMode(getContext())){
					buttonIgnore.setBackgroundResource(R.drawable.icon_profile_night);
				}else{
					buttonIgnore.setBackgroundResource(R.drawable.icon_profile_day);
				}
			}else{
				layout_friend.setVisibility(View.GONE);
				layout_not_friend.setVisibility(View.VISIBLE);
				layoutIgnore.setVisibility(View.VISIBLE);
				image_view_button_more_title.setVisibility(View.GONE);
				if(ThemeSettingActivity.isNightMode(getContext())){
					buttonIgnore.setBackgroundResource(R.drawable.add_friend_night);
				}else{
					buttonIgnore.setBackgroundResource(R.drawable.add_friend_day);
				}
			}
			image_view_button_more_title.setVisibility(View.VISIBLE);
			layoutIgnore.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Opens or closes the title menu and turns the arrow to match; nothing happens for the system
	 * account.
	 */
	private void changeTitleMenuVisibility(){
		if(friendUid!=5000000){
			if(layout_title_menu.getVisibility()==View.GONE){
				rotateToDown();
				layout_title_menu.setVisibility(View.VISIBLE);
			}else{
				rotateToTop();
				layout_title_menu.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Asks for the password only when onStop found the app in the background, then clears the flag
	 * so ordinary resumes pass straight through.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(isBackground){
			openPasswordIfNeeded();
		}
		isBackground = false;
	}
	
	/**
	 * Marks a background transition only when no process of this package is in the foreground, so
	 * switching to another screen of the app does not count.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			isBackground = true;
		}
	}
	
	/**
	 * Scans the running processes for one whose name equals this package and whose importance is
	 * IMPORTANCE_FOREGROUND; a null list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);    
        String packageName = getApplicationContext().getPackageName();     
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager    
                .getRunningAppProcesses();    
        if (appProcesses == null)    
            return false;    
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {    
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)    
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {    
                return true;    
            }    
        }    
        return false;    
    } 
	
	/**
	 * Launches PasswdManage, with a fade transition, only when the stored check flag equals
	 * "check" and a saved password is non-empty.
	 */
	private void openPasswordIfNeeded(){
		String check_passwd=SharePreferenceUtils.getSharePreferencesValue(
				getContext(), "CHECK_PASS_TAG", "CHECK_PASS");
		String passwd_sav=SharePreferenceUtils.getSharePreferencesValue(
		getContext(), "USER_PASS_TAG", "USER_PASS");
		if(check_passwd.equals("check")&&!passwd_sav
	    		.equals("")){
				Intent PasswdMan_i = new Intent(getContext(), PasswdManage.class);
				PasswdMan_i.putExtra(LAUNCH_TYPE, 101);
				startActivity(PasswdMan_i);
				overridePendingTransition(R.anim.fade, R.anim.hold);  
			}
	}

	/**
	 * Clicks are handled by the per-view listeners and the public onClick* methods, so this
	 * implementation does nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
	public boolean isNightMode(){
		return ThemeSettingActivity.isNightMode(getContext());
	}
	
	/**
	 * Forces TYPE_CONVERSATION and resizes the header button to a 30-unit square, vertically
	 * centred and right-aligned with a 10-unit right margin; the units pass through
	 * SystemUtils.getPixels.
	 */
	private void setConverstaionView(){
		launchType = TYPE_CONVERSATION;
		layoutConversation.setVisibility(View.VISIBLE);
		layout_say_hello.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SystemUtils.getPixels(getResources(), 30), SystemUtils.getPixels(getResources(), 30));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		layoutParams.rightMargin = SystemUtils.getPixels(getResources(), 10);
		buttonIgnore.setLayoutParams(layoutParams);
	}
	
	/**
	 * Same filtering as removeUnusedSystemMessage, but for the given id, and it broadcasts
	 * "action_system_message_reset_data", which this activity's own receiver handles by calling
	 * resetView.
	 */
	private void removeSystemMessage(int friendId){
		
		try {
			JSONArray array = new JSONArray(mSharedPreferences.getString("system_message_cache", "[]"));
			JSONArray resultArray = new JSONArray();
			for(int n = 0;n<array.length();n++){
				if(array.optJSONObject(n).optInt("fid")!=friendId){
					resultArray.put(array.optJSONObject(n));
				}
			}
			
			editor.putString("system_message_cache", resultArray.toString());
			editor.commit();
			
			Intent intent = new Intent("action_system_message_reset_data");
			sendBroadcast(intent);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void onClickAddFriend(View v){
		sendContactRequestMessage();
	}
	
	/**
	 * On success it removes the peer's cached system messages, reloads the friend list and
	 * switches to the conversation layout; any other value shows the add-friend failure toast.
	 */
	Handler handlerConfirmFriendRequest = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			waitingDialog.dismiss();
			super.handleMessage(msg);
			if(msg.what==1){
				removeSystemMessage(friendUid);
				
				Intent intent = new Intent("action_reset_friend_list_main_activity");
				sendBroadcast(intent);					
				setConverstaionView();
			}else{
				Toast.makeText(getContext(), R.string.hint_add_friend_fail, 0).show();
			}
		}
	};
	
	/**
	 * Connects with the stored token. An error clears Contants.isLoginedRongYun and, for
	 * TOKEN_INCORRECT only, shows a long toast on the UI thread. Success sets the flag, registers
	 * a listener that broadcasts a data reset for each received message, and installs the user
	 * info provider.
	 */
	private void initRongYun(){
		String rongToken = Contants.getRongYunToken(this);
		try {
			RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
					Contants.isLoginedRongYun = false;
					Log.d("rongyun", "login fail: "+errorCode);
					if(errorCode==RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.err_rong, 1).show();
							}
						});
					}
				}
				@Override
				public void onSuccess(String userId) {
					Contants.isLoginedRongYun = true;
					Log.d("rongyun", "login success");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RongIM.getInstance().setReceiveMessageListener(new RongIM.OnReceiveMessageListener() {
		  	        			@Override
		  	        			public void onReceived(RongIMClient.Message message, int left) {
		  	        				Intent intent = new Intent("action_system_message_reset_data_only");
									sendBroadcast(intent);
		  	        			}
		  	        		});
						}
					});
					
					// For this user's own id, it returns the login and avatar. Any other id is
					// looked up by uid in the friend list, and null is returned when it is absent.
					// An id that is not a number makes parseInt throw.
					RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider(){
    		        	   @Override
    		        	   public RongIMClient.UserInfo getUserInfo(String userId) {
    		        		   List<User> data = FriendListActivity.getFriendListData(getApplicationContext());
    		        		   
    		        		   if(Integer.parseInt(userId)!=SecretApp.getUserId(getApplicationContext())){
    		        			   for(int n = 0;n<data.size();n++){
		            		    	   User user = data.get(n);
		            		    	   if(user.uid==Integer.parseInt(userId)){
		            		    		   return new RongIMClient.UserInfo(userId, user.name, user.avatar);
		            		    	   }
		            		       }
    		        		   }else{
    		        			   return new RongIMClient.UserInfo(userId, SecretApp.getLogin(getApplicationContext()), SecretApp.getAvatar(getApplicationContext()));
    		        		   }
    		        		   
    		        		   return null;
    		        	   }
    		            }, false);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取聊天历史记录缓存
	 * 
	 * @return 保存聊天历史记录缓存的字符串Key
	 */
	public static final String getMessageCache(Context context) {
		// The key is per user when one is logged in: user id 42 gives
		// "my_conversation_message_cache_42", and without a user the shared key without a suffix
		// is used.
		return (SecretApp.hasUser(context)) ? "my_conversation_message_cache_"
				+ SecretApp.getUserId(context)
				: "my_conversation_message_cache";
	}
	
	/**
	 * Short toast helper, used for the remark-length check in onClickRemark.
	 */
	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a dialog with the app's dialog style, closable by touching outside it, and returns it
	 * already shown so the caller can attach listeners and dismiss it later.
	 */
	protected Dialog showDialog(View rootView) {
		Dialog dialog = new Dialog(getContext(), R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(rootView);
		dialog.show();

		return dialog;
	}

}
