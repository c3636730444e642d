/*
 * Holds one article's server fields and derives display strings from them. The share methods read
 * the text through getContent, cut it at MAX_SHARE_TEXT_LENGTH or MAX_SHARE_QQ_TEXT_LENGTH
 * characters, and add per-target prefixes, string resources or the getWebUrl link. getAddress and
 * getDistance turn the location fields into labels, and getDisplayedTime formats post_at through
 * DateUtil.
 */
package secret.app.model;

import android.content.Context;

import java.util.ArrayList;

import secret.app.R;
import secret.app.utils.Base64;
import secret.app.utils.DateUtil;

public class Article{
	public int id;
	public int uid;
	public boolean isAd = false;
	public boolean isTag = false;
	public boolean isShareInstruction = false;
	public int tag_id = 0;
	public int button_type = 0;
	public String title = "";
	public String content = "";
	public String totalContent = "";
	public int commented;
	public String from;
	public String avatar = "";
	public int post_at;
	public int read_number;
	public int hug_num;
	public int attention_num;
	public int attention_status = 0;
	public String score = "";
	public int hug_status = 0;
	public String login = "";
	public String rank = "";
	public String city;
	public String province;
	public int distance;
	public int birthday;
	public static int GENDER_MALE = 1;
	public static int GENDER_FEMALE = 2;
	public int level;
	public int anonymous = 0;
	public int articles_visibility;
	public String comment_status = "";
	public int open = 1;
	public int next_id;
	public String next_title;
	public int previous_id;
	public String previous_title;
	public String status = "";
	public int notice = 0;
	public String image;//图片
	public int stranger_information_switch;
	public int doctor;
	public int gender = 0;
	public int public_comments_count;
	public int deleted = 0;
	public ArrayList<ArticleTag> tags = new ArrayList<ArticleTag>();
	public String tag_image;
	public String tag_info;
	public int is_admin;
	public int is_cached_in_send_queue = 0; //用于标识文章是否缓存在发送队列中
	
	
	public String getDisplayedTime(Context ctx){
		
		return DateUtil.getDisplayedTime(ctx, post_at);
	}
	
	/**
	 * Content shorter than 30 characters is returned unchanged; anything longer is cut to its
	 * first 30 characters plus "...", so a 30-character text becomes 33 characters.
	 */
	public String getReferenceContent(){
		if(content.length() < 30){
			return content;
		}
		return content.substring(0, 30) + "...";
	}
	
	public String getShareText(){
		return content;
	}
	
	/**
	 * Builds the web address of this article's comment list from id; the Tencent, RenRen, Sina and
	 * message share texts append it.
	 */
	public String getWebUrl(){
		return "http://app.example/comments/" + id + "/list";
	}
	
	/**
	 * ctx is not read here; every share method below gets its text through this method.
	 */
	public String getContent(Context ctx){
		return content;
	}
	
