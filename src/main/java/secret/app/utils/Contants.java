package secret.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import secret.app.SecretApp;

/**
 * Global constants and state: the API hosts and URL builders, the located place, push and chat
 * tokens, the version read by VersionUtil and the screen size.
 */
public class Contants {

	private static final String APP_NAME = "secret_app";

	// The API host; the system property "secret.api.base" points the app at another server.
	public static String[] BASE_URL_ARR = { System.getProperty("secret.api.base", "http://api.service.example/") };
	public static String[] BASE_URL_WEIXIN = { System.getProperty("secret.api.base", "http://api.service.example/") };
	public static String MESSAGE_BASE_URL = System.getProperty("secret.api.base", "http://api.service.example/");

	// Preference keys of the conf/get_appinfo flags, also their JSON keys (0/1 values)
	public static final String TAG_LIMIT_COMMENT = "limit_comment";
	public static final String TAG_DIANLE = "dianle";
	public static final String TAG_XINTUI = "xintui";
	public static final String TAG_CLOSE_CHANGE_BIND = "close_change_bind";
	public static final String TAG_CLOSE_BOTTLE_IMAGE = "close_bottle_image";
	public static final String TAG_HAS_SHAGNCHENG = "has_shangcheng";

	// 版本信息, filled by VersionUtil.getServiceVersion
	public static int localVersion = 0;
	public static int serverVersion = 0;
	public static String localVersionName = "";
	public static String versionName = "";
	public static String change = "";
	public static String DOWNLOAD_URL = "";

	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static boolean isChinese = false;
	public static boolean isLoginedRongYun = false;
	public static String LATEST_UNIQUE_ID = "";
	// uids whose user request is in flight (SecretClient.getUser)
	public static List<Integer> requestUserIds = new ArrayList<Integer>();

	// True once a location arrived in this run; MainActivity resets it at start.
	public static boolean hasLocation = false;

	private static final String TAG_LONGITUDE = "tag_location_longitude";
	private static final String TAG_LATITUDE = "tag_location_latitude";
	private static final String TAG_PROVINCE = "tag_location_province";
	private static final String TAG_CITY = "tag_location_city";
	private static final String TAG_DISTRICT = "tag_location_district";
	private static final String TAG_ADDRESS = "tag_location_address";
	private static final String TAG_RONG_YUN_TOKEN = "tag_rong_yun_token";
	private static final String TAG_XIN_TUI_TOKEN = "tag_xin_tui_token";
	private static final String TAG_PUSH_SETTING = "tag_push_setting";
	private static final String TAG_NEW_MESSAGE_HINT = "tag_new_message_hint";
	private static final String TAG_OLD_MESSAGE_HINT = "tag_old_message_hint";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	// ---------------------------- 位置 ----------------------------

