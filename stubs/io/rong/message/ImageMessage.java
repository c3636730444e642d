/* Stand-in for the RongCloud IM image message (io.rong.message.ImageMessage, SDK 1.x): an image's URI and an extra. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.RongIMClient;

public class ImageMessage extends RongIMClient.MessageContent {
	private final Uri imageUri;

	private ImageMessage(Uri imageUri) {
		super("RC:ImgMsg");
		this.imageUri = imageUri;
	}

	public static ImageMessage obtain(Uri imageUri) {
		return new ImageMessage(imageUri);
	}

	public Uri getImageUri() {
		return imageUri;
	}
}
