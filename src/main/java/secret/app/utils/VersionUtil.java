/*
 * Fetches the app's configuration from the server and compares versions. It reads the installed
 * versionCode and versionName, downloads the app-info JSON, and parses it. The results go to
 * static fields on Contants and to the "secret_app" shared preferences. isNeedUpdate drives
 * getServiceVersion and turns any failure into "no update".
 */
package secret.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import secret.app.SecretApp;

public class VersionUtil {

    /**
     * Returns true only when the server's "build" number is greater than the installed
     * versionCode. Any exception (network, JSON, a missing required key) is printed and gives
     * false. Contants may already be partly updated by then.
     */
    public static boolean isNeedUpdate(Context ctx) {
        boolean isUpdate = false;
        try {
            getServiceVersion(ctx);
            if (Contants.serverVersion > Contants.localVersion) {
                isUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * Local versions are stored before the network call, so they survive a failed fetch.
     * getInt/getString throw on a missing "build", "version", "adsswitch", "cycle_time",
     * "core_user" or "url" key, and on a missing change-text key.
     */
    public static void getServiceVersion(Context ctx) throws Exception {
        Contants.localVersion = ctx.getPackageManager().getPackageInfo(
                ctx.getPackageName(), 0).versionCode;
        Contants.localVersionName = ctx.getPackageManager().getPackageInfo(
                ctx.getPackageName(), 0).versionName;

        String info = NetUtil.get(ctx, Contants.BASE_URL_ARR, "conf/get_appinfo/");

        JSONObject iComm = new JSONObject(info);
        Contants.serverVersion = iComm.getInt("build");
        Contants.versionName = iComm.getString("version");


        SharedPreferences sp = ctx.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("tag_ad_delta", iComm.getInt("adsswitch"));
        // The server sends seconds and the value is stored as milliseconds, e.g. cycle_time 30
        // becomes 30000.
        ed.putInt("tag_check_message_delta_not_int_conversation_activity", iComm.getInt("cycle_time") * 1000);
        ed.putInt("old_user_count", iComm.getInt("core_user"));
        // optInt yields 0 when a key is absent, so these optional switches default to 0 instead of
        // aborting.
        ed.putInt("message_poll_enabled", iComm.optInt("message_poll_enabled"));
        ed.putInt("message_tcp_enabled", iComm.optInt("message_tcp_enabled"));
        ed.putInt("message_statistics_enabled", iComm.optInt("message_statistics_enabled"));
        ed.putInt(Contants.TAG_LIMIT_COMMENT, iComm.optInt(Contants.TAG_LIMIT_COMMENT));
        ed.putInt(Contants.TAG_DIANLE, iComm.optInt(Contants.TAG_DIANLE));
        ed.putInt(Contants.TAG_XINTUI, iComm.optInt(Contants.TAG_XINTUI));
        ed.putInt(Contants.TAG_CLOSE_CHANGE_BIND, iComm.optInt(Contants.TAG_CLOSE_CHANGE_BIND));
        ed.putInt(Contants.TAG_CLOSE_BOTTLE_IMAGE, iComm.optInt(Contants.TAG_CLOSE_BOTTLE_IMAGE));
        ed.putInt(Contants.TAG_HAS_SHAGNCHENG, iComm.optInt(Contants.TAG_HAS_SHAGNCHENG));
        SecretApp.setHasStrangerSetting(ctx, iComm.optInt("stranger_setting_visibile"));

        // If one of the getInt calls above throws, this commit is never reached and none of these
        // preferences are saved. The stranger setting is written separately and has already run by
        // then.
        ed.commit();

        Contants.DOWNLOAD_URL = iComm.getString("url");

        // For a language containing "zh", the change text comes from "unusedfiled"; any other
        // language uses "change".
        if (SystemUtils.getLocalLanguage(ctx).indexOf("zh") != -1) {
            Contants.change = iComm.getString("unusedfiled");
        } else {
            Contants.change = iComm.getString("change");
        }
    }
}
