package secret.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import secret.app.base.DefaultActivity;
import secret.app.model.Article;
import secret.app.utils.Base64;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.StringUtils;
import secret.app.utils.SystemUtils;

@SuppressLint("HandlerLeak")
public class SpecificArticleActivity extends DefaultActivity implements View.OnClickListener {


	private RelativeLayout layout_has_delete;
	private TextView text_has_delete;
	private TextView empty_hint;
	private Activity context;
	private ProgressDialog waitingDialog;
	private ImageView image_view_fold;
	private TextView text_view_all_reply;
	private View layout_all_reply;

	private View return_back;
	private ImageButton action_next;
	TextView title_view;
	private RelativeLayout loadmore;
	private ProgressBar loadmore_progressbar;
	private LinearLayout loading;
	private TextView text_view_load_more;
	private View seperator_bottom1;
	private RelativeLayout emptyHintLayout;

	private View image_view_address;

	private int oldCommentNum;
	private TextView text_view_position;
	private TextView text_view_content;

	private View bg2;

	Button image_button_reply;

	Button image_button_share;

	Button image_button_collect;
	LayoutInflater layoutInflater;
	View bottom_view1;
	View bottom_view2;
	private View seperator_top;
	private View seperator_bottom;
	private View seperator_article_bottom;

	TextView age_text ;


	public int gender = 0;
	public int birthday = 0;
	private ProgressBar loadingProgressBar;
	View layout_buton_bottom;
	private ImageView image_view_location;
	TextView text_view_address;
	private CommentAdapter commentAdapter;
	TextView text_view_loading;
	ImageView image_view_bottom_seperator;
	TextView text_view_post_time;
	private int currentIndex;
	public boolean selfCommentOnly;
	private int is_commented;
	public int at_status;

	public int left_permission;
	public int deleted;
	boolean isForbidComment;
	View layout_load_failed;
	public static JSONObject secretArticleAndCommentsJSONData;
	@Override
	public void onNightModeChanged() {
		super.onNightModeChanged();
		// The header is reset before the list is notified, so both pick up the new mode in the
		// same pass.
		resetHeaderData();	
		commentAdapter.notifyDataSetChanged();
	}

