// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which cannot be had.
// It hands on to Android's LocationManager: while started it keeps the GPS (if openGps) and
// network providers updating, and at once on start()/requestLocation(), then every scanSpan ms,
// it calls the registered listeners on the main thread with the newest last known fix of those
// providers. No fix, no call. Coordinates are the device's own; the coordinate type is only kept.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	// fixes are read as last known ones at each scan; the updates only keep them fresh
	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location location) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable scan = new Runnable() {
		public void run() {
			if (!started)
				return;
			BDLocation location = lastFix();
			if (location != null) {
				for (BDLocationListener listener : listeners)
					listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started)
			return;
		started = true;
		List<String> enabled = manager.getProviders(true);
		for (String provider : providers()) {
			if (enabled.contains(provider))
				manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
		}
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		manager.removeUpdates(updates);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started) {
			handler.removeCallbacks(scan);
			handler.post(scan);
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps)
			providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	private BDLocation lastFix() {
		Location fix = null;
		for (String provider : providers()) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (fix == null || last.getTime() > fix.getTime()))
				fix = last;
		}
		if (fix == null)
			return null;
		BDLocation location = new BDLocation();
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.radius = fix.getAccuracy();
		location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161;
		if (option.isNeedAddress)
			location.addrStr = address(fix);
		return location;
	}

	private String address(Location fix) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found == null || found.isEmpty())
				return null;
			// the first line holds the whole address
			return found.get(0).getAddressLine(0);
		} catch (IOException e) {
			return null;
		}
	}
}
