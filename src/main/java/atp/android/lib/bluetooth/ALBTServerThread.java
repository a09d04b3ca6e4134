/*
 * Listens for one incoming RFCOMM connection on the shared service UUID, on a background thread,
 * and hands the accepted socket to a callback. The constructor opens the listening socket,
 * registered under the app's package name. run() blocks in accept() until a client connects, then
 * passes the socket on, closes the listening socket and ends. cancel() clears the run flag and
 * closes the listening socket, which makes a blocked accept() throw and ends the loop.
 */
package atp.android.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;

public class ALBTServerThread extends Thread {
	public interface ALBTServerThreadCallback {
		public abstract void manageConnectedSocket(BluetoothSocket socket);
	}
	
	private final BluetoothServerSocket _socket; 
	private ALBTServerThreadCallback _callback;
	/**
	 * Volatile because cancel() writes it from another thread while run() reads it in the loop
	 * condition.
	 */
	private volatile boolean _isThreadRun;
	
	public ALBTServerThread(Context context, BluetoothAdapter adapter, 
			ALBTServerThreadCallback callback) {
		BluetoothServerSocket tmp = null;
        try {
            tmp = adapter.listenUsingRfcommWithServiceRecord(context.getPackageName(), 
            		ALBluetoothManager.BLUETOOTH_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        _socket = tmp;
        _callback = callback;
        _isThreadRun = false;
	}
	
	@Override  
    public void run() {
        BluetoothSocket socket = null;
        
        _isThreadRun = true;
        
        while (true && _isThreadRun) {
            try {
            	if (_socket != null) {
            		socket = _socket.accept();
            	} else {
            		// No listening socket (Bluetooth was off): nothing to accept.
            		break;
            	}
            } catch (IOException e) {
                // The socket was closed by cancel() or can no longer accept.
                e.printStackTrace();
                break;
            }
            
            // 接続に成功した場合はコネクションを閉じる
            if (socket != null) {
            	// 接続に成功した場合
            	if (_callback != null) {
            		_callback.manageConnectedSocket(socket); 
            	}
            	
            	try {
            		// Only one connection is served per thread. The listening socket closes after
            		// the first accept, while the accepted socket stays open for the callback's
            		// owner.
            		_socket.close();
            		_isThreadRun = false;
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            	
                break;
            }
        }
    }
	
	public void cancel() {
		_isThreadRun = false;
		try {
			if (_socket != null) {
				_socket.close();
			}
		} catch (IOException e) {
            e.printStackTrace();
		}
	}
}
