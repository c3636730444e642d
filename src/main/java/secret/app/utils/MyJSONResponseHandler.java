/*
 * Base response handler that turns the server's JSON envelope into success or failure callbacks
 * and shows toasts for alerts and network errors. onSuccess checks for an alert first and then the
 * err code; onFinish forwards to the overridable onRequestFinish hook.
 */
package secret.app.utils;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import secret.app.R;

public abstract class MyJSONResponseHandler extends JsonHttpResponseHandler {
	Context context;
	boolean notifyUserError = true;
	public MyJSONResponseHandler(Context context) {
		this.context = context;
	}
	public MyJSONResponseHandler(Context context, boolean notifyUserError) {
		this.context = context;
		this.notifyUserError = notifyUserError;
	}
	public abstract void onRequestSuccess(JSONObject response);

	/**
	 * The default failure handling only shows a toast, and only when notifyUserError is true.
	 */
	public void onRequestFail(int errCode) {
		if (notifyUserError)
			Toast.makeText(context, R.string.err_network, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		int err = response.optInt("err");
		String alert = response.optString("alert");
		String alert_en = response.optString("alert_en");
		// A non-empty alert is shown in Chinese or English and ends handling, so neither
		// onRequestSuccess nor onRequestFail runs; a missing err reads as 0 and counts as success.
		if(alert.length() > 0){
			if(SystemUtils.isChineseLanguage(context)){
				Toast.makeText(context,alert, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context,alert_en, Toast.LENGTH_SHORT).show();
			}
		}else{
			if (err == 0) {
				onRequestSuccess(response);
			} else {
				onRequestFail(err);
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						  Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		// This toast is shown even when notifyUserError is false.
		Toast.makeText(context, R.string.err_network, Toast.LENGTH_SHORT).show();
	}
	public void onRequestFinish() {

	}

	@Override
	public void onFinish() {
		onRequestFinish();
	}
}
