/*
 * Stand-in for the AMap location SDK (com.amap.api.location.LocationManagerProxy, LocationManagerProxy era). The
 * AMap positioning service is not rebuilt: requests hand on to Android's LocationManager ("lbs" is its network
 * provider, plus GPS where enabled), and each fix it gives, the last known one first, is reported as an
 * AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private final Context context;
	private final LocationManager manager;
	private boolean gpsEnable = true;
	private final Map<AMapLocationListener, LocationListener> forwards = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new LocationManagerProxy(context.getApplicationContext());
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		List<String> providers = new ArrayList<String>();
		if ("lbs".equals(provider)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnable)
				providers.add(LocationManager.GPS_PROVIDER);
		} else {
			providers.add(provider);
		}
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		forwards.put(listener, forward);
		Location last = null;
		for (String name : providers) {
			try {
				manager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
				Location known = manager.getLastKnownLocation(name);
				if (known != null && (last == null || known.getTime() > last.getTime()))
					last = known;
			} catch (RuntimeException e) {
				// no such provider, or no permission for it
				Log.w("LocationManagerProxy", "provider " + name + ": " + e);
			}
		}
		if (last != null) {
			final Location first = last;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onLocationChanged(new AMapLocation(first));
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = forwards.remove(listener);
		if (forward != null)
			manager.removeUpdates(forward);
	}
}
