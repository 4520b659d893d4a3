// Stand-in for the Baidu location SDK's client (the SDK and its location service are not rebuilt
// here): start() reads the last fix Android's LocationManager has (GPS when the option opens it,
// then network, then passive) and hands it to the listeners on the main thread, once, or every
// scanSpan ms while started. Without a fix the listeners get null. Coordinates are passed on as
// the device gives them, whatever coordinate type is asked for.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			Location last = lastKnown();
			BDLocation location = last == null ? null : new BDLocation(last.getLatitude(), last.getLongitude());
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				// Null when there is no fix, where the SDK passes a BDLocation carrying an error
				// locType.
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = option.openGps ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		try {
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					return l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return null;
	}
}
