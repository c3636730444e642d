/*
 * Sign-in and sharing through the QQ and Weibo SDKs. Both public share paths feed the private
 * showShareDialog, which hands a titled list (QQ, Weibo, SMS, cancel) to DialogUtils.showDialog.
 * Each row sends its own text. onShared runs only when QQ or Weibo reports success; for SMS it
 * runs as soon as the SMS screen starts.
 */
package secret.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import secret.app.R;
import secret.app.model.Article;
import secret.app.utils.ui.DialogUtils;

/**
 * QQ and Weibo sign-in, and the share dialogs (QQ, Weibo, SMS) for a secret or for the app.
 */
public class ShareUtils {

	private static final String APP_URL = "http://app.example/";

	public static void loginWithQQ(Activity activity, Tencent tencent, IUiListener listener) {
		// "all" is passed as the requested scope; the login result reaches listener.
		tencent.login(activity, "all", listener);
	}

	public static void loginWithSina(SsoHandler ssoHandler, Activity activity, WeiboAuthListener listener) {
		ssoHandler.authorize(listener);
	}

	/**
	 * Shares the app; a completed share counts as "shared" (SayHelloUtils.shared), which unlocks
	 * the drift bottle.
	 */
	public static void showShareAppDialog(final Activity activity, Tencent tencent, IWeiboShareAPI weibo,
			SsoHandler ssoHandler) {
		String text = activity.getString(R.string.app_share_text);
		// One text serves QQ, Weibo and SMS alike, and the app name is the QQ title.
		showShareDialog(activity, tencent, weibo, activity.getString(R.string.app_name), text, text, text, APP_URL,
				new Runnable() {
					@Override
					public void run() {
						SayHelloUtils.shared(activity);
					}
				});
	}

	/**
	 * Shares a secret. The two flags and the last argument are unused: every caller passes false,
	 * false and null.
	 */
	public static void showShareDialog(boolean isSelf, Article article, Activity activity, Tencent tencent,
			IWeiboShareAPI weibo, SsoHandler ssoHandler, boolean withImage, Object image) {
		// Each channel gets its own text from the article; onShared is null, so sharing a secret
		// has no follow-up step.
		showShareDialog(activity, tencent, weibo, activity.getString(R.string.app_name),
				article.getShareTextForQQKongJian(activity), article.getShareTextForSina(activity),
				article.getShareTextForMessage(activity), article.getWebUrl(), null);
	}

	private static void showShareDialog(final Activity activity, final Tencent tencent, final IWeiboShareAPI weibo,
			final String title, final String qqText, final String weiboText, final String messageText,
			final String url, final Runnable onShared) {
		// titles[0] is the dialog title, so listeners[0] is null and is never run. With the title
		// the rows are titles[1..4], and a tap on row r runs listeners[r + 1]; e.g. the Weibo row
		// (r = 1) runs listeners[2].
		String[] titles = { "分享到", "QQ", "新浪微博", "短信", activity.getString(R.string.cancel) };
		View.OnClickListener[] listeners = { null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("title", title);
				params.putString("summary", qqText);
				params.putString("targetUrl", url);
				// onShared runs only from onComplete; an error shows a toast, and a cancel does
				// nothing.
				tencent.shareToQQ(activity, params, new IUiListener() {
					@Override
					public void onComplete(JSONObject response) {
						if (onShared != null) {
							onShared.run();
						}
					}

					@Override
					public void onError(UiError uiError) {
						Toast.makeText(activity, R.string.qq_error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weibo.sendRequest(activity, weiboText, new IWeiboHandler.Response() {
					@Override
					public void onResponse(BaseResponse response) {
						// Only errCode 0 counts as shared.
						if (response.errCode == 0 && onShared != null) {
							onShared.run();
						}
					}
				});
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "smsto:" with no number leaves the recipient to the user in the SMS app, with
				// the body filled in.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", messageText);
				activity.startActivity(intent);
				// The SMS screen gives no result back, so the share counts as done once it is
				// started.
				if (onShared != null) {
					onShared.run();
				}
			}
		}, new View.OnClickListener() {
			// The cancel row needs no action, since any row tap already closes the dialog.
			@Override
			public void onClick(View v) {
			}
		} };
		DialogUtils.showDialog(activity, true, titles, listeners);
	}
}
