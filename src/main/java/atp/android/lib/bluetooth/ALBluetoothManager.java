/*
 * Wraps the default Bluetooth adapter for the activities in this package. It reports whether
 * Bluetooth exists and is on, builds the intents that ask the user to enable Bluetooth or make the
 * device discoverable, lists paired devices, and creates server and client threads bound to the
 * same adapter. Discovery is driven through a broadcast receiver that is registered with the
 * caller's context on each search and unregistered when the search finishes; _context records
 * whether that registration is live. Found devices and the end of a search go to the single
 * callback given at construction.
 */
package atp.android.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;
import java.util.UUID;

public class ALBluetoothManager { 
	////////////
	// 定数
	////////////
	// 使用対象を指定するUUID
	public static final UUID BLUETOOTH_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	// リクエストコード
	public static final int REQUEST_ENABLE_BLUETOOTH = 1;  // Bluetooth許可(アクティビティ間で)
	/**
	 * onActivityResult switches on these request codes, so they must differ from each other and
	 * from any other codes the activities use.
	 */
	public static final int REQUEST_CONNECT_DEVICE_SECURE = 2;  // 接続可能な端末一覧を表示する時 (アクティビティ間で)
	public static final int REQUEST_SEARCH_DEVICE = 3; // デバイスを検索可能状態にして、他の端末から接続を待つ場合
	
	/**
	 * These are the Bundle keys that ALBTDeviceListActivity writes into its result and
	 * ALBluetoothActivity reads back.
	 */
	public static final String DEVICE_NAME = "device_name";     	// デバイスの名前
	public static final String DEVICE_ADDRESS = "device_addr";  	// デバイスのアドレス
	
	////////////////
	// I/F
	////////////////
	// コールバックインタフェース
	public interface ALBluetoothManagerCallback {
		// 近くのデバイスを検索時、１件検索したら実行されるコールバック
		public abstract void getSearchDevice(BluetoothDevice device);
		// 近くのデバイス検索終了イベント
		public abstract void endSearchDevice();
	}
	
	
	////////////
	// 変数
	////////////
	private BluetoothAdapter _btAdapter;
	/**
	 * This is null when the no-argument constructor is used; every call through it checks for null
	 * first.
	 */
	private ALBluetoothManagerCallback _callback;
	/**
	 * The context the receiver is registered with; null while it is not registered.
	 */
	private Context _context;
	
	
	/******************************
	 * コンストラクタ
	 * 
	 * @param instance
	 ******************************/
	public ALBluetoothManager(ALBluetoothManagerCallback instance) {
        // デフォルトのBluetoothアダプタを取得
		_callback = instance;
		// getDefaultAdapter returns null on hardware without Bluetooth, and isBluetooth reports
		// that case.
		_btAdapter = BluetoothAdapter.getDefaultAdapter();
		_context = null;
	}
	
	/******************************
	 * コンストラクタ２
	 ******************************/
	public ALBluetoothManager() {
		this(null);
	}
	
	
	/*******************************
	 * Bluetoothが搭載されているかを判定する
	 * 
	 * @return Bluetoothが搭載されているかどうか
	 *******************************/
	public boolean isBluetooth() {
		return (_btAdapter != null);
	}
	
	/*******************************
	 * Bluetoothが使用可能かどうかを判定する
	 * 
	 * @return Bluetoothが使用可能かどうか
	 *******************************/
	public boolean canUseBluetooth() {
      	// The short-circuit keeps isEnabled from being called on a null adapter.
      	return (this.isBluetooth() && _btAdapter.isEnabled());	
	}
	
	/*******************************
	 * BluetoothをONするための設定画面呼び出しintent
	 *******************************/
	public Intent getBluetoothSettingIntent() {
		return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	}
	
	/*******************************
	 * ペアリング済みのBluetoothデバイスを返す
	 *******************************/
	public Set<BluetoothDevice> getPairedDevice() {
		Set<BluetoothDevice> devices = _btAdapter.getBondedDevices();
		// An empty set is turned into null, so callers test for null rather than for size.
		if (devices.size() <= 0) {
			devices = null;
		}
		return devices;
	}
	
