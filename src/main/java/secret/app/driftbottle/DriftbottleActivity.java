/*
 * Collects up to three parts of a bottle: typed text, an image picked through the system picker
 * and saved under a .png name, and a voice recording toggled by one button. Sending stops any
 * recording in progress, Base64-encodes the image and sound files, and refuses when all three
 * parts are empty. A successful send sets the result and closes the screen. On failure the screen
 * stays open with its content.
 */
package secret.app.driftbottle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.discover.BottleActivity;
import secret.app.utils.Base64;
import secret.app.utils.Contants;
import secret.app.utils.FileUtils;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

/**
 * 写一个漂流瓶：文字、一张图片或一段录音，扔出后把结果码 BottleActivity.REQUEST_CODE_SEND_BOTTLE 交回。
 * 图片和录音以文件内容的 Base64 发给 drift_bottle/publish/。
 */
public class DriftbottleActivity extends DefaultActivity {
	private static final int REQUEST_CODE_PICK_IMAGE = 101;
	EditText edit_text_bottle;
	ImageView image_view_bottle_image;
	Button button_record;
	TextView text_view_record;
	Record record = new Record();
	/**
	 * Path of the saved image copy. An empty value means no image, which onClickSend tests by
	 * length.
	 */
	String imagePath = "";
	/**
	 * isRecording, recordStartTime and duration track the record toggle; duration is the whole
	 * seconds of the last finished recording.
	 */
	boolean isRecording = false;
	long recordStartTime;
	int duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiry_driftbottle);
		edit_text_bottle = (EditText) findViewById(R.id.edit_text_bottle);
		image_view_bottle_image = (ImageView) findViewById(R.id.image_view_bottle_image);
		button_record = (Button) findViewById(R.id.button_record);
		text_view_record = (TextView) findViewById(R.id.text_view_record);
		View button_add_image = findViewById(R.id.button_add_image);
		// 服务器可以关掉漂流瓶图片
		if (mSharedPreferences.getInt(Contants.TAG_CLOSE_BOTTLE_IMAGE, 0) == 1)
			button_add_image.setVisibility(View.GONE);
		button_add_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
			}
		});
		image_view_bottle_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ImageActivity.class);
				intent.putExtra("image_preview", imagePath);
				startActivity(intent);
			}
		});
		button_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickRecord();
			}
		});
		findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSend();
			}
		});
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 点一下开始录音，再点一下结束
	private void onClickRecord() {
		if (!isRecording) {
			new File(FileUtils.getSDPath(this) + "/secret/voice/").mkdirs();
			record.start("bottle_" + System.currentTimeMillis() + ".amr");
			recordStartTime = System.currentTimeMillis();
			isRecording = true;
			button_record.setText(R.string.stop_record);
			text_view_record.setText(R.string.recording);
		} else {
			record.stop();
			isRecording = false;
			// Integer division drops the fraction: a start at 10,000 ms and a stop at 13,700 ms
			// give 3 seconds.
			duration = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
			button_record.setText(R.string.start_record);
			text_view_record.setText(getString(R.string.record_duration, duration));
		}
	}

	private void onClickSend() {
		// Stops an unfinished recording first, so that duration is set before it is sent.
		if (isRecording)
			onClickRecord();
		String content = edit_text_bottle.getText().toString().trim();
		String image = imagePath.length() > 0 ? encodeFile(new File(imagePath)) : "";
		// encodeFile returns an empty string when reading fails, so an unreadable file counts the
		// same as a missing part in the check below.
		String sound = record.soundFile != null && record.soundFile.exists() ? encodeFile(record.soundFile) : "";
		if (content.length() == 0 && image.length() == 0 && sound.length() == 0) {
			Toast.makeText(getContext(), R.string.bottle_empty_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		waitingDialog.show();
		// The duration is sent only when a sound was encoded; otherwise 0 is sent.
		SecretClient.sendBottle(getContext(), content, image, sound, Contants.getLongitude(getContext()),
				Contants.getLatitude(getContext()), Contants.getProvince(getContext()), Contants.getCity(getContext()),
				Contants.getDistrict(getContext()), Contants.getAddress(getContext()), sound.length() > 0 ? duration : 0,
				new SimpleJSONResponseHandler() {
					@Override
					public void success(JSONObject response) {
						// BottleActivity 在扔瓶动画之后自己提示
						if (getIntent().getBooleanExtra("has_toast", true))
							Toast.makeText(getContext(), R.string.bottle_success, Toast.LENGTH_SHORT).show();
						setResult(BottleActivity.REQUEST_CODE_SEND_BOTTLE);
						finish();
					}

					// Both failure handlers do nothing, so the text, image and recording stay in
					// place for another send.
					@Override
					public void networkFail() {
					}

					@Override
					public void logicalFail(int errCode) {
					}

					@Override
					public void onFinish() {
						waitingDialog.dismiss();
					}
				});
	}

	/**
	 * Reads the whole file into an array sized from its length. It loops because one read may
	 * return fewer bytes than asked, and it stops early if the stream ends. Any IOException yields
	 * an empty string.
	 */
	private String encodeFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0)
					break;
				read += n;
			}
			in.close();
			return new String(Base64.encodeBytes(bytes));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries data is handled; a cancelled picker leaves the
		// current image.
		if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The decoded bitmap is written to a new file and its path kept, so a later send
				// encodes this copy rather than the picked original.
				imagePath = FileUtils.saveMyBitmap(getContext(), "bottle_" + System.currentTimeMillis() + ".png", bitmap);
				image_view_bottle_image.setImageBitmap(FileUtils.pressBitmap(bitmap));
				image_view_bottle_image.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
