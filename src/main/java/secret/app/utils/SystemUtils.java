/*
 * Static helpers shared across the app: dp-to-pixel conversion, locale and device identification,
 * a one-time launcher shortcut, Gson setup, theme-dependent background and text colours, network
 * location tracking, and a login gate that decides whether an action may proceed. Theme helpers
 * read night mode and font colour from the "secret_app" preferences. Location tracking keeps one
 * listener in a static field, so repeated calls replace updates rather than stacking them.
 * Location results go to Contants.updateLocation. The login gate runs its checks in a fixed order.
 * It calls NeedLoginListener.canGo only when the user is ready or a retried login succeeds;
 * otherwise it shows a register or login dialog or a toast.
 */
package secret.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.base.NeedLoginListener;
import secret.app.instruction.InstructionActivity;
import secret.app.instruction.login.LoginActivity;
import secret.app.instruction.login.LoginInstance;
import secret.app.instruction.login.OnLoginStatusChangedListener;
import secret.app.instruction.login.SetNickName;
import secret.app.model.Comment;
import secret.app.model.Lzl;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.json.CommentDeserializer;
import secret.app.utils.json.LzlDeserializer;

@SuppressWarnings("deprecation")
public class SystemUtils {
	public static final boolean fakeDeviceToken = false;

	public static String bgPath;
	public static BitmapDrawable backgroundDrawable = null;
	public static int bgId = -1;
	public static boolean isBgFromId = false;

	/**
	 * @param r
	 *            Resources of your contexts
	 * @param dipValue
	 *            required padding
	 * @return padding in pixles
	 */
	public static int getPixels(Resources r, int dipValue) {
		// applyDimension multiplies by the display density and the cast truncates, so 5 dp at
		// density 1.5 gives 7.5 and returns 7 px, while 8 dp at density 2.0 returns 16.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, r.getDisplayMetrics());
		return px;
	}

	public static boolean isChineseLanguage(Context context) {
		String local = getLocalLanguage(context);
		// getLocalLanguage returns "zh-hans" or "zh-hant" for Chinese, and both contain "zh", so
		// either variant counts as Chinese.
		if (local.indexOf("zh") != -1) {
			return true;
		}
		return false;
	}

