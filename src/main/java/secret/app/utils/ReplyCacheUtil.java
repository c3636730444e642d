package secret.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import secret.app.model.ReplyCache;

/**
 * Keeps the unsent reply of each secret, so it is back in the reply box when the secret is
 * opened again.
 */
public class ReplyCacheUtil {

	private static final String PREFERENCES_NAME = "reply_cache";
	private static ReplyCacheUtil instance;

	public static synchronized ReplyCacheUtil getInstance() {
		if (instance == null) {
			instance = new ReplyCacheUtil();
		}
		return instance;
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void cache(Context context, int articleId, boolean isLz, int atUid, int atCommentId,
			String atLogin, String content) {
		ReplyCache replyCache = new ReplyCache();
		replyCache.article_id = articleId;
		replyCache.is_lz = isLz ? 1 : 0;
		replyCache.at_uid = atUid;
		replyCache.at_comment_id = atCommentId;
		replyCache.at_login = atLogin;
		replyCache.content = content;
		getPreferences(context).edit().putString(String.valueOf(articleId), new Gson().toJson(replyCache)).commit();
	}

	public void delete(Context context, int articleId) {
		getPreferences(context).edit().remove(String.valueOf(articleId)).commit();
	}

	/**
	 * The cached reply, or null when there is none.
	 */
	public ReplyCache getCache(Context context, int articleId) {
		String json = getPreferences(context).getString(String.valueOf(articleId), null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, ReplyCache.class);
	}
}
