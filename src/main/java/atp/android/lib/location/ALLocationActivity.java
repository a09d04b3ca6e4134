/*
 * Runs location updates while the activity is in the foreground and hands a position to the
 * subclass only after it asks for one. The manager is built in onCreate, started in onResume and
 * stopped in onPause. requestStartGpsService marks a request and, with no fix yet, shows a spinner
 * guarded by a timeout. Manager callbacks dismiss the spinner, and _isRequestGps decides whether a
 * fix reaches getGpsLocation.
 */
package atp.android.lib.location;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import atp.android.lib.R;
import atp.android.lib.baseactivity.ALBaseActivity;
import atp.android.lib.source.ALGlobal;

abstract public class ALLocationActivity extends ALBaseActivity implements ALLocationManager.ALLocationManagerCallback {
	private ProgressDialog _gpsDialog;
	private ALLocationManager _manager;
	private long _timeoutTime;
	private boolean _isRequestGps;
	private int _minRange;
	private int _minTime;
	
	/**
	 * Posted by setGpsLoadTimeOut, it drops the spinner and stops updates, so the next request
	 * starts them afresh. It then shows an alert whose OK button calls clickTimeoutAlert.
	 */
	private Runnable _gpsCheckThread = new Runnable() {
		
		@Override
		public void run() {
			stopGPSDialog();
			_manager.stopLocation();
			
			// open timeout alert dialog
			showAlertDialog(R.string.timeout_error, R.string.ok_button, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					clickTimeoutAlert();
				}
			});
		}
	};
	
	@Override
	protected void init() {
		super.init();
		
		_minRange = -1;
		_minTime = -1;
		_gpsDialog = null;
		// Spinner timeout in milliseconds; setTimeoutTime ignores negative values.
		_timeoutTime = 30000;
		_isRequestGps = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // -1 means no custom location setting was given
	    if(_minRange == -1 || _minTime == -1) {
	    	_manager = new ALLocationManager(this);
	    } else {
	    	_manager = new ALLocationManager(this, _minTime, _minRange);
	    }
	    _manager.setCallback(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both values must differ from -1 to apply; onPause left the manager stopped, so settings
		// changed since then take effect here.
		if(_minRange == -1 || _minTime == -1) {
	    	_manager.startLocation(this);
	    } else {
	    	_manager.startLocation(this, _minTime, _minRange);
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		_manager.stopLocation();
		stopGPSDialog();
	}
	
	public void setLocationSetting(int minTime, int minRange) {
		_minTime = minTime;
		_minRange = minRange;
	}
	
	public void setTimeoutTime(long time) {
		if(time >= 0) {
			_timeoutTime = time;
		}
	}
	
	public boolean requestStartGpsService() {
		// Cleared first so a request that fails here stops later fixes from reaching
		// getGpsLocation.
		_isRequestGps = false;
		if(!_manager.useGpsService()) {
			DialogInterface.OnClickListener okBtn = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_manager.startGPSSettingActivity(ALLocationActivity.this);
				}
			};
			
			DialogInterface.OnClickListener cancelBtn = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};
			
			showAlertDialog(R.string.gps_not_use, R.string.intent_gps_setting, okBtn, R.string.cancel_button, cancelBtn);
			return false;
		} else {
			_isRequestGps = true;
			if(_manager.isStartLocation()) {
				double lat = _manager.getLatitude();
				double lng = _manager.getLongitude();
				getGpsData(lat, lng);
			} else {
				// Updates may have been stopped by a time-out; the manager keeps its settings.
				_manager.startLocation(this);
				startGPSDialog(false);
			}
		}
		return true;
	}
	
	private void startGPSDialog(boolean isCancel) {
		// Only one spinner exists at a time, so repeated requests neither stack dialogs nor
		// schedule extra timeouts.
		if(_gpsDialog == null) {
			_gpsDialog = new ProgressDialog(this);
			_gpsDialog.setMessage(ALGlobal.getResourceString(this, R.string.loading_gps));
			_gpsDialog.setCancelable(isCancel);
			_gpsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_gpsDialog.setIndeterminate(false);
			if (isCancel) {
				_gpsDialog.setOnCancelListener(this);
			}
			
			if(isCurrentThread()) {
				if(_gpsDialog != null && !isFinishing()) {
					_gpsDialog.show();
					// The timeout is armed only once the spinner is really shown.
					setGpsLoadTimeOut();
				}
			} else {
				_handler.post(new Runnable() {
					public void run() {
						if(!isFinishing() && _gpsDialog != null) {
							_gpsDialog.show();
							setGpsLoadTimeOut();
						}
					}
				});
			}
		}
	}
	
	private void stopGPSDialog() {
		// Cancelled first so a pending timeout cannot fire after a fix; nulling the dialog lets
		// startGPSDialog build a new one.
		_handler.removeCallbacks(_gpsCheckThread);
		
		if(isCurrentThread()) {
			if(_gpsDialog != null) {
				_gpsDialog.dismiss();
				_gpsDialog = null;
			}
		} else {
			_handler.post(new Runnable() {
				public void run() {
					if(_gpsDialog != null) {
						_gpsDialog.dismiss();
						_gpsDialog = null;
					}
				}
			});
		}
	}
	
	public void setGpsLoadTimeOut() {
		_handler.postDelayed(_gpsCheckThread, _timeoutTime);
	}
	
	// ManagerCallback
	@Override
	public void getGpsData(double lat, double lng) {
		stopGPSDialog();
		
		// The flag stays set, so while updates run each later fix also reaches getGpsLocation
		// until stopService, offProvider or a failed request clears it.
		if(_isRequestGps) {
			getGpsLocation(lat, lng);
		}
	}

	@Override
	public void stopService() {
		stopGPSDialog();
		_isRequestGps = false;
	}

	@Override
	public void offProvider() {
		stopGPSDialog();
		_isRequestGps = false;
	}
	
	abstract public void getGpsLocation(double lat, double lng);
	abstract public void clickTimeoutAlert();
}
