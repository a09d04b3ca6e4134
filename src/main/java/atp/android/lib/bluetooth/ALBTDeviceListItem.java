/*
 * Wraps one BluetoothDevice as a list row, showing its name as the main text and its address as
 * the sub text; both are null until a device is set.
 */
package atp.android.lib.bluetooth;

import android.bluetooth.BluetoothDevice;

import atp.android.lib.listview.ALListItem;

public class ALBTDeviceListItem extends ALListItem {
	private BluetoothDevice _device = null;
	
	public void setDevice(BluetoothDevice device) {
		_device = device;
	}

	public BluetoothDevice getDevice() {
		return _device;
	}
	
	@Override
	public String getText() {
		return (_device != null ? _device.getName() : null);
	}

	@Override
	public String getSubText() {
		return (_device != null ? _device.getAddress() : null);
	}
}
