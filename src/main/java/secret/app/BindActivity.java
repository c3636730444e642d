/*
 * Lets a signed-in user rebind the account to a QQ or Weibo login. Each button starts that SDK's
 * authorization, and onActivityResult passes the result to both SDK handlers, which then call the
 * listeners. A successful auth turns the QQ open id or Weibo uid into the new user name and its
 * MD5 into the new password. These go to the server together with the stored old credentials and a
 * login type, 1 for QQ and 2 for Weibo. Only when the server succeeds are the stored credentials
 * and login type replaced and the activity closed.
 */
package secret.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import secret.app.utils.MD5Util;
import secret.app.utils.SecretClient;
import secret.app.utils.ShareUtils;
import secret.app.utils.SimpleJSONResponseHandler;

public class BindActivity extends Activity {
    public View button_qq;
    public View button_sina;
    /**
     * Created in onCreate and used without a null check in onActivityResult, so it must exist
     * before any result arrives.
     */
    Tencent mTencent;
    private WeiboAuth mWeiboAuth;
    /**
     * Bound to mWeiboAuth and to this activity; it receives the Weibo SSO result in
     * onActivityResult.
     */
    private SsoHandler ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_for_old);
        //返回按钮
        View login_back = findViewById(R.id.bind_back);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindActivity.this.finish();
            }
        });

        button_qq = findViewById(R.id.QQ_bind);
        button_sina = findViewById(R.id.sina_bind);
        button_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getQQuserInfo();
            }
        });
        button_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSinauserInfo();
            }
        });

        // Both SDK objects are built here, after the click listeners are set, but a click can only
        // arrive once onCreate returns, so they exist before any flow starts.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mWeiboAuth=new WeiboAuth(this,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html","email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, mWeiboAuth);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both SDK handlers, because either login flow may be the one that
        // launched the external activity.
        mTencent.onActivityResult(requestCode,resultCode,data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    public void getQQuserInfo() {
        ShareUtils.loginWithQQ(this, mTencent, new IUiListener() {
            @Override
            public void onComplete(JSONObject object) {
                // optString gives an empty string when "openid" is absent, and the bind still
                // proceeds with it.
                String openID = object.optString("openid");
                // the open id doubles as login credential, so it is not written to the log
                Log.d("new_message", "open id received");
                bind_qq(openID);
            }

            @Override
            public void onError(UiError uiError) {
                String err = uiError.errorDetail;
                Toast.makeText(BindActivity.this, err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });

    }
    public void getSinauserInfo() {
        ShareUtils.loginWithSina(ssoHandler, this, new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);

                // An invalid or expired token ends the flow silently, with no bind request.
                if (mAccessToken.isSessionValid()) {
                    bind_sina(mAccessToken.getUid());
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {

            }

            @Override
            public void onCancel() {

            }
        });

    }
    private void bind_qq(final String openId){
        SecretApp.getUserId(this);
        String old_user_name =SecretApp.getUserName(this);
        String old_password =SecretApp.getPassword(this);
        // The new password is the MD5 of the open id; on success both are stored as the
        // credentials for later logins.
        final String new_password= MD5Util.MD5(openId);
        // Login type 1 marks a QQ binding; the old user name and password identify the account
        // being rebound.
        SecretClient.changeBind(this, old_user_name, old_password, openId, new_password,1, new SimpleJSONResponseHandler() {
            @Override
            public void networkFail() {
            }

            @Override
            public void logicalFail(int errCode) {

            }

            @Override
            public void success(JSONObject response) {
                // Credentials are saved only after the server confirms, so a failed bind leaves
                // the previous login data intact.
                SecretApp.setUserName(BindActivity.this,openId);
                SecretApp.setPassword(BindActivity.this,new_password);
                SecretApp.setLoginType(BindActivity.this, 1);
                // The toast is shown after finish() but still uses this activity as its context.
                BindActivity.this.finish();
                Toast.makeText(BindActivity.this,BindActivity.this.getString(R.string.bind_successfully),Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {

            }
        });
    }
    private void bind_sina(final String uid){
        SecretApp.getUserId(this);
        String old_user_name =SecretApp.getUserName(this);
        String old_password =SecretApp.getPassword(this);
        // Same as the QQ bind, but keyed by the Weibo uid and sent with login type 2.
        final String new_password= MD5Util.MD5(uid);
        SecretClient.changeBind(this, old_user_name, old_password, uid, new_password,2, new SimpleJSONResponseHandler() {
            @Override
            public void networkFail() {
            }

            @Override
            public void logicalFail(int errCode) {

            }

            @Override
            public void success(JSONObject response) {
                SecretApp.setUserName(BindActivity.this,uid);
                SecretApp.setPassword(BindActivity.this,new_password);
                SecretApp.setLoginType(BindActivity.this, 2);
                BindActivity.this.finish();
                Toast.makeText(BindActivity.this,BindActivity.this.getString(R.string.bind_successfully),Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
