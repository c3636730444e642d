/*
 * Builds a sign-up or sign-in request body from the user name and device identifiers, sends it
 * through NetUtil on whatever thread runs it, and reports the outcome to the caller's Handler as a
 * single Message. The Status string chosen by the constructor selects the body and endpoint. The
 * second constructor fixes Status to register and adds gender, birth year and avatar. The server's
 * err field and alert text are mapped to a message code: 1 carries the raw response, 999 a server
 * alert, 9, 6 and 7 a localized error string, and 3 any exception.
 */
package secret.app.instruction.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import secret.app.R;
import secret.app.utils.Contants;
import secret.app.utils.NetUtil;
import secret.app.utils.SystemUtils;

public class Logining implements Runnable {

    private Handler loginOver;
    private Context context;
    /**
     * Status picks the request kind: "register", "login" or "resetpasswd"; any other value leaves
     * URL and contents as empty strings.
     */
    private String Status, UserName;
    public int gender;
    private int birthYear;
    public String avatar;

    public Logining(Context context, Handler loginOver, String status, String userName) {
        Status = status;
        this.context = context;
        UserName = userName;
        this.loginOver = loginOver;
    }

    /**
     * Only this constructor sets gender, birthYear and avatar; with the four-argument one they
     * stay 0, 0 and null, and they are sent only for register.
     */
    public Logining(Context context, Handler loginOver, String userName, int gender, int birthYear, String avatar) {
        this(context, loginOver, "register", userName);
        this.gender = gender;
        this.birthYear = birthYear;
        this.avatar = avatar;
    }

    public static final String TAG_GENDER = "gender";

    @Override
    public void run() {
        // Created outside the try so the finally block can send it whether the request succeeded,
        // failed or threw.
        Message msg = new Message();

        try {
            String URL = "";
            String strWay = "POST";
            String contents = "";
            if (Status.equals("register")) {
                JSONObject object = new JSONObject();
                object.put("login", UserName);
                object.put("serial", SystemUtils.getSerialID());
                object.put("device_id", SystemUtils.getDeviceID(context));
                object.put("andro_id", SystemUtils.getAndroidID(context));
                object.put(TAG_GENDER, gender);
                object.put("birthday", birthYear);
                object.put("avatar", avatar);
                contents = object.toString();

                URL = "member/signup";
            } else if (Status.equals("login")) {
                // Same identifier fields as sign-up without the profile data; JSONObject.quote
                // adds the surrounding quotes around the user name itself.
                contents = "{\"login\":" + JSONObject.quote(UserName) + ", " + "\"serial\":" + "\""
                        + SystemUtils.getSerialID() + "\", " + "\"device_id\":" + "\""
                        + SystemUtils.getDeviceID(context) + "\", " + "\"andro_id\":" + "\""
                        + SystemUtils.getAndroidID(context) + "\"" + "}";

                URL = "member/signin";
            } else if (Status.equals("resetpasswd")) {
                // Same body as login plus "signed":false, posted to the same sign-in endpoint.
                contents = "{\"login\":" + JSONObject.quote(UserName) + ", " + "\"serial\":" + "\""
                        + SystemUtils.getSerialID() + "\", " + "\"device_id\":" + "\""
                        + SystemUtils.getDeviceID(context) + "\", " + "\"andro_id\":" + "\""
                        + SystemUtils.getAndroidID(context) + "\"," + "\"signed\":false}";

                URL = "member/signin";
            }
            // Blocking network call, so run() must execute off the main thread; a reply that is
            // not a JSON object makes the JSONObject constructor throw and ends in code 3.
            String login_result = NetUtil.doRequest(context, Contants.BASE_URL_ARR, URL, strWay, contents);
            JSONObject login_object = new JSONObject(login_result);

            String alert = login_object.optString("alert");
            String alertEn = login_object.optString("alert_en");
            // optInt returns 0 when err is absent, so a reply without err counts as success.
            int err = login_object.optInt("err");
            if (err == 0) {
                msg.obj = login_result;
                msg.what = 1;
            } else if (alert.length() > 0) {
                msg.what = 999;
                // A Chinese UI gets alert, any other gets alert_en; optString gives an empty
                // string when alert_en is missing.
                if (SystemUtils.isChineseLanguage(context)) {
                    msg.obj = alert;
                } else {
                    msg.obj = alertEn;
                }
            } else if (err == 301) {
                msg.obj = context.getString(R.string.err_noregister);
                msg.what = 9;
            } else if (err == 101) {
                msg.obj = context.getString(R.string.err_deviceid);
                msg.what = 6;
            } else if (err == 102) {
                msg.obj = context.getString(R.string.err_nickname);
                msg.what = 7;
            } else if (err == 110) {
                msg.obj = context.getString(R.string.err_110);
                msg.what = 7;
            } else if (err == 111) {
                msg.obj = context.getString(R.string.login_error);
                msg.what = 7;
            } else {
                msg.obj = context.getString(R.string.login_error);
                msg.what = 7;
            }

        } catch (Exception e) {
            // Any exception, including a network failure, a JSON parse error or a null Status, is
            // reported as what 3 with the network error text.
            msg.obj = context.getString(R.string.err_network);
            msg.what = 3;
            e.printStackTrace();
        } finally {

            // Sent from the worker thread; the Handler delivers it on its own looper.
            loginOver.sendMessage(msg);
        }

    }
}
