package secret.app.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Asks the server for the app version (VersionUtil) and reports to the handler: what 1 when a
 * newer version can be downloaded, 0 otherwise.
 */
public class CheckVersion implements Runnable {

	private Context context;
	private Handler handler;

	public CheckVersion(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(VersionUtil.isNeedUpdate(context) ? 1 : 0);
	}
}