	private final int MAX_SHARE_TEXT_LENGTH = 80; //微信好友，微信朋友圈,腾讯微博，人人网，新浪微博的分享文字限制最大长度
	private final int MAX_SHARE_QQ_TEXT_LENGTH = 65;//分享到QQ空间时的分享文字最大长度
	/**
	 * Text longer than 80 characters is cut to 80 plus "...". For example, 100 characters gives
	 * the first 80 followed by "...", while exactly 80 characters is left whole.
	 */
	public String getShareTextForPengYouQuan(Context ctx){
		return getContent(ctx).length() > MAX_SHARE_TEXT_LENGTH ? getContent(ctx).substring(0, MAX_SHARE_TEXT_LENGTH) + "..." : getContent(ctx);
	}
	public String getShareTextForWeiXinHaoYou(Context ctx){
		// Prefixes share_from_mimiapp to the text. When the text is longer than 80 characters, it
		// is cut to 80 and ends with "... ".
		return getContent(ctx).length() > MAX_SHARE_TEXT_LENGTH ? ctx.getString(R.string.share_from_mimiapp) + getContent(ctx).substring(0, MAX_SHARE_TEXT_LENGTH) + "... " 
				: ctx.getString(R.string.share_from_mimiapp) + getContent(ctx);
	}
	/**
	 * Both branches start with a fixed attribution and end with a click-for-more arrow and
	 * getWebUrl. Only the short branch also inserts share_from_mimiapp.
	 */
	public String getShareTextForTencentWeibo(Context ctx){
		return getContent(ctx).length() > MAX_SHARE_TEXT_LENGTH ? "分享自@秘密 : " + getContent(ctx).substring(0, MAX_SHARE_TEXT_LENGTH) + "... (点击链接查看全部) → " + getWebUrl() : 
			"分享自@秘密 : " + ctx.getString(R.string.share_from_mimiapp) + getContent(ctx) +  " (点击链接查看全部) → " + getWebUrl();
	}
	/**
	 * Appends getWebUrl after the text, cutting text over 80 characters to 80 plus "... ".
	 */
	public String getShareTextForRenRen(Context ctx){
		return getContent(ctx).length() > MAX_SHARE_TEXT_LENGTH ? getContent(ctx).substring(0, MAX_SHARE_TEXT_LENGTH) + "... " + getWebUrl():
			getContent(ctx) + " " + getWebUrl();
	}
	/**
	 * Like the RenRen text, but with a fixed attribution prefix and a fixed short link added after
	 * the web address.
	 */
	public String getShareTextForSina(Context ctx){
		return getContent(ctx).length() > MAX_SHARE_TEXT_LENGTH ? "分享自@秘密 : " + getContent(ctx).substring(0, MAX_SHARE_TEXT_LENGTH) + "... " + getWebUrl() + " ↓↓ http://t.cn/8kyJmBX": 
			"分享自@秘密 : " + getContent(ctx) + " " + getWebUrl() + " ↓↓ http://t.cn/8kyJmBX";
	}
	/**
	 * Uses the shorter 65-character limit and appends click_to_show_more in both branches.
	 */
	public String getShareTextForQQKongJian(Context ctx){
		return getContent(ctx).length() > MAX_SHARE_QQ_TEXT_LENGTH ? getContent(ctx).substring(0, MAX_SHARE_QQ_TEXT_LENGTH) + "..." + ctx.getString(R.string.click_to_show_more) :
			getContent(ctx) + ctx.getString(R.string.click_to_show_more);
	}
	
	/**
	 * Puts share_from_mimiapp on its own line, then the text cut at 80 characters, then a view-all
	 * arrow with getWebUrl.
	 */
	public String getShareTextForMessage(Context ctx){
		return getContent(ctx).length() > MAX_SHARE_TEXT_LENGTH ? ctx.getString(R.string.share_from_mimiapp) + "\n" + getContent(ctx).substring(0, MAX_SHARE_TEXT_LENGTH) + "... (点击查看全部内容)→ " + getWebUrl()
				: ctx.getString(R.string.share_from_mimiapp) + "\n" + getContent(ctx) + "(点击查看全部内容)→ " + getWebUrl();  
	}
	public String getLogin(){
		
		return login;
	}
	public int getBirthday(){
		return birthday;
	}
	
	/**
	 * Both province and city must be non-empty. They are decoded with the Base64 helper and joined
	 * by a space, and " | Nkm" is added when distance is non-zero, so distance 12 ends in " |
	 * 12km". Otherwise the moon string resource is returned.
	 */
	public String getAddress(Context ctx){
		String address = "--";
		if(province != null && province.length() > 0 && city != null && city.length() > 0){
			address = Base64.decodeString(ctx, province) + ' ' + Base64.decodeString(ctx, city);
			if(distance != 0){
				address += " | " + distance + "km";
			}
		}else{
			address = ctx.getString(R.string.moon);
		}
		return address;
	}
	
	public String getDistance(Context ctx){
		// Any non-negative distance, including 0, gives a value such as "0km". Any negative value
		// maps to the unknow_distance resource.
		return distance >= 0 ? distance + "km" : ctx.getString(R.string.unknow_distance);
	}
	
}
