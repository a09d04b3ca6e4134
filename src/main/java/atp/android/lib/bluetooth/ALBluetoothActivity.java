/*
 * Base activity for screens that talk to one other device over Bluetooth, acting as server and
 * client at the same time. In normal mode it makes sure Bluetooth is present and on before calling
 * the subclass's bluetoothAction(). In device-search mode it asks the user to make the device
 * discoverable instead. While resumed it keeps a server thread listening, and a device picked in
 * ALBTDeviceListActivity is reached with a client thread. Whichever side connects calls
 * manageConnectedSocket, which replaces any ALBTConnectThread with a new one on that socket;
 * onPause stops both the server thread and the connection thread.
 */
package atp.android.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import atp.android.lib.baseactivity.ALBaseActivity;
import atp.android.lib.source.ALGlobal;

/***********************************
 * 
 * ALBluetoothActivity (abstract)
 * 
 * Bluetooth Activity
 * 
 ***********************************/
public abstract class ALBluetoothActivity extends ALBaseActivity 
implements ALBluetoothManager.ALBluetoothManagerCallback, 
		 ALBTServerThread.ALBTServerThreadCallback, 
		 ALBTClientThread.ALBTClientThreadCallback, 
		 ALBTConnectThread.ALBTConnectThreadCallback {
	////////////
	// 定数
	////////////
	private final int DISCOVER_TIME = 100;  // 端末が検索可能状態になる時間
	
	////////////
	// 変数
	////////////
	private ALBluetoothManager _btManager;
	private ALBTServerThread _serverThread;  // サーバスレッド
	private ALBTConnectThread _connectThread; // 接続済みスレッド
	/**
	 * onCreate reads this flag to choose between the Bluetooth check and the discoverable request;
	 * init() sets it to true and setDeviceSearchMode() sets it to false.
	 */
	private boolean _isNormalMode;

	
	////////////////
	// Life Cycle
	////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// generate bluetooth manager
		_btManager = new ALBluetoothManager(this);
		if (_isNormalMode) {
			if (checkBluetooth()) {
				bluetoothAction();
			}
		} else {
			// デバイスを検索可能状態にする画面を表示
			_btManager.requestDeviceSearch(this, DISCOVER_TIME);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ALBluetoothManager.REQUEST_ENABLE_BLUETOOTH:
			if (resultCode == Activity.RESULT_OK) {
				bluetoothAction();
			} else {
				finishActivity();
			}
			break;
		// 端末を検索可能状態の設定画面
		case ALBluetoothManager.REQUEST_SEARCH_DEVICE:
			ALGlobal.log("resultCode:" + resultCode);
			// For the discoverable request the result code is the granted duration, and
			// RESULT_CANCELED when the user refuses, so RESULT_OK cannot be used here.
			if (resultCode == Activity.RESULT_CANCELED) {
				finishActivity();
			}
			break;
		// 接続可能な端末一覧画面
		case ALBluetoothManager.REQUEST_CONNECT_DEVICE_SECURE:
			if (resultCode == Activity.RESULT_OK) {
				// The list screen puts both name and address into the extras; only the address is
				// used here, to get the device object from the adapter.
				Bundle extra = data.getExtras();
				String addr = extra.getString(ALBluetoothManager.DEVICE_ADDRESS);
				BluetoothDevice device = _btManager.getDevice(addr);
				
				// 指定されたデバイス端末へ接続要求
				ALBTClientThread thread = 
						_btManager.getClientSocketThread(this, device, this);
				// 接続
				thread.start();
			}
			break;
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// サーバスレッドを作成
		// Not while Bluetooth is off: onResume runs again once the enable request returns.
		if (_serverThread == null && _btManager.canUseBluetooth()) {
			_serverThread = _btManager.getServerSocketThread(this, this);
			_serverThread.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Stop Server
		if (_serverThread != null) {
			// Closing the listening socket breaks the server thread out of accept(). The field is
			// cleared so that onResume creates a fresh server thread.
			_serverThread.cancel();
			_serverThread = null;
		}
		
		// Stop Connect
		if (_connectThread != null) {
			_connectThread.cancel();
			_connectThread = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (_btManager.isDiscoverDevices()) {
            _btManager.cancelDiscoverDevices();
		}
	}
	
	
	//////////////////
	// Initialize
	//////////////////
	@Override
	protected void init() {
		super.init();
		
		_isNormalMode = true;
	}
	
	
	//////////////////
	// Bluetooth
	//////////////////
	@Override
	public void manageConnectedSocket(BluetoothSocket socket) {
		showToast("接続されました。");
		
		// Stop Connect
		if (_connectThread != null) {
			_connectThread.cancel();
			_connectThread = null;
		}
		
		// Start Connect
		_connectThread = new ALBTConnectThread(socket, this);
		_connectThread.start();
	}

	// Bluetoothが使用可能かどうかを判定
	private boolean checkBluetooth() {
		if (_btManager.isBluetooth()) {
			if (!_btManager.canUseBluetooth()) {
				Intent intent = _btManager.getBluetoothSettingIntent();
				startActivityForResult(intent, ALBluetoothManager.REQUEST_ENABLE_BLUETOOTH);
				return false;
			}
		} else {
			showAlertDialog("Bluetoothが非搭載のため、アプリを終了します", "ok", 
					new DialogInterface.OnClickListener(){
			                        public void onClick(DialogInterface dialog,int which){
			                         	stopAlertDialog();
			                         	finishActivity();
			                        }
			                      }, null,null);
			return false;
		}
		
		return true;
	}
	
	// Bluetoothの機能を使い始める処理（サブクラスで定義）
	public abstract void bluetoothAction();
	
	// デバイス一覧Activityを生成
	protected void createDeviceListActivity() {
		// The result comes back in onActivityResult under REQUEST_CONNECT_DEVICE_SECURE, where a
		// client thread is started for the chosen address.
		Intent intent = new Intent(this, ALBTDeviceListActivity.class);
		startActivityForResult(intent, ALBluetoothManager.REQUEST_CONNECT_DEVICE_SECURE);		
	}
	
	public void searchDevice() {
		// Results go to this activity's getSearchDevice and endSearchDevice, which the subclass
		// has to implement.
		_btManager.discoverDevices(this);
	}

	public void cancelSearchDevice() {
		_btManager.cancelDiscoverDevices();
	}
	
	
	////////////////
	// Setter
	///////////////
	public void setDeviceSearchMode() {
		// onCreate reads the flag only once, so a call made after that has no effect on the
		// current screen.
		_isNormalMode = false;
	}
	
	
	////////////////
	// Getter
	///////////////
	public ALBTConnectThread getConnectThread() {
		return _connectThread;
	}
}