	class ScrollListener implements AbsListView.OnScrollListener {
		public ScrollListener() {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	@Override
	public String getTag() {
		return "CommentActivity";
	}
	private boolean isAtComment(String str) {

		// The text must start with '@' and hold a "(digits)" group later on the same line; [\s\S]*
		// lets any text, newlines included, follow it. "hi @bob(42)" does not match.
		return str.matches("@.*\\(\\d*\\)[\\s\\S]*");
	}
	public static String getURLForCommentForUser(int articleId, int userId){
		// Article 7 and user 42 give "comment/new_comment/7/user/42".
		return "comment/new_comment/"+articleId+"/user/"+userId;
	}
	public static int  getUserId(String str){
		Pattern p = Pattern.compile("\\(\\d*\\)");
		Matcher m = p.matcher(str);
		ArrayList <String>strs = new ArrayList <String>();
		int parseInt = 0;
		if(m.find()){
		strs.add(m.group());
		String resultStr = strs.get(0).substring(1, strs.get(0).length()-1);
		assert strs.size()>0;
		parseInt = Integer.parseInt(resultStr);
		}
		return parseInt;
	}
	private SpannableString getClickableSpan(String str) {
		SpannableString spanableInfo ;
		if(isAtComment(str)){
			// This split needs a non-zero first digit, while isAtComment also accepts empty or
			// zero-led ids, so the two patterns do not always agree.
			String[] strArr = str.split("\\([1-9]\\d*\\)");
			String clickableStr = strArr[0].substring(0,strArr[0].length());
			int userId =  getUserId(str);
			String userName = clickableStr.substring(1,clickableStr.length());
			String strUserId = userId+"";
			// The rest begins after the name, the id digits and the two parentheses, so for
			// "@bob(42)hi" this is 4 + 2 + 2 = 8, giving "hi".
			String s1 = str.substring(clickableStr.length()+strUserId.length()+2, str.length());
			View.OnClickListener l = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showLoadAtCommentDialogAndGetInformationFromServer(userId, userName);	
				}
			};

			spanableInfo = new SpannableString(clickableStr+s1);
			spanableInfo.setSpan(new Clickable(l), 0, clickableStr.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo.setSpan(new  ForegroundColorSpan(0xff88abda), 0, clickableStr.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的前景颜色 
		}else{
			spanableInfo = new SpannableString(str);
		}
		return spanableInfo;
	}
	private void showLoadAtCommentDialogAndGetInformationFromServer(final int userId,final String userName) {
		waitingDialog.show();
		// The handler is created here, so its callbacks run on the thread that calls this method,
		// not on the loader thread.
		final Handler loadFinishHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				waitingDialog.dismiss();
				// Only what == 1 opens the dialog. Any failure (what == 5) just closes the waiting
				// dialog.
				switch (msg.what) {
				case 1:
					AlertDialog.Builder builder = new AlertDialog.Builder(SpecificArticleActivity.this);
					View dialogView = layoutInflater.inflate(R.layout.at_dialog,null);
					builder.setView(dialogView);
					final AlertDialog dialog = builder.show();
					TextView textViewName = (TextView) dialogView.findViewById(R.id.text_view_name);
					TextView textViewContent = (TextView) dialogView.findViewById(R.id.text_view_content);
					Button buttonOk = (Button) dialogView.findViewById(R.id.button_ok);
					textViewName.setText(userName + " " + getString(R.string.said));
					textViewContent.setText((String)msg.obj);
					buttonOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					break;
				}

				super.handleMessage(msg);
			}
		};
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					String articleData = NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, getURLForCommentForUser(SecretApp.currentSecret.id, userId));
					JSONObject object = new JSONObject(
							articleData);
					JSONArray contentArray = object.optJSONArray("list");
					assert(contentArray.length() > 0);
					StringBuilder strToDisplay = new StringBuilder();
					for(int n=0; n<contentArray.length(); ++n){
						JSONObject contentObject = contentArray.getJSONObject(n);
						// When decoding gives null, the raw content string is used instead.
						byte[] byteCode = Base64.decode(getContext(),(contentObject.optString("content")));
						String content;
						if(byteCode != null){
							content = new String(byteCode);
						}else{
							content = contentObject.optString("content");
						}
						String emoji = StringUtils.emojiTransform(
								SpecificArticleActivity.this, content);
						// The first entry is the original comment and is shown unchanged. Later
						// entries get the appended-comment prefix, unless they are at-comments.
						if(n != 0 ) { //不是原文，给追加评论加前缀
							if(!isAtComment(emoji)){
								emoji = getResources().getString(
										R.string.appended_comment_text)
										+ emoji;
							}else{
								// Calling toString() drops the span, so the dialog shows the
								// at-comment as plain text with the "(id)" removed.
								emoji = getClickableSpan(emoji).toString();
							}
						}
						strToDisplay.append(emoji);
						// Entries are separated by one blank line, with nothing after the last
						// entry.
						if (n < contentArray.length()-1) {
							strToDisplay.append("\n\n");
						}
					}
					msg.obj = strToDisplay.toString();
					msg.what = 1;														
				} catch (Exception e) {
					msg.what = 5;
					e.printStackTrace();
				}finally{
					// This runs in finally, so a message is always posted. That matters because
					// the waiting dialog cannot be cancelled by the user and is only dismissed by
					// the handler.
					loadFinishHandler.sendMessage(msg);
				}
			}
		});
		loadThread.start();
	}
	private Handler LoadNetDataOver;
	private void initWaitingDialog() {
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage(getResources().getString(R.string.please_wait));
		// Not cancelable, so every code path that shows the dialog has to post a result that
		// dismisses it.
		waitingDialog.setCancelable(false);
	}

	@Override
	protected void resetNightMode(boolean isNightMode) {
		if(isNightMode){

			text_view_all_reply.setTextColor(0xff484848);
			image_view_fold.setImageResource(R.drawable.fold_night);
			layout_has_delete.setBackgroundColor(getContext().getResources()
					.getColor(R.color.profile_header_bottom_bg));
			text_has_delete.setTextColor(getContext().getResources().getColor(
					R.color.text_color));
			seperator_top.setBackgroundColor(getResources().getColor(
					R.color.profile_header_cut_line));
			seperator_bottom1.setBackgroundColor(getResources().getColor(
					R.color.profile_header_cut_line));
			seperator_bottom.setBackgroundColor(getResources().getColor(
					R.color.profile_header_cut_line));
			bg2.setBackgroundResource(R.drawable.article_row_bg);
			// -1 is the colour int 0xFFFFFFFF, which is opaque white.
			age_text.setTextColor(-1);
			title_view.setTextColor(getResources().getColor(
					R.color.text_tittle));
			seperator_article_bottom.setBackgroundResource(R.drawable.comment_seperator);
			// 8 is View.GONE, so the separator is hidden in night mode. In day mode 0
			// (View.VISIBLE) shows it.
			seperator_article_bottom.setVisibility(8);
			empty_hint.setTextColor(0xff515151);
			// The author of the article gets the append and post icons. For anyone else only the
			// reply icon changes, and the share button is left as it was.
			if(SecretApp.currentSecret.uid == SecretApp.getUserId(getContext()))
			{
				image_button_reply.setBackgroundResource(R.drawable.icon_append_article_night);	
				image_button_share.setBackgroundResource(R.drawable.icon_post);
			}
			else{
				image_button_reply.setBackgroundResource(R.drawable.comment_trans);			
			}
			bottom_view1.setBackgroundColor(getContext().getResources()
					.getColor(R.color.view));	
			bottom_view2.setBackgroundColor(getContext().getResources()
					.getColor(R.color.view));
			loadmore.setBackgroundResource(R.drawable.article_row_bg);
			layout_all_reply.setBackgroundResource(R.drawable.article_row_bg);
			emptyHintLayout.setBackgroundResource(R.drawable.article_row_bg);
		}else{
			layout_has_delete.setBackgroundColor(getContext().getResources()
					.getColor(R.color.profile_header_bottom_bg_day));
			text_has_delete.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));
			seperator_bottom.setBackgroundColor(getResources().getColor(
					R.color.profile_header_cut_line_day));
			bg2.setBackgroundResource(R.drawable.article_row_bg_day);
			image_view_location.setBackgroundResource(R.drawable.local_day);
			age_text.setTextColor(getContext().getResources().getColor(
					R.color.comment_title_bg_day));
			seperator_article_bottom.setBackgroundResource(R.drawable.comment_seperator_day);	
			seperator_article_bottom.setVisibility(0);
			text_view_position.setTextColor(getContext().getResources().getColor(R.color.text_color_day));
			text_view_post_time.setTextColor(getContext().getResources()
					.getColor((R.color.tag_little_text_day)));
			text_view_address.setTextColor(getContext().getResources().getColor(R.color.tag_little_text_day));
			image_view_address.setBackgroundResource(R.drawable.local_day);
			int login_title_color = R.color.text_color_title_day;
			int main_top_bg = R.drawable.head_background_day;
			int bottom_color = R.color.common_bottom_color;
			title_view.setTextColor(getResources().getColor(
					login_title_color));
			View layout = (View) findViewById(R.id.comment_top);
			layout.setBackgroundResource(main_top_bg);
			layout_buton_bottom.setBackgroundColor(getResources().getColor(
					bottom_color));
			return_back.setBackgroundResource(R.drawable.back_day);
			action_next.setBackgroundResource(R.drawable.article_more_day);

			loadingProgressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(
					R.drawable.loading_rotate_day));

			loadmore.setBackgroundColor(getResources().getColor(
					R.color.comment_row_bg_day));
			emptyHintLayout.setBackgroundColor(getResources().getColor(
					R.color.comment_row_bg_day));
			layout_all_reply.setBackgroundColor(getResources().getColor(
					R.color.comment_row_bg_day));
			loading.setBackgroundResource(R.drawable.bg_day);
			text_view_loading.setTextColor(getResources().getColor(
					R.color.text_color_day));
			loadmore_progressbar.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.loading_rotate_day));
			empty_hint.setTextColor(0xffaaaaaa);
			text_view_load_more.setTextColor(getContext().getResources().getColor(
					R.color.text_color_day));

			image_button_collect.setBackgroundResource(R.drawable.icon_collect_normal_day);
			if(SecretApp.currentSecret.uid == SecretApp.getUserId(getContext()))
			{
				image_button_reply.setBackgroundResource(R.drawable.icon_append_article);	
				image_button_share.setBackgroundResource(R.drawable.icon_post_day);
			}
			else{
				image_button_reply.setBackgroundResource(R.drawable.comment_trans_day);			
			}
			bottom_view1.setBackgroundColor(getContext().getResources()
					.getColor(R.color.view_day));	
			bottom_view2.setBackgroundColor(getContext().getResources()
					.getColor(R.color.view_day));
			image_view_bottom_seperator.setBackgroundColor(getResources().getColor(R.color.common_bottom_line_color));
		}
	}
	private void loadRemainingItems() {
		// The count is taken before new items arrive, so it marks where the appended comments
		// begin.
		oldCommentNum = commentAdapter.getCount();
		loadmore.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		loadmore_progressbar.setVisibility(View.VISIBLE);
		layout_load_failed.setVisibility(View.GONE);
		Thread loading_Remain = new Thread(new LoadingRemain());
		loading_Remain.start();
	}
	class LoadingRemain implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				// The next page starts right after currentIndex.
				int start = currentIndex + 1;
				int article_id = SecretApp.currentSecret.id;

				String aticlesJsonData = NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, getURL(start, article_id));
				msg.obj = aticlesJsonData;
				msg.what = 1;
			} catch (Exception e) {
				msg.obj = getResources().getString(R.string.err_network);
				msg.what = 3;
				e.printStackTrace();
			} finally {
				// LoadRemainOver must be assigned before this thread starts, or this call throws
				// in finally.
				LoadRemainOver.sendMessage(msg);
			}
		}
	}
	private Handler LoadRemainOver;
	class LoadingArticles  implements Runnable {
		@SuppressWarnings("unused")
		@Override
		public void run() {
			Message msg = new Message();
			// Articles still in the send queue are read from the cache without any network call,
			// and an empty message (what == 0) is posted.
			if(SecretApp.currentSecret.is_cached_in_send_queue == 1){
				loadArticleInCache();
				LoadNetDataOver.sendMessage(msg);
			}else{
				try {
					int artilceId = SecretApp.currentSecret.id;
					// An id of 0 means the current article is restored from the JSON saved under
					// "tag_current_secret".
					if(artilceId == 0){
						SecretApp.currentSecret = SystemUtils.getGson().fromJson(mSharedPreferences.getString("tag_current_secret",""),Article.class);
						artilceId = SecretApp.currentSecret.id;
					}
					String articlesJsonData = NetUtil.get(SpecificArticleActivity.this, Contants.BASE_URL_ARR, getURL(1, artilceId));
					// The first page is kept in a static field so that it can be read outside this
					// instance.
					secretArticleAndCommentsJSONData = new JSONObject(articlesJsonData);
					// When only self comments are loaded, the article header fields keep their
					// earlier values. Missing keys read as 0.
					if(!selfCommentOnly){
						JSONObject articleObject = secretArticleAndCommentsJSONData.optJSONObject("article");
						deleted = articleObject.optInt("deleted");
						left_permission = articleObject.optInt("left_permission");
						is_commented = articleObject.optInt("is_commented");
						at_status = articleObject.optInt("at_status");
						gender = articleObject.optInt("gender");					
						birthday = articleObject.optInt("birthday");
						// Any status other than "open", including a missing one, forbids
						// commenting.
						if(articleObject.optString("comment_status").equals("open")){
							isForbidComment = false;
						}else {
							isForbidComment = true;
						}
					}
					// The response is wrapped in a one-element array, so the handler has to cast
					// msg.obj to String[].
					String[] arr = {articlesJsonData};
					msg.obj = arr;
					msg.what = 1;

				} catch (Exception e) {
					msg.obj = getResources().getString(R.string.err_network);
					msg.what = 3;
					e.printStackTrace();
				} finally{
					LoadNetDataOver.sendMessage(msg);
				}
			}
		}
	}

	class Clickable extends ClickableSpan implements View.OnClickListener {    
		private final View.OnClickListener mListener;    
		public Clickable(View.OnClickListener l) {    
			mListener = l;    
		}    
		/**
		 * Leaving this empty keeps the ClickableSpan default underline and link colour off. The
		 * colour comes only from the ForegroundColorSpan.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
		}
		/**    
		 * 重写父类点击事件    
		 */      
		@Override    
		public void onClick(View v) {    
			mListener.onClick(v);    
		}      
	}
	public class DoVote implements Runnable{
		private String URL;
		private int position;
		private int voted_val;
		private int vote_pos_num;
		private int vote_neg_num;
		public DoVote(int position,String URL, int voted_val, int vote_pos_num,int vote_neg_num) {
			this.URL = URL;
			this.position = position;
			this.voted_val = voted_val;
			this.vote_pos_num = vote_pos_num;
			this.vote_neg_num = vote_neg_num;

		}
		@Override
		public void run() {
			Message msg = new Message();
			try {
				String contents = "";
				String strWay = "GET";
				String vote_result = NetUtil.doRequest(context, Contants.BASE_URL_ARR, URL,strWay, contents);

				int err = new JSONObject(vote_result).optInt("err");
				// Only err 0 (what 1, with the row in arg1) and err 503 (what 12, with the limit
				// warning) set a result. Any other code leaves what at 0.
				if (err == 0) {
					msg.arg1 = position;
					msg.what = 1;
				} else if (err == 503) {
					msg.obj = context.getString(R.string.vote_limit_warning);
					msg.what = 12;
				}
			} catch (Exception e) {
				msg.what = 3;
				e.printStackTrace();
			}
		}
	}
}
