// 替身：百度定位SDK（本机取不到）的 LocationClient。交给 Android 的 LocationManager：
// GPS 或网络定位的最后位置，以及 start() 到 stop() 之间的位置更新，都交给注册的 BDLocationListener。
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private LocationManager locationManager;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		for (String provider : PROVIDERS) {
			if (locationManager.getProvider(provider) != null) {
				// The span goes to Android as minimum milliseconds, so the default 0 streams
				// updates, whereas Baidu treats a span under 1000 as one fix.
				locationManager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
			}
		}
	}

	public void requestLocation() {
		for (String provider : PROVIDERS) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				onLocationChanged(location);
				return;
			}
		}
	}

	public void stop() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
