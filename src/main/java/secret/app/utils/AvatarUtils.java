package secret.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.utils.ui.DialogUtils;

/**
 * The change-avatar dialog: a photo from the camera or the album becomes the user's avatar. The
 * owning Activity hands its onActivityResult on to this object.
 */
public class AvatarUtils {

	private static final int REQUEST_CODE_ALBUM = 100;
	private static final int REQUEST_CODE_CAMERA = 101;

	private Activity activity;
	private AvatarChangeListener listener;

	/**
	 * @param isRegister unused: the only caller passes false
	 */
	public AvatarUtils(Activity activity, boolean isRegister, AvatarChangeListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void showChangeAvatarDialog() {
		String[] titles = { activity.getString(R.string.avatar_selection),
				activity.getString(R.string.check_picture_from_camera),
				activity.getString(R.string.check_picture_from_album),
				activity.getString(R.string.check_picture_cancel) };
		View.OnClickListener[] listeners = { null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		} };
		DialogUtils.showDialog(activity, true, titles, listeners);
	}

	/**
	 * Takes the picture the camera or the album returned, keeps a copy on the device and sends its
	 * address to the server as the new avatar.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode != REQUEST_CODE_ALBUM && requestCode != REQUEST_CODE_CAMERA)
				|| resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (data.getData() != null) {
				bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return;
		}
		int uid = SecretApp.getUserId(activity);
		String path = DataUtil.saveMyBitmap(activity, FileUtils.getSDPath(activity) + "/secret/avatar",
				"avatar_" + uid + "_" + System.currentTimeMillis() + ".jpg", FileUtils.pressBitmap(bitmap));
		final String avatar = Uri.fromFile(new File(path)).toString();
		SecretClient.changeAvatar(activity, avatar, uid, new SimpleJSONResponseHandler() {
			@Override
			public void success(JSONObject response) {
				listener.onChanged(avatar);
			}

			@Override
			public void networkFail() {
			}

			@Override
			public void logicalFail(int errCode) {
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
