/*
 * Shows a list of Bluetooth devices for the user to pick from, and returns the chosen device's
 * name and address to the calling activity as its result. On create it checks for an adapter and
 * asks for Bluetooth to be switched on if it is off. It then fills the list with paired devices
 * first, and after that with devices reported by a discovery run through ALBluetoothManager.
 * Devices are keyed by address, so a device that is both paired and found appears once. The
 * progress dialog shown when the search starts is dismissed when the manager reports that
 * discovery has ended.
 */
package atp.android.lib.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import atp.android.lib.listview.ALListItem;
import atp.android.lib.listview.ALListViewActivity;

import java.util.ArrayList;
import java.util.Set;

public class ALBTDeviceListActivity extends ALListViewActivity 
implements ALBluetoothManager.ALBluetoothManagerCallback, ALBTClientThread.ALBTClientThreadCallback, ALBTServerThread.ALBTServerThreadCallback {
	private ALBluetoothManager _btManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The activity passes itself as the manager callback, so discovery events arrive in
		// getSearchDevice and endSearchDevice below.
		_btManager = new ALBluetoothManager(this);
		if (checkBluetooth()) {
			searchDevice();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ALBluetoothManager.REQUEST_ENABLE_BLUETOOTH:
			if (resultCode == Activity.RESULT_OK) {
				// Once Bluetooth is switched on, the search starts as it does from onCreate. Any
				// result other than RESULT_OK closes the screen.
				searchDevice();
			} else {
				finishActivity();
			}
			break;
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initActivity() {
	}

	@Override
	protected void onTouchMenuKey() {
	}

	@Override
	protected void onFirstWindowFocus(int width, int height) {
	}

	@Override
	protected void onWindowFocus(int width, int height) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Discovery belongs to the whole adapter, so leaving the screen stops it explicitly.
		if (_btManager.isDiscoverDevices()) {
            _btManager.cancelDiscoverDevices();
		}
	}
	
	
	//////////////////
	// Bluetooth
	//////////////////
	@Override
	public void getSearchDevice(BluetoothDevice device) {
		setList(device);
	}

	@Override
	public void endSearchDevice() {
		updataAdatpter();
		stopProgressDialog();
	}

	//////////////////
	// ListView
	//////////////////
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int no, long id) {
		// The position indexes getItems(), which here only receives ALBTDeviceListItem entries
		// from setList, so the cast holds.
		BluetoothDevice device = ((ALBTDeviceListItem)getItems().get(no)).getDevice();
		
		// 選択されたデバイスIDを親ActivityにReturn
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		  
		// The caller reads these extras back under the same ALBluetoothManager keys;
		// ALBluetoothActivity uses only the address.
		bundle.putString(ALBluetoothManager.DEVICE_NAME, device.getName());
		bundle.putString(ALBluetoothManager.DEVICE_ADDRESS, device.getAddress());
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void manageConnectedSocket(BluetoothSocket socket) {
		// do nothing.
	}

	// Bluetoothが使用可能かどうかを判定
	private boolean checkBluetooth() {
		// There are three outcomes. With no adapter, an alert closes the screen. With the adapter
		// off, the enable request starts and the search waits for onActivityResult. With the
		// adapter on, true lets onCreate search at once.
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
	
	// ペアリング済みのBluetoothデバイスを割り出す
	private void searchDevice() {
		showProgressDialog("端末検索中・・・", false);
		
		// 既にペアリング済みのデバイス一覧を取得
		Set<BluetoothDevice> devices = _btManager.getPairedDevice(); 
		
		// ペアリング済みのデバイスをListviewに表示
		if (devices != null) {
			if (devices.size() > 0) {
				for (BluetoothDevice device : devices) {
					setList(device);
				}
			}
		}
		
		// 近くのBluetoothデバイスを検索
		_btManager.discoverDevices(this);
	}
	
	private void setList(BluetoothDevice device) {
		// 既に同じデバイスがリストに登録されていないかを確認
		boolean isResist = false;
		ArrayList <ALListItem> items = getItems();
		for (ALListItem item : items) {
			// Devices are compared by address string. For example, a paired device later found by
			// discovery has the same address and is not added a second time. Each call scans the
			// whole list.
			if (((ALBTDeviceListItem)item).getDevice().getAddress().equals(device.getAddress())) {
				isResist = true;
				break;
			}
		}
		
		// リストに存在していなければ登録
		if (!isResist) {
			ALBTDeviceListItem item = new ALBTDeviceListItem();
			item.setDevice(device);
			addItem(item);
			
			// Listに反映
			updataAdatpter();
		}
	}
}
