/*
 * Wraps the platform LocationManager, listening to the enabled GPS and network providers and
 * keeping the latest fix. A small status enum tracks whether updates are stopped, starting,
 * running or cut off by a disabled provider. startLocation only registers listeners from the
 * stopped state, and stopLocation returns to it. Each fix is stored and pushed to the one
 * registered callback, which is also told when the GPS engine stops or a provider is disabled.
 */
package atp.android.lib.location;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import atp.android.lib.source.ALGlobal;

import com.google.android.maps.GeoPoint;

import java.util.Date;
import java.util.List;

public class ALLocationManager implements LocationListener, GpsStatus.Listener {
	protected static final int DEFAULT_MIN_TIME = 1000;
	protected static final int DEFAULT_MIN_RANGE = 0;
	private ALLocationManagerCallback _callback;
	private LocationManager _manager;
	private ALLocationManagerStatus _status;
	private Location _bufLocation;
	private double _lng;
	private double _lat;
	private int _minTime;
	private int _minRange;

	/**
	 * NOT_SERVICE is the only state from which startLocation registers listeners; LOADING_SERVICE
	 * covers the wait between registering and the first GPS event or fix.
	 */
	private enum ALLocationManagerStatus {
		NOT_SERVICE,
		LOADING_SERVICE,
		START_SERVICE,
		PROVIDER_OFF,
	}
	
	public interface ALLocationManagerCallback {
		public void getGpsData(double lat, double lng);
		public void stopService();
		public void offProvider();
	}
	
	public ALLocationManager(Context context) {
		init(context, DEFAULT_MIN_TIME, DEFAULT_MIN_RANGE);
	}
	
	public ALLocationManager(Context context, int minTime, int minRange) {
		init(context, minTime, minRange);
	}
	
	private void init(Context context, int minTime, int minRange) {
		_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		_status = ALLocationManagerStatus.NOT_SERVICE;
		_bufLocation = null;
		_minTime = minTime;
		_minRange = minRange;
		// These are -1 until a fix arrives and again after stopLocation; isStartLocation,
		// getGeoPoint and getGeoField test _bufLocation rather than these values.
		_lat = -1;
		_lng = -1;
		_callback = null;
	}

	public boolean startLocation(Context context) {
		// Any state other than NOT_SERVICE, PROVIDER_OFF included, returns true without
		// registering again; stopLocation must run first to restart.
		if (_status != ALLocationManagerStatus.NOT_SERVICE) {
			return true;
		} else if (_manager == null) {
			_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		if (useGpsService()) {
			_status = ALLocationManagerStatus.LOADING_SERVICE;

			List<String> list = _manager.getProviders(true);
			// Each enabled GPS or network provider gets its own registration, so both can feed
			// onLocationChanged with this manager as the listener.
			for (String str : list) {
				if (str.equals(LocationManager.GPS_PROVIDER)
						|| str.equals(LocationManager.NETWORK_PROVIDER)) {
					_manager.requestLocationUpdates(str, _minTime, _minRange, this);
					// GpsStatus listeners are refused above API 30.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
						_manager.addGpsStatusListener(this);
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	public boolean startLocation(Context context, int minTime, int minRange) {
		// While updates are running the new values are stored but take effect only after
		// stopLocation and a later start.
		_minTime = minTime;
		_minRange = minRange;
		return startLocation(context);
	}

	public void stopLocation() {
		if (_manager != null) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
				_manager.removeGpsStatusListener(this);
			}
			_manager.removeUpdates(this);
			_bufLocation = null;
			_lat = -1;
			_lng = -1;
			_status = ALLocationManagerStatus.NOT_SERVICE;
		}
	}

	/**
	 * True when at least one of the GPS and network providers is switched on, even if no fix
	 * exists yet.
	 */
	public boolean useGpsService() {
		return ((_manager != null) && (_manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || _manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));
	}

	public void startGPSSettingActivity(Context context) {
		final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
		final Intent intent = new Intent(action);
		context.startActivity(intent);
	}

	public void setCallback(ALLocationManagerCallback callback) {
		_callback = callback;
	}

	public double getLongitude() {
		return _lng;
	}

	public double getLatitude() {
		return _lat;
	}
	
	public GeoPoint getGeoPoint() {
		// GeoPoint takes microdegrees: a latitude of 12.345678 becomes 12345678, with the cast
		// truncating any further digits.
		return _bufLocation != null ? new GeoPoint((int) (_lat * 1000000), (int) (_lng * 1000000)) : null;
	}
	
	public GeomagneticField getGeoField() {
		// Uses the altitude of the last fix and the current time in milliseconds.
		return _bufLocation != null ? new GeomagneticField((float)_lat, (float)_lng, (float)_bufLocation.getAltitude(), (new Date()).getTime()) : null;
	}

	public boolean isStartLocation() {
		// The GPS engine reports it has started before its first fix; a position is held only
		// once a fix has come.
		return (_status == ALLocationManagerStatus.START_SERVICE && _bufLocation != null);
	}

	@Override
	public void onLocationChanged(Location location) {
		ALGlobal.log("location manager:locationChanged lat:" + location.getLatitude() + ", lng:" + location.getLongitude());

		// A fix arriving after stopLocation leaves the status stopped, though its position is
		// still stored and passed on.
		if (_status != ALLocationManagerStatus.NOT_SERVICE) {
			_status = ALLocationManagerStatus.START_SERVICE;
		}
		_lat = location.getLatitude();
		_lng = location.getLongitude();
		_bufLocation = location;

		if (_callback != null) {
			_callback.getGpsData(_lat, _lng);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		ALGlobal.log("location manager:ProviderDisabled");
		// Either provider being disabled marks the whole manager as cut off.
		_status = ALLocationManagerStatus.PROVIDER_OFF;
		if (_callback != null) {
			_callback.offProvider();
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		ALGlobal.log("location manager:ProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		ALGlobal.log("location manager:statusChanged");

		switch (status) {
		case LocationProvider.AVAILABLE:
			ALGlobal.log("location manager:AVAILABLE");
			break;

		case LocationProvider.OUT_OF_SERVICE:
			ALGlobal.log("location manager:OUT_OF_SERVICE");
			break;

		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			ALGlobal.log("location manager:TEMPORARILY_UNAVAILABLE");
			break;

		default:
			break;
		}
	}

	@Override
	public void onGpsStatusChanged(int event) {
		ALGlobal.log("location manager:gpsStatusChanged");

		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			_status = ALLocationManagerStatus.START_SERVICE;
			ALGlobal.log("location manager:GPS_EVENT_STARTED");
			break;

		case GpsStatus.GPS_EVENT_STOPPED:
			ALGlobal.log("location manager:GPS_EVENT_STOPPED");
			if(_callback != null) {
				// After PROVIDER_OFF the callback has already had offProvider, so the stop is not
				// reported a second time.
				if(_status != ALLocationManagerStatus.PROVIDER_OFF) {
					_callback.stopService();
				}
			}
			break;

		case GpsStatus.GPS_EVENT_FIRST_FIX:
			_status = ALLocationManagerStatus.START_SERVICE;
			ALGlobal.log("location manager:GPS_EVENT_FIRST_FIX");
			break;

		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			ALGlobal.log("location manager:GPS_EVENT_SATELLITE_STATUS");
			break;

		default:
			break;
		}
	}
}
