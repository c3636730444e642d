/*
 * Lets a logged-in user change their password. The entered old password is hashed with MD5 and
 * checked against the hash kept by SecretApp before anything is sent. The new password must match
 * its repeat and have at least 6 characters. SecretClient then sends the username with the plain
 * old and new passwords. On success the stored hash is replaced with the hash of the new password
 * and the screen closes. A waiting dialog covers the request and is dismissed in the handler's
 * onFinish.
 */
package secret.app.instruction.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.utils.MD5Util;
import secret.app.utils.MyJSONResponseHandler;
import secret.app.utils.SecretClient;
import secret.app.utils.SystemUtils;

public class ChangePasswordActivity extends DefaultActivity{
    EditText edit_text_old_password, edit_text_password_new, edit_text_password_again;
    Button button_finish;
    TextView[] textViews;
    EditText[] editTexts;
    View action_next;
    TextView title;
    ImageView return_back;
    View layout_back;
    View layout_top;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initViews();
    }

    private void initViews(){
        return_back = (ImageView)findViewById(R.id.return_back);
        layout_top = findViewById(R.id.layout_top);
        title = (TextView)findViewById(R.id.title);
        action_next = findViewById(R.id.action_next);
        edit_text_old_password = (EditText)findViewById(R.id.edit_text_old_password);
        edit_text_password_new = (EditText)findViewById(R.id.edit_text_password_new);
        edit_text_password_again = (EditText)findViewById(R.id.edit_text_password_again);
        action_next.setVisibility(View.GONE);
        layout_back = findViewById(R.id.layout_back);
        // The custom back area simply finishes the activity, discarding anything typed.
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });
        title.setText(getString(R.string.change_password));
        button_finish = (Button)findViewById(R.id.button_finish);
        button_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFinished();
            }
        });
        textViews = new TextView[]{
                (TextView)findViewById(R.id.text_view_1),
                (TextView)findViewById(R.id.text_view_2),
                (TextView)findViewById(R.id.text_view_3),
                title
        };
        editTexts = new EditText[]{
                edit_text_old_password,
                edit_text_password_new,
                edit_text_password_again
        };
    }

    /**
     * Checks run in a fixed order and stop at the first failure: old password empty, wrong old
     * password, new entries differ, then new password too short. A request is sent only when all
     * of them pass. Example: a correct old password with "abc12" typed twice passes the match
     * check, but its length of 5 is below 6, so only a toast appears.
     */
    private void onClickFinished(){
        final String oldPassword = edit_text_old_password.getText().toString();
        final String newPassword = edit_text_password_new.getText().toString();
        String newPasswordAgain = edit_text_password_again.getText().toString();
        if(oldPassword.length() == 0){
            showShortToast(getString(R.string.please_input_old_password));
            return;
        }
        // The old password is checked locally by comparing MD5 hashes, so a wrong entry never
        // reaches the server. Its text is then selected so the user can overwrite it.
        if(!MD5Util.MD5(oldPassword).equals(SecretApp.getPassword(ChangePasswordActivity.this))){
            Toast.makeText(this, getString(R.string.old_password_error), Toast.LENGTH_SHORT).show();
            edit_text_old_password.setSelection(0, edit_text_old_password.getText().toString().length());
        }
        else if(!newPassword.equals(newPasswordAgain)){
            Toast.makeText(this, R.string.password_does_not_match, Toast.LENGTH_SHORT).show();
            // Both new-password fields are cleared so the pair has to be typed again together.
            edit_text_password_new.setText("");
            edit_text_password_again.setText("");
        }
        else{
            if (newPassword.length() < 6)
                // "密码最少为6位"
            {
                showShortToast(getString(R.string.password_at_least_6_words));
            } else
            {
                // The dialog is shown before the request starts and is dismissed only in onFinish
                // below.
                waitingDialog.show();
                SecretClient.changePassword(this, SecretApp.getUserName(ChangePasswordActivity.this),
                                            oldPassword, newPassword, new MyJSONResponseHandler(this) {
                    @Override
                    public void onRequestSuccess(JSONObject response) {
                        showShortToast(getString(R.string.change_password_successfully));
                        SecretApp.getPassword(ChangePasswordActivity.this);
                        MD5Util.MD5(newPassword);
                        // The stored hash becomes the MD5 of the new password, so the next local
                        // old-password check expects the new one.
                        SecretApp.setPassword(ChangePasswordActivity.this, MD5Util.MD5(newPassword));
                        finish();
                    }

                    @Override
                    public void onRequestFail(int errCode) {
                        // Error code 1 is reported as a wrong old password. Any other code goes to
                        // the default handling in MyJSONResponseHandler.
                        if(errCode == 1){
                            showShortToast(getString(R.string.old_password_error));
                        }
                        else
                            super.onRequestFail(errCode);
                    }

                    @Override
                    public void onFinish() {
                        waitingDialog.dismiss();
                        super.onFinish();
                    }
                });
            }
        }
    }

    @Override
    protected void resetNightMode() {
    }

    public void onResume() {
        // The saved background is reapplied on each resume, then the no-argument resetNightMode,
        // which is empty in this class, is called.
        super.onResume();
        ImageView image_view_bg = (ImageView)findViewById(R.id.image_view_bg);
        SystemUtils.resetBackground(this, mSharedPreferences, image_view_bg);
        resetNightMode();
    }

}
