/*
 * Opens an outgoing RFCOMM connection to one remote device on a background thread and hands the
 * connected socket to a callback. The constructor builds the socket from the service UUID shared
 * with ALBluetoothManager. run() stops any ongoing discovery, blocks in connect(), and on failure
 * closes the socket and ends without notifying anyone. cancel() closes the socket from another
 * thread, which makes a blocked connect() fail.
 */
package atp.android.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;

public class ALBTClientThread extends Thread {
	public interface ALBTClientThreadCallback {
		public abstract void manageConnectedSocket(BluetoothSocket socket);
	}
	
	private final BluetoothSocket _socket; 
	private ALBTClientThreadCallback _callback;
	private BluetoothAdapter _adapter;
	
	public ALBTClientThread(Context context, BluetoothDevice device, 
			BluetoothAdapter adapter, ALBTClientThreadCallback callback) {
		// UUIDを使用してBluetoothSocketを取得（サーバ側と同じUUIDを使用する）
		BluetoothSocket tmp = null;
        try {
            tmp = device.createRfcommSocketToServiceRecord(ALBluetoothManager.BLUETOOTH_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        _socket = tmp;
        _callback = callback;
        _adapter = adapter;
	}
	
	@Override  
    public void run() {
		// 既に端末が検索状態の場合は、検索を解除する
		if (_adapter.isDiscovering()) {
            _adapter.cancelDiscovery();
		}
	
		try {
           _socket.connect();
		} catch (IOException connectException) {
		    try {
		        _socket.close();
		    } catch (IOException closeException) {
		        closeException.printStackTrace();
		    }
		    return;
		}
		
		// The callback runs on this worker thread, not on the UI thread, and receives the
		// still-open socket.
		if (_callback != null) {
			_callback.manageConnectedSocket(_socket); 
		}
	}
	
	public void cancel() {
		try {
            _socket.close();
		} catch (IOException e) {
            e.printStackTrace();
		}
	}
}
