// Stand-in for the Baidu location SDK (not the SDK itself). There is no positioning here: a started client
// delivers `fix` (set by a test or by the start) to its listeners on the main thread; with no fix it delivers nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static BDLocation fix;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	/**
	 * Only 0 or 1 here; the SDK also returns codes for no listener or too-frequent requests.
	 */
	public int requestLocation() {
		final BDLocation location = fix;
		if (started && location != null)
			new Handler(Looper.getMainLooper()).post(() -> {
				for (BDLocationListener l : listeners)
					l.onReceiveLocation(location);
			});
		return started ? 0 : 1;
	}
}
