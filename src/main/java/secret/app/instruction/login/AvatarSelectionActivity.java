/*
 * Shows the avatar choice screen and hands the camera or gallery flow to AvatarUtils. Once
 * AvatarUtils reports a new avatar, the address is stored, account screens are told through a
 * broadcast, and the screen closes.
 */
package secret.app.instruction.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.base.DefaultActivity;
import secret.app.settings.AccountManageActivity;
import secret.app.utils.AvatarChangeListener;
import secret.app.utils.AvatarUtils;

/**
 * 上传自定义头像：从相机或相册取图（AvatarUtils），成功后关闭。
 */
public class AvatarSelectionActivity extends DefaultActivity {
	AvatarUtils avatarUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_avatar_selection);
		avatarUtils = new AvatarUtils(getContext(), false, new AvatarChangeListener() {
			@Override
			public void onChanged(String avatarUrl) {
				SecretApp.setAvatar(getContext(), avatarUrl);
				sendBroadCast(AccountManageActivity.ACTION_UPDATE_LOGIN);
				finish();
			}
		});
		findViewById(R.id.avata_img_add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarUtils.showChangeAvatarDialog();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AvatarUtils receives the camera and gallery results only through this forwarding;
		// without it a picked image would never be processed.
		avatarUtils.onActivityResult(requestCode, resultCode, data);
	}
}
