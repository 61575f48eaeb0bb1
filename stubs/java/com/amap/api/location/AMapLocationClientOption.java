// Stand-in for the AMap location SDK's options; only once/interval, address and mock filtering act on the stand-in's fixes.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	boolean needAddress = true;
	boolean onceLocation;
	boolean onceLocationLatest;
	boolean mockEnable = true;
	long interval = 2000;

	/** Every provider's last fix is read whatever the mode. */
	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	public boolean isOnceLocationLatest() {
		return onceLocationLatest;
	}

	public void setOnceLocationLatest(boolean onceLocationLatest) {
		this.onceLocationLatest = onceLocationLatest;
	}

	/** No scanning is done: the fixes are the device's last known ones. */
	public void setWifiActiveScan(boolean scan) {
	}

	public void setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
