/* Stand-in for Umeng push's registrar (com.umeng.message.UmengRegistrar): the device token is the system property stub.umeng.device_token, else none (null). */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return System.getProperty("stub.umeng.device_token");
	}
}
