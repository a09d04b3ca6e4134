/*
 * Keeps one shared ALLocationManager in a static field, created on the first request and cleared
 * by deleteInstance.
 */
package atp.android.lib.location;

import android.content.Context;

public class ALSingltonLocationManager extends ALLocationManager {
	private static ALSingltonLocationManager _sInstance;
	
	private ALSingltonLocationManager(Context context) {
		super(context);
	}
	
	private ALSingltonLocationManager(Context context, int minTime, int minRange) {
		super(context, minTime, minRange);
	}
	
	public static ALSingltonLocationManager getInstance(Context context) {
		return getInstance(context, ALLocationManager.DEFAULT_MIN_TIME, ALLocationManager.DEFAULT_MIN_RANGE);
	}
	
	public static ALSingltonLocationManager getInstance(Context context, int minTime, int minRange) {
		if(_sInstance == null) {
			// minTime and minRange apply only on the first call; later calls return the existing
			// instance and ignore their arguments.
			_sInstance = new ALSingltonLocationManager(context, minTime, minRange);
		}
		return _sInstance;
	}
	
	public static void deleteInstance() {
		if(_sInstance != null) {
			// Stops updates before dropping the instance; the next getInstance builds a new one.
			_sInstance.stopLocation();
			_sInstance = null;
		}
	}
}
