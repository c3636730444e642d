package secret.app.driftbottle;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class ImageTools {

	/**
	 * The bitmap scaled to the screen width, keeping its aspect ratio. The result is always a new
	 * bitmap, so the caller may recycle the one it passed in.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap) {
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		if (width == bitmap.getWidth()) {
			return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
