// Stand-in for the AMap location SDK's fix: an Android Location plus a city name and an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final int errorCode;
	private final String errorInfo;
	private final String city;

	AMapLocation(Location fix, String city) {
		super(fix);
		this.city = city;
		this.errorCode = 0;
		this.errorInfo = null;
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("lbs");
		this.city = null;
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCity() {
		return city;
	}
}
