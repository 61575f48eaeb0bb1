// Stand-in for the AMap location SDK's listener (fixes come from Android's own LocationManager).
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
