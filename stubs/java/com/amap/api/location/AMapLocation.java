// Stand-in for the AMap location SDK's fix: an Android Location plus a city name and an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final int errorCode;
	private final String city;

	AMapLocation(Location fix, String city) {
		super(fix);
		this.city = city;
		this.errorCode = 0;
	}

	/** A failed fix: 2 no fix on the device, 4 no address from the geocoder, 12 no location permission. */
	AMapLocation(int errorCode) {
		super("lbs");
		this.city = null;
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getCity() {
		return city;
	}
}
