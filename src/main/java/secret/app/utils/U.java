/*
 * Debug logging helpers write to the "[secret]" tag only when debugFlag is true, which it is not
 * here. The class also provides a shortcut to the CacheData singleton.
 */
package secret.app.utils;

import android.util.Log;

public class U {

	private static boolean debugFlag = false;
	public static void dout(String tag, String str){
		if(debugFlag)
			Log.d( "[secret]", tag + "-----------------------" +str);
	}
	
	public static void dout(String str) {
		if (debugFlag)
			Log.d("[secret]", "str" + "---------------------" + str);
	}
	
	public static void dout(String tag, int i){
		if(debugFlag)
			Log.d( "[secret]", tag + "--int---------------------" +i);
	}

	public static CacheData getCacheData() {
		return CacheData.getInstance();
	}
}