	/**
	 * Stores the place SystemUtils.getLoca received; desc is the address shown when publishing.
	 */
	public static void updateLocation(Context context, Double longitude, Double latitude,
			String province, String city, String district, String desc) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(TAG_LONGITUDE, String.valueOf(longitude));
		editor.putString(TAG_LATITUDE, String.valueOf(latitude));
		editor.putString(TAG_PROVINCE, province == null ? "" : province);
		editor.putString(TAG_CITY, city == null ? "" : city);
		editor.putString(TAG_DISTRICT, district == null ? "" : district);
		editor.putString(TAG_ADDRESS, desc == null ? "" : desc);
		editor.commit();
		hasLocation = true;
	}

	public static boolean isLocateSuccess() {
		return hasLocation;
	}

	public static double getLongitude(Context context) {
		return Double.parseDouble(getPreferences(context).getString(TAG_LONGITUDE, "0"));
	}

	public static double getLatitude(Context context) {
		return Double.parseDouble(getPreferences(context).getString(TAG_LATITUDE, "0"));
	}

	public static String getProvince(Context context) {
		return getPreferences(context).getString(TAG_PROVINCE, "");
	}

	public static String getCity(Context context) {
		return getPreferences(context).getString(TAG_CITY, "");
	}

	public static String getDistrict(Context context) {
		return getPreferences(context).getString(TAG_DISTRICT, "");
	}

	public static String getAddress(Context context) {
		return getPreferences(context).getString(TAG_ADDRESS, "");
	}

	// ---------------------------- 推送、融云 ----------------------------

	public static String getRongYunToken(Context context) {
		return getPreferences(context).getString(TAG_RONG_YUN_TOKEN, "");
	}

	public static void setRongYunToken(Context context, String token) {
		putString(context, TAG_RONG_YUN_TOKEN, token);
	}

	public static String getXinTuiToken(Context context) {
		return getPreferences(context).getString(TAG_XIN_TUI_TOKEN, "");
	}

	public static void setXinTuiToken(Context context, String token) {
		putString(context, TAG_XIN_TUI_TOKEN, token);
	}

	// The push choice as the settings screens store it: 1 like_xxoo, -1 dislike_xxoo.
	public static void setLikeXXOOTag(Context context) {
		getPreferences(context).edit().putInt(TAG_PUSH_SETTING, 1).commit();
	}

	public static void setDislikeXXOOTag(Context context) {
		getPreferences(context).edit().putInt(TAG_PUSH_SETTING, -1).commit();
	}

	public static boolean limitComment(Context context) {
		return getPreferences(context).getInt(TAG_LIMIT_COMMENT, 0) == 1;
	}

	// ---------------------------- 私信提示 ----------------------------

	public static void setNewMessageHint(Context context, String hint) {
		putString(context, TAG_NEW_MESSAGE_HINT, hint);
	}

	public static String getNewMessageHint(Context context) {
		return getPreferences(context).getString(TAG_NEW_MESSAGE_HINT, "");
	}

	public static void setOldMessageHint(Context context, String hint) {
		putString(context, TAG_OLD_MESSAGE_HINT, hint);
	}

	/**
	 * A hint is due while the server's latest hint has not been confirmed (copied to the old one).
	 */
	public static boolean needShowHint(Context context) {
		String newHint = getNewMessageHint(context);
		return newHint.length() > 0 && !newHint.equals(getPreferences(context).getString(TAG_OLD_MESSAGE_HINT, ""));
	}

	// ---------------------------- 秘密 ----------------------------

	public static String getUserArticleUrl(int uid, int page) {
		return "article/user_article/" + uid + "/page/" + page + "/";
	}

	public static String getHelpedArticle(int page) {
		return "article/helped/20/page/" + page + "/";
	}

	public static String doctor_helped_articles(int uid, int page) {
		return "article/doctor_helped/" + uid + "/20/page/" + page + "/";
	}

	public static String getArticleForTagHot(int tagId, int page) {
		return "article/tag/" + tagId + "/20/page/" + page + "/?order=hot";
	}

	public static String getArticleForTagNew(int tagId, int page) {
		return "article/tag/" + tagId + "/20/page/" + page + "/?order=new";
	}

	public static String getDeletaMyArticleUrl(int articleId) {
		return "article/delete/" + articleId + "/";
	}

	public static String getRemoveMyArticleUrl(int articleId) {
		return "article/remove_my_article/" + articleId + "/";
	}

	public static String getUrlForReportArticle(int articleId) {
		return "article/" + articleId + "/report";
	}

	public static String ignoreArticleURL(int articleId) {
		return "article/ignore_zixun/" + articleId + "/";
	}

	public static String getIgnorePushUrl(int articleId) {
		return "comment/ignore_push/" + articleId + "/";
	}

	public static String getAddHugUrl(int articleId) {
		return "article/hug/add/" + articleId + "/";
	}

	public static String getCancelHugUrl(int articleId) {
		return "article/hug/cancel/" + articleId + "/";
	}

	public static String getAddAttentionUrl(int articleId) {
		return "attention/article/add/" + articleId + "/";
	}

	public static String getCancelAttentionUrl(int articleId) {
		return "attention/article/cancel/" + articleId + "/";
	}

	public static String getRemoveAllFeedsUrl(int uid) {
		return "attention/article/remove_all/?uid=" + uid;
	}

	// ---------------------------- 评论 ----------------------------

	public static String removeCommentUrl(int commentId) {
		return "comment/remove/" + commentId + "/";
	}

	public static String removeParticipateUrl(int articleId, int commentId) {
		return "comment/remove_participate/?aid=" + articleId + "&comment_id=" + commentId;
	}

	public static String clearParticipateUrl() {
		return "comment/clear_participate/";
	}

	public static String thank(int commentId) {
		return "comment/api/thank/" + commentId + "/";
	}

	public static String cancel_thank(int commentId) {
		return "comment/api/cancel_thank/" + commentId + "/";
	}

	public static String get_partake_comment(int uid, int page) {
		return "comment/api/get_partake_comment/?uid=" + uid + "&page=" + page;
	}

	public static String attention_hot_comment(int page) {
		return "comment/api/attention_hot_comment/?page=" + page;
	}

	public static String getUserCommentUrl(int uid, int page) {
		return "comment/user_comment/" + uid + "/" + page + "/";
	}

	// ---------------------------- 话题 ----------------------------

	public static String urlFeedTopics(int uid) {
		return "label/api/feed_list/?uid=" + uid;
	}

	public static String feedTopicUrl(int tagId) {
		return "label/api/feed/" + tagId + "/";
	}

	public static String cancelFeedTopicUrl(int tagId) {
		return "label/api/cancel_feed/" + tagId + "/";
	}

	// The topic itself goes in the request body.
	public static String getSearchTopicUrl(int uid, String topic) {
		return "label/api/search/?uid=" + uid;
	}

	// ---------------------------- 用户 ----------------------------

	public static String getUser(int uid) {
		return "member/get_user/?uid=" + uid;
	}

	public static String getGetUserInfoURL(int uid) {
		return "member/get_user_info/?uid=" + uid;
	}

	public static String getUserProfileUrl(int uid) {
		return "member/profile/?uid=" + uid;
	}

	public static String get_my_information(int uid, int page) {
		return "member/get_my_information/?uid=" + uid + "&page=" + page;
	}

	public static String add_follow(int uid) {
		return "attention/api/add_follow/?uid=" + uid;
	}

	public static String cancel_follow(int uid) {
		return "attention/api/cancel_follow/?uid=" + uid;
	}

	public static String day_or_weekUrl(String rankType, int page) {
		return "member/api/hot_user/?type=" + rankType + "&page=" + page;
	}

	public static String get_level_detail() {
		return "member/get_level_detail/";
	}

	public static String getChangeGenderUrl(int gender) {
		return "member/change_gender/?gender=" + gender;
	}

	public static String getChangeArticleVisibilityUrl(int visibility) {
		return "member/change_articles_visibility/?articles_visibility=" + visibility;
	}

	public static String getCancelBindUrl() {
		return "member/cancel_bind/";
	}

	public static String add_register() {
		return "member/add_register/";
	}

	public static String unlock_type(int type) {
		return "member/unlock_type/?type=" + type;
	}

	public static String get_permission(int type) {
		return "member/get_permission/?type=" + type;
	}

	public static String get_permission(int type, int articleId) {
		return "member/get_permission/?type=" + type + "&article_id=" + articleId;
	}

	public static String set_stranger_conversation_limit(Context context) {
		return "member/set_stranger_conversation_limit/?limit=" + SecretApp.getStrangerConversationLimit(context);
	}

	public static String change_receive_switch(int value) {
		return "member/change_receive_switch/?switch=" + value;
	}

	public static String getChangePushTypeURL(int pushType) {
		return "member/change_push_type/?push_type=" + pushType;
	}

	public static String changeXinTuiToken(Context context, String token) {
		return "comment/set_push_token/?uid=" + SecretApp.getUserId(context) + "&xt_token=" + token;
	}

	// ---------------------------- 好友、黑名单 ----------------------------

	public static String getFriendListUrl(int uid) {
		return "friend/list/?uid=" + uid;
	}

	public static String getAddFriendUrl(int uid, int friendUid) {
		return "friend/add/?uid=" + uid + "&fid=" + friendUid;
	}

	public static String getDeleteFriendUrl(int uid, int friendUid) {
		return "friend/delete/?uid=" + uid + "&fid=" + friendUid;
	}

	public static String getRenameFriendUrl(int friendUid, String name, int uid) {
		return "friend/rename/?uid=" + uid + "&fid=" + friendUid + "&name=" + Base64.encode(name);
	}

	public static String getConfirmFriendUrl(int uid, int friendUid) {
		return "friend/confirm/?uid=" + uid + "&fid=" + friendUid;
	}

	public static String getGetBlackListUrl(int uid) {
		return "blacklist/list/?uid=" + uid;
	}

	public static String getAddToBlackListUrl(int uid) {
		return "blacklist/add/?uid=" + uid;
	}

	public static String getRemoveBlackListUrl(int uid) {
		return "blacklist/remove/?uid=" + uid;
	}

	// ---------------------------- 消息 ----------------------------

	public static String getReceivedSiteLogUrl(Context context, int id) {
		return "sitelog/api/received/?id=" + id;
	}

	public static String rongcloud_baulk_rate(int type, String text) {
		return "message/api/rongcloud_baulk_rate/?type=" + type + "&text=" + Uri.encode(text);
	}

	// ---------------------------- 漂流瓶、附近 ----------------------------

	public static String setPiaoEnableUrl(int type) {
		return "drift_bottle/set_drift_bottle_type/?type=" + type;
	}

	public static String drag_for_drift_bottle() {
		return "drift_bottle/drag_for_drift_bottle/";
	}

	public static String get_drift_bottle_count() {
		return "drift_bottle/get_drift_bottle_count/";
	}

	public static String get_user_lbs(int uid) {
		return "lbs/api/get_user_lbs/?uid=" + uid;
	}

	// ---------------------------- 心理咨询师 ----------------------------

	public static String doctor_list(int page) {
		return "member/api/doctor_list/?page=" + page;
	}

	public static String doctor_profile(int uid) {
		return "member/api/doctor_profile/?uid=" + uid;
	}
}
