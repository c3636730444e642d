package secret.app.utils;

import android.os.AsyncTask;

/**
 * 通用AsyncTask类
 */
public abstract class SimpleAsyncTask extends AsyncTask<Integer, Integer, Integer> {
}
