/*
 * Starts a background download of the update package named by Contants.DOWNLOAD_URL into the
 * download folder under the storage path and shows a start toast. It then stops this start
 * request. Errors are shown as toasts on the main thread.
 */
package secret.app.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import secret.app.DownloadFileCallback;
import secret.app.R;
import secret.app.utils.Contants;
import secret.app.utils.FileUtils;
import secret.app.utils.UpdateApkThread;

/**
 * Downloads the new version found by CheckVersion (Contants.DOWNLOAD_URL) and opens its installer.
 * The int extra "titleId" is the string shown while the download starts.
 */
public class SystemUpdateService extends Service implements DownloadFileCallback {

	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The handler is bound to the main looper, so downloadError can be called from the
		// download thread and still show its toast.
		handler = new Handler(Looper.getMainLooper());
		int titleId = intent == null ? R.string.app_file : intent.getIntExtra("titleId", R.string.app_file);
		String url = Contants.DOWNLOAD_URL;
		if (url == null || url.length() == 0) {
			downloadError(getString(R.string.err_network));
		} else {
			Toast.makeText(this, getString(titleId) + " " + getString(R.string.begin_download), Toast.LENGTH_SHORT).show();
			// The file name is the text after the last slash. With no slash the whole URL is used,
			// and a URL ending in a slash falls back to the title string plus .apk.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			if (fileName.length() == 0) {
				fileName = getString(titleId) + ".apk";
			}
			new UpdateApkThread(url, FileUtils.getSDPath(this) + "/secret/download", fileName, getApplicationContext(), this).start();
		}
		// The thread finishes the download on its own.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public void downloadError(final String errorText) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