	/*******************************
	 * ブロードキャストレシーバを返す
	 *******************************/
	public BroadcastReceiver getReceiver() {
		return _receiver;
	}

	/*******************************
	 * 周りにあるデバイスを検索する
	 *******************************/
	public void discoverDevices(Context context) {
		// Undiscover Device	
		this.cancelDiscoverDevices();
		// A receiver still registered by an earlier search is dropped, so each result comes once.
		if (_context != null) {
			_context.unregisterReceiver(_receiver);
		}
		
		// Discover Device		
		_context = context;

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered before startDiscovery, so no early ACTION_FOUND or finish
        // broadcast is missed.
        _context.registerReceiver(_receiver, filter);
		
        // デバイス検索を開始する
		_btAdapter.startDiscovery();
	}
	
	/******************************
	 * 相手側デバイスを返す
	 ******************************/
	public BluetoothDevice getDevice(String addr) {
		return _btAdapter.getRemoteDevice(addr);
	}
	
	
	/******************************
	 * デバイス検索を終了する
	 ******************************/
	public void cancelDiscoverDevices() {
		// 既に端末が検索状態の場合は、検索を解除する
		if (this.isDiscoverDevices()) {
            _btAdapter.cancelDiscovery();
		}
	}
	
	
	/**
	 * デバイスが検索状態か
	 */
	public boolean isDiscoverDevices() {
		// Unlike the other adapter calls, this one is null-safe, so onDestroy can call it on a
		// device without Bluetooth.
		return _btAdapter != null && _btAdapter.isDiscovering();
	}
	
	
	/******************************
	 * request to device search
	 ******************************/
	public void requestDeviceSearch(Activity activity, int time) {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// The duration is in seconds; ALBluetoothActivity passes 100.
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, time);
		activity.startActivityForResult(intent, REQUEST_SEARCH_DEVICE);
	}
	
	
	/******************************
	 * Bluetoothクライアントスレッドを取得する
	 ******************************/
	public ALBTClientThread getClientSocketThread(Context context, 
			BluetoothDevice device, ALBTClientThread.ALBTClientThreadCallback callback) {
		// The threads share this manager's adapter, so the client thread can cancel a discovery
		// that the manager started.
		ALBTClientThread thread = new ALBTClientThread(context, device, _btAdapter, callback);
		return thread;
	}
	
	
	/******************************
	 * Bluetoothサーバスレッドを取得する
	 ******************************/
	public ALBTServerThread getServerSocketThread(Context context, 
			ALBTServerThread.ALBTServerThreadCallback callback) {
		ALBTServerThread thread = new ALBTServerThread(context, _btAdapter, callback);
		return thread;
	}
	
	
	/*****************
	 * Broadcast Receiver
	 *****************/
	private final BroadcastReceiver _receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each ACTION_FOUND carries one device and is forwarded without filtering, so
                // callers have to handle repeats, as ALBTDeviceListActivity does by address.
                if (_callback != null) {
                	_callback.getSearchDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && !_btAdapter.isDiscovering()) {
            	// 検索終了時はレシーバを解除して終了を通知する
            	// The search that discoverDevices cancels to start anew ends with this broadcast
            	// too; while the new search runs, it is not the end.
            	context.unregisterReceiver(_receiver);              
            	// Clearing _context marks the receiver as unregistered, so the next
            	// discoverDevices does not unregister it a second time, which would throw.
            	_context = null;
            	cancelDiscoverDevices();
            	if (_callback != null) {
            		_callback.endSearchDevice();
            	}
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            	// 状態が変化した時
            	int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
            	// Only STATE_OFF is handled, by stopping any search; all other adapter states are
            	// ignored.
            	switch (state) {
            	case BluetoothAdapter.STATE_OFF:
                    // 検索停止		            		
                    cancelDiscoverDevices();
		            break;
            	}
            }
		}
	};
}
