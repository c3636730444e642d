/* Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation): an Android Location whose province, city, district and area code come from its extras where set. */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	private String extra(String key) {
		Bundle extras = getExtras();
		return extras == null ? null : extras.getString(key);
	}

	public String getProvince() {
		return extra("province");
	}

	public String getCity() {
		return extra("city");
	}

	public String getDistrict() {
		return extra("district");
	}

	public String getAdCode() {
		return extra("adcode");
	}
}