	public static boolean isServiceRun(Context context, String ServiceName) {
		boolean isRun = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services the system reports are searched, so a match beyond
		// that limit returns false. The name is compared exactly, so it must be the fully
		// qualified class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		Iterator<ActivityManager.RunningServiceInfo> l = serviceList.iterator();

		while (l.hasNext()) {
			ActivityManager.RunningServiceInfo info = l
					.next();

			if (info.service.getClassName().equals(ServiceName)) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}

	public static String getSerialID() {
		String deviceID = null;
		try {
			// android.os.SystemProperties is not in the public SDK, so it is reached through
			// reflection. Passing the Class object as the receiver works because get is static and
			// the receiver is ignored. Any failure is swallowed and leaves deviceID null before
			// hashing.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			deviceID = (String) (get.invoke(c, "ro.serialno"));
		} catch (Exception e) {
			
		}
		// Each ID getter hashes its raw value with MD5Util.MD5 and adds the same "IMEI_" prefix,
		// whatever the source of the ID.
		deviceID = MD5Util.MD5(deviceID);
		return "IMEI_" + deviceID;
	}

	public static String getDeviceID(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission on the platform.
		String deviceID = tManager.getDeviceId();
		deviceID = MD5Util.MD5(deviceID);
		return "IMEI_" + deviceID;
	}

	public static String getAndroidID(Context context) {
		String androidID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		androidID = MD5Util.MD5(androidID);
		return "IMEI_" + androidID;
	}

	public static String getOsInfo() {
		// Fields are joined with "**", so a model "X1" on release 4.4 with SDK 19 gives
		// "X1**4.4**19". VERSION.SDK is the string form of the API level.
		return Build.MODEL + "**" + android.os.Build.VERSION.RELEASE + "**"
				+ android.os.Build.VERSION.SDK;
	}

	public static int NetWorkType(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns one of the TelephonyManager.NETWORK_TYPE_* constants for the current mobile data
		// connection.
		return tm.getNetworkType();
	}

	public static String getLocalLanguage(Context ctx) {
		String local = Locale.getDefault().getLanguage();
		String language;
		// Non-Chinese languages are returned as the bare code, such as "en". For Chinese, the
		// country comes from the resources configuration rather than the default locale. TW gives
		// "zh-hant", and every other country, including HK, gives "zh-hans".
		if (!local.equals("zh")) {
			language = local;
		} else {
			if (ctx.getResources().getConfiguration().locale.getCountry()
					.equals("TW")) {
				language = "zh-hant";
			} else {
				language = "zh-hans";
			}
		}

		return language;
	}

	public static void addShortcut(Context context) {
		// Devices whose model string contains "MI" anywhere (case-sensitive) never get a shortcut.
		if(Build.MODEL.contains("MI")){
			return;
		}
		
        SharedPreferences settings= context.getSharedPreferences("shortcut",0);
        // The "shortcut" flag in the "shortcut" preferences file makes this a one-time action. The
        // flag is set once the broadcast has been sent, whether or not a launcher acts on it.
        Boolean existCheck=settings.getBoolean("shortcut", false);
        if (!existCheck) {
            // The install broadcast carries the icon, label, a no-duplicate hint and the intent
            // that opens InstructionActivity as a main launcher entry.
            Intent intent = new Intent(      
            "com.android.launcher.action.INSTALL_SHORTCUT");                                
            intent.putExtra(      
            Intent.EXTRA_SHORTCUT_ICON_RESOURCE,       
            Intent.ShortcutIconResource.fromContext(context,       
            R.drawable.ic_launcher));       
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));       
            intent.putExtra("duplicate", false);//是否重复创建           
            //设置快捷方式要启动的Intent          
            Intent sIntent = new Intent(Intent.ACTION_MAIN);      
            sIntent.addCategory(Intent.CATEGORY_LAUNCHER);      
            sIntent.setClass(context, InstructionActivity.class);     
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sIntent);       
            //发送广播消息创建快捷方式       
            context.sendBroadcast(intent); 
            
            
            SharedPreferences settings2 = context.getSharedPreferences("shortcut", 0);
        	SharedPreferences.Editor editor = settings2.edit();
        	editor.putBoolean("shortcut", true);
        	editor.commit();
        }

	}

	
	
	public static String getRandomStr() {
		// nextInt(99999) yields 0 to 99998 with no zero padding, so the string varies in length,
		// from "0" up to "99998"; for example, "42".
		return "" + new Random().nextInt(99999);
	}

	/**
	 * @param r
	 *            Resources of your contexts
	 * @param dipValue
	 *            required padding
	 * @return padding in pixles
	 */
	public static int getPixels(Resources r, float dipValue) {
		// The float overload keeps fractional dp until the final truncation, so 0.5 dp at density
		// 3.0 gives 1.5 and returns 1 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, r.getDisplayMetrics());
		return px;
	}

	public static Gson getGson(){
		// With LOWER_CASE_WITH_UNDERSCORES, a Java field userName maps to the JSON key
		// "user_name". Comment and Lzl are always read through their custom deserializers.
		GsonBuilder builder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
	    builder.registerTypeAdapter(Comment.class, new CommentDeserializer());
	    builder.registerTypeAdapter(Lzl.class, new LzlDeserializer());
		return builder.create();
	}
	
	public static Gson getGson(FieldNamingPolicy policy){
		// Uses the same adapters as the no-argument version, but the caller chooses the field
		// naming, for JSON whose keys are not in underscore style.
		GsonBuilder builder = new GsonBuilder().setFieldNamingPolicy(policy);
	    builder.registerTypeAdapter(Comment.class, new CommentDeserializer());
	    builder.registerTypeAdapter(Lzl.class, new LzlDeserializer());
		return builder.create();
	}

	public static void resetNightMode(Context context) {
	}

	public static void resetBackground(Context context,
			SharedPreferences sharedPreferences, ImageView mainBackground) {
		
		// Night mode comes from the "tag_is_night_mode" key of the "secret_app" preferences and
		// defaults to day. Night selects bg and day selects bg_day.
		Boolean isNightMode = context.getSharedPreferences("secret_app", 0).getBoolean("tag_is_night_mode", false);
		
		if (isNightMode) {
			mainBackground
					.setImageResource(R.drawable.bg);
		} else {
			mainBackground
					.setImageResource(R.drawable.bg_day);
		}

	}

	public static void resetBackgroundDrawable(Context context, Resources res,
			SharedPreferences sharedPreferences) {
	}

	public static int getBackgroundId(SharedPreferences sharedPreferences) {
		return R.drawable.bg;
	}

	public static void resetTextColor(Context context, TextView[] textViews,
			int[] oldColors) {
		// 100 (white, the default): day keeps the screen's colours, night gives the callers' (the dark
		// look's); 101: black
		int tag = context.getSharedPreferences("secret_app", 0).getInt("tag_font_color", 100);
		// oldColors is indexed in parallel with textViews, so it must be at least as long.
		for (int n = 0; n < textViews.length; n++) {
			if (tag == 101) textViews[n].setTextColor(Color.BLACK);
			else if (ThemeSettingActivity.isNightMode(context)) textViews[n].setTextColor(oldColors[n]);
		}
	}
	
	public static void resetTextSize(Context context, TextView[] textViews,
			int[] smallSizes, int[] mediumSizes, int[] largeSizes) {
	}
	
	
	/**
	 * Holds the listener registered by the latest getLoca call, so the next call can unregister it
	 * first; it stays null until getLoca first succeeds in getting a manager.
	 */
	private static AMapLocationListener sLocationListener = null;

	/**
	 * Each call replaces the previous listener on the application-context manager. Network ("lbs")
	 * updates arrive every 5000 ms or after 10 m of movement.
	 */
	public static void getLoca(final Context context){
		// A new listener is built on each call and captures context, which is later handed to
		// Contants.updateLocation.
		AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(Location arg0) {
			}

			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				// Null updates are dropped. cityCode and desc stay empty strings when the extras
				// bundle is absent, but they become null if the bundle lacks those keys.
				if (aMapLocation != null) {
					Double geoLat = aMapLocation.getLatitude();
					Double geoLng = aMapLocation.getLongitude();
					String cityCode = "";
					String desc = "";
					Bundle locBundle = aMapLocation.getExtras();
					if (locBundle != null) {
						cityCode = locBundle.getString("citycode");
						desc = locBundle.getString("desc");
					}
					String info = "定位成功:(" + geoLng + "," + geoLat + ")" + "\n精    度    :"
							+ aMapLocation.getAccuracy() + "米" + "\n定位方式:"
							+ aMapLocation.getProvider() + "\n定位时间:" + cityCode
							+ "\n位置描述:" + desc + "\n省:" + aMapLocation.getProvince()
							+ "\n市:" + aMapLocation.getCity() + "\n区(县):"
							+ aMapLocation.getDistrict() + "\n区域编码:"
							+ aMapLocation.getAdCode();
					// When the province is known, province, city and district fill the three place
					// arguments. When it is null, city and district move up into the first two and
					// the third is an empty string. desc is passed last in both cases.
					if(aMapLocation.getProvince()!=null){
						Contants.updateLocation(context,geoLng,geoLat,aMapLocation.getProvince(),
								aMapLocation.getCity(),aMapLocation.getDistrict(),desc);
					}else {
						Contants.updateLocation(context,geoLng,geoLat,aMapLocation.getCity(),
								aMapLocation.getDistrict(),"",desc);
					}

				}
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// The manager is bound to the application context rather than to the caller.
		LocationManagerProxy mAMapLocationManager = LocationManagerProxy
				.getInstance(context.getApplicationContext());
		if (mAMapLocationManager != null) {
			mAMapLocationManager.setGpsEnable(false); // 否使用定位sdk内带的GPS定位能力
														// true,定位速度慢耗电，定位精度高
														// false，定位速度快耗电更少，定位精度一般
			
			if (sLocationListener != null) {
				// Removing the previous listener before registering leaves at most one active
				// listener from this method.
				mAMapLocationManager.removeUpdates(sLocationListener);
			}
			sLocationListener = mAMapLocationListener;
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000L, 10.0F,
					mAMapLocationListener);
		}

	}
	
	public interface LocationEnd{
		void locationEnd(String position,double lat,double lng);
	}


	/**
	 * Shows the register prompt. The layout's own styling serves night mode; in day mode the root
	 * background, all three text colours and both separators switch to day resources.
	 */
	private static void openRegisterDialogAlert(final Activity context) {

		final  View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_register_now, null);
		final View layout_dialog_root =  dialogView.findViewById(R.id.layout_dialog_root);
		
		final TextView text_view1 = (TextView)dialogView.findViewById(R.id.text_view1);
		final TextView text_view2 = (TextView)dialogView.findViewById(R.id.text_view2);
		final TextView text_view3 = (TextView)dialogView.findViewById(R.id.text_view3);
		
		final View seperator1 =  dialogView.findViewById(R.id.seperator1);
		final View seperator2 =  dialogView.findViewById(R.id.seperator2);
		
		if(!ThemeSettingActivity.isNightMode(context)){
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(context.getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(context.getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(context.getResources().getColor(R.color.text_color_day));
			seperator1.setBackgroundColor(context.getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(context.getResources().getColor(R.color.seperator_day));
		}
		
		// The window look comes from R.style.dialog, and the inflated view is set as its content
		// just before show.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);

		layout_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The extras tell SetNickName it was opened from this prompt (launch type 100,
				// nickname type 1). The fade transition is applied before the prompt is dismissed.
				Intent setnickname_i = new Intent(context, SetNickName.class);
				setnickname_i.putExtra("extra_launch_type", 100);
				setnickname_i.putExtra("set_nick_name_type", 1);
				context.startActivity(setnickname_i);
				context.overridePendingTransition(
						R.anim.fade, R.anim.hold);	
				dialog.dismiss();
			}
		});

		layout_cancel
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// Tapping outside closes the dialog just as cancel does, and neither path reports back to
		// the caller.
		dialog.setCanceledOnTouchOutside(true);

		dialog.setContentView(dialogView);

		dialog.show();
	}
	
	
	/**
	 * The checks below run in order and the first match wins. listener.canGo is called only on the
	 * final branch or after a retried login succeeds; on every other path the caller's action does
	 * not run.
	 */
	public static void someThingNeedLogin(final DefaultActivity context,final NeedLoginListener listener) {

		final SharedPreferences sharedPreferences = context.getSharedPreferences("secret_app", 0);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		
		final LoginInstance loginInstance = LoginInstance.getInstance();
		
		// For unregistered users, "tag_is_need_to_show_bg_setting" is cleared before the register
		// prompt. The retry path below does the same when login reports the user as unregistered.
		if(InstructionActivity.getLoginStatus(context) == InstructionActivity.STATUS_NOT_REGISTERED ) {
			editor.putBoolean("tag_is_need_to_show_bg_setting", false);
			editor.commit();
			openRegisterDialogAlert(context);
		} else if(InstructionActivity.getLoginStatus(context) == InstructionActivity.STATUS_NOT_INPUT_PASSWORD) {
			openLoginDialogAlert(context);
		}else if(loginInstance.getCachedUserId(context) == 0
				&& loginInstance.getStatus() == LoginInstance.LoginStatus.TRYING){
			// A cached user id of 0 means there is no session yet. While a login attempt is in
			// flight, the user is only told to wait and the action is dropped.
			Toast.makeText(context, R.string.logining_please_wait, Toast.LENGTH_SHORT).show();    
		}else if(loginInstance.getCachedUserId(context) == 0
				&& loginInstance.getStatus() == LoginInstance.LoginStatus.FAILED){
			//retry login
			context.waitingDialog.show();
			// After a failed login, a retry runs behind the activity's waiting dialog, which each
			// callback dismisses first. On success the original action continues through canGo; on
			// failure only a toast is shown.
			loginInstance.login(context, new OnLoginStatusChangedListener(){

				@Override
				public void onSucceed() {
					context.waitingDialog.dismiss();
					listener.canGo();
				}

				@Override
				public void onFailed() {
					context.waitingDialog.dismiss();
					Toast.makeText(context, R.string.login_failed_please_restart_app, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void notRegistered() {
					context.waitingDialog.dismiss();
					editor.putBoolean("tag_is_need_to_show_bg_setting", false);
					editor.commit();
					openRegisterDialogAlert(context);
				}});
			}else {
			// Reached when the user is registered, the password has been entered, and either a
			// user id is cached or login is neither trying nor failed; the action proceeds at
			// once.
			listener.canGo();
		}
	}

	/**
	 * Handles layout and theming the same way as the register prompt, but uses the login layout.
	 * OK opens LoginActivity without a custom transition.
	 */
	private static void openLoginDialogAlert(final Activity context) {

		final  View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_login_now, null);
		final View layout_dialog_root =  dialogView.findViewById(R.id.layout_dialog_root);
		
		final TextView text_view1 = (TextView)dialogView.findViewById(R.id.text_view1);
		final TextView text_view2 = (TextView)dialogView.findViewById(R.id.text_view2);
		final TextView text_view3 = (TextView)dialogView.findViewById(R.id.text_view3);
		
		final View seperator1 =  dialogView.findViewById(R.id.seperator1);
		final View seperator2 =  dialogView.findViewById(R.id.seperator2);
		
		if(!ThemeSettingActivity.isNightMode(context)){
			layout_dialog_root.setBackgroundResource(R.drawable.article_row_bg_day);
			text_view1.setTextColor(context.getResources().getColor(R.color.text_color_day));
			text_view2.setTextColor(context.getResources().getColor(R.color.text_color_day));
			text_view3.setTextColor(context.getResources().getColor(R.color.text_color_day));
			seperator1.setBackgroundColor(context.getResources().getColor(R.color.seperator_day));
			seperator2.setBackgroundColor(context.getResources().getColor(R.color.seperator_day));
		}
		
		final Dialog dialog = new Dialog(context, R.style.dialog);
		
		View layout_ok = dialogView.findViewById(R.id.layout_ok);
		View layout_cancel = dialogView.findViewById(R.id.layout_cancel);

		layout_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});

		layout_cancel
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setCanceledOnTouchOutside(true);

		dialog.setContentView(dialogView);

		dialog.show();
	}
	
}
