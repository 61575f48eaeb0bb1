// Stand-in for the AMap location SDK's client: reports the device's newest last known fix, named by Android's Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			AMapLocation location = locate();
			if (!option.onceLocation) {
				handler.postDelayed(this, Math.max(1000, option.interval));
			}
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void stopLocation() {
		handler.removeCallbacks(tick);
	}

	/**
	 * Unlike the AMap SDK, which runs its own positioning, this stub takes no new fix. It picks
	 * the newest last known location across Android's providers and names the city through
	 * Android's Geocoder.
	 */
	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (option.mockEnable || !fix.isFromMockProvider())
						&& (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
		} catch (SecurityException e) {
			return new AMapLocation(12);
		}
		if (best == null) {
			return new AMapLocation(2);
		}
		if (!option.needAddress) {
			return new AMapLocation(best, null);
		}
		List<Address> addresses;
		try {
			addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
		} catch (IOException | IllegalArgumentException e) {
			return new AMapLocation(4);
		}
		if (addresses == null || addresses.isEmpty()) {
			return new AMapLocation(4);
		}
		Address address = addresses.get(0);
		String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
		return new AMapLocation(best, city);
	}
}
