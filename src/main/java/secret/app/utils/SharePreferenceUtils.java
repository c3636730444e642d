/*
 * Stores strings in named SharedPreferences files with a "@millis" expiry suffix three months
 * ahead, and reads them back with the suffix removed, or as empty when expired.
 */
package secret.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

/**
 * 本地存储工具类
 */
public class SharePreferenceUtils {
	public static void setToken(Context ctx, String token) {
	}

	public static long getLastUpdateTime(Context ctx) {
		String updatetime = getSharePreferencesValue(ctx, "LASTUPDATETIME_TAG", "LASTUPDATETIME");
		if (updatetime == null || updatetime.trim().equals("")) {
			return 0;
		}
		// An expired or missing entry yields 0 because the read goes through the expiry-aware
		// getter, while a non-numeric value throws NumberFormatException.
		return new Long(updatetime);
	}

	/**
	 * 获取本地缓存中的数据，值带有过期时间（"值@毫秒时间戳"），过期则返回空串
	 */
	public static String getSharePreferencesValue(Context ctx,
												  String share_tag, String share) {
		SharedPreferences preference = ctx.getSharedPreferences(share_tag, ctx.MODE_PRIVATE);
		if (preference == null) {
			return "";
		}
		String reStr = preference.getString(share, "");
		if (reStr.contains("@")) {
			if(reStr.equals("")){
				reStr = "";
			} else {
				// lastIndexOf lets the value itself contain "@", so "x@y@5000" gives stamp 5000
				// and value "x@y", which has long expired and reads as "".
				String dateString = reStr.substring(reStr
						.lastIndexOf("@") + 1, reStr.length());

				if(dateString.length() == 0){
					reStr = reStr.substring(0, reStr.lastIndexOf("@"));
					return reStr;
				}

				Date date = new Date(Long.valueOf(dateString));
				Date curDate = new Date();
				if (date.after(curDate)) {
					reStr = reStr.substring(0, reStr.lastIndexOf("@"));
				} else {
					reStr = "";
				}
			}
		}
		return reStr;
	}

	/**
	 * 添加数据到本地缓存中，三个月后过期
	 */
	public static void setSharePreferencesValue(Context ctx,
												String share_tag, String share, String value) {
		SharedPreferences preference = ctx.getSharedPreferences(share_tag, ctx.MODE_PRIVATE);

		Calendar date = Calendar.getInstance();
		date.add(Calendar.MONTH, 3);

		SharedPreferences.Editor edit = preference.edit();
		// Setting "abc" stores "abc@" plus the millisecond time three months from now.
		edit.putString(share, value + "@" + date.getTime().getTime());
		edit.commit();
	}
}
