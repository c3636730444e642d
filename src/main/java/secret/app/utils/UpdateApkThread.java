/*
 * Downloads url on its own thread into filePath/fileName, then starts the package installer on the
 * finished file. Any IOException, a non-200 status included, deletes the partial file, passes the
 * error text to callback when there is one, and returns before the installer step.
 */
package secret.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import secret.app.DownloadFileCallback;

/**
 * Downloads an APK into filePath/fileName and then opens the installer for it.
 */
public class UpdateApkThread extends Thread {

	private String url;
	private String filePath;
	private String fileName;
	private Context context;
	private DownloadFileCallback callback;

	public UpdateApkThread(String url, String filePath, String fileName, Context context) {
		this(url, filePath, fileName, context, null);
	}

	/**
	 * callback hears of a failed download; it is called on this thread.
	 */
	public UpdateApkThread(String url, String filePath, String fileName, Context context,
			DownloadFileCallback callback) {
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		File folder = new File(filePath);
		if (!folder.exists()) {
			// A folder that cannot be made surfaces later as an IOException from FileOutputStream,
			// and so takes the error path.
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s between reads; a timeout is an IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Turning a bad status into an IOException lets it share the cleanup and callback
				// below.
				throw new IOException("url: " + url + ", response: " + code);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			// Closing inside the try means a failure while closing is caught and still deletes the
			// file; the finally block closes again.
			out.close();
			in.close();
			conn.disconnect();
		} catch (IOException e) {
			Log.d("download_error", e.toString());
			file.delete();
			if (callback != null) {
				callback.downloadError(e.toString());
			}
			return;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// 安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK is needed because context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Close failures are swallowed so that the finally block cannot replace the exception already
	 * being handled.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
