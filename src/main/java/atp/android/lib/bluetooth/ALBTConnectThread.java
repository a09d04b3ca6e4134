/*
 * Reads an open Bluetooth socket on its own thread and passes each chunk to a callback, while
 * write() sends from whatever thread calls it. The constructor takes both streams up front, run()
 * loops on a 1024-byte buffer, and closing the socket through cancel() is what stops that loop.
 */
package atp.android.lib.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Runs an established connection on its own thread: every read from the socket's input goes to the
 * callback, and write() sends bytes out. cancel() closes the socket, which ends the blocking read.
 */
public class ALBTConnectThread extends Thread {
	public interface ALBTConnectThreadCallback {
		public abstract void receiveData(byte[] data);
	}

	private final BluetoothSocket _socket;
	private ALBTConnectThreadCallback _callback;
	private InputStream _inStream;
	private OutputStream _outStream;

	public ALBTConnectThread(BluetoothSocket socket, ALBTConnectThreadCallback callback) {
		// These stay null if getting a stream throws, and a null input stream makes run() return
		// at once.
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		_socket = socket;
		_callback = callback;
		_inStream = tmpIn;
		_outStream = tmpOut;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		// read() blocks until data arrives; it ends with -1 or an exception once the socket closes.
		while (_inStream != null) {
			try {
				int bytes = _inStream.read(buffer);
				if (bytes < 0) {
					break;
				}
				if (_callback != null && bytes > 0) {
					// The next read reuses the buffer, so the callback gets its own copy of just
					// the bytes read.
					_callback.receiveData(Arrays.copyOf(buffer, bytes));
				}
			} catch (IOException e) {
				break;
			}
		}
	}

	public void write(byte[] bytes) {
		try {
			_outStream.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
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
