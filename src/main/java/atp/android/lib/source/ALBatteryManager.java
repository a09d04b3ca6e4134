package atp.android.lib.source;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;

/**
 * 端末のバッテリー情報を管理するクラスです。<br>
 * 戻り値で返されるint値などの値は、以下を参照します。<br>
 * http://developer.android.com/intl/ja/reference/android/os/BatteryManager.html<br>
 */
public class ALBatteryManager extends BroadcastReceiver
{
	/**
	 * _getIntent holds the latest ACTION_BATTERY_CHANGED broadcast. Until one arrives, every
	 * getter returns -1, false or null.
	 */
	private IntentFilter _filter;
	private Intent		_getIntent;


	/**
	 * 端末のバッテリー情報を管理するクラスです。<br>
	 * 単体では情報を取得することができないため、<br>
	 * この後、Activityで以下の設定が必須です。<br>
	 *
	 * 1.Activityのクラス定義の中に
	 * private ALBatteryManager _am = new ALBatteryManager();<br>
	 * を追加<br>
	 *
	 * 2.onResume()を実装し _am.getIntentFilter()で取得したIntentFilterを引数にしてregisterReceiverを呼び出します。<br>
	 * 例)<code>
	 * @Override
	 * protected void onResume() {
	 * 		super.onResume();
	 *		this.registerReceiver(_am, _am.getIntentFilter());
	 * }
	 *		</code><br>
	 *
	 * 3.onPause()を実装し unregisterReceiverを記述します。<br>
	 * 例)<code>
	 * @Override
	 * protected void onPause() {
	 * 		super.onPause();
	 *		this.unregisterReceiver(_am);
	 * }
	 *		</code><br>
	 *
	 */
	public ALBatteryManager()
	{
		super();
		// This action is the only one in the filter, and getIntentFilter returns this same
		// instance.
		_filter	= new IntentFilter();
		_filter.addAction(Intent.ACTION_BATTERY_CHANGED);
	}

	/**
	 * バッテリーの一部情報を取得するためのIntentFilterを返します。<br>
	 * 単体ではバッテリー情報一部をもつActivityの IntentFilterを代用できません。<br>
	 * onResume()を実装して以下のように記載してください。<br>
	 * 例)<code>
 	 * @Override
	 * protected void onResume() {
	 * 		super.onResume();
	 *		this.registerReceiver(_am, _am.getIntentFilter());
	 * }
	 *		</code><br>
	 *
	 * @return IntentFilter バッテリーの一部情報を取得するためのIntentFilterを返します。
	 */
	public IntentFilter getIntentFilter()
	{
		// The filter is rebuilt only when the field is null; otherwise the constructor's filter is
		// reused.
		if(_filter == null) {
			_filter	= new IntentFilter();
			_filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		}
		return _filter;
	}

	/**
	 * バッテリーの健康情報を取得します。<br>
	 * -1 (情報を取得できない場合)
	 * 			 1 BATTERY_HEALTH_UNKNOWN	健康状態は不明です。
	 *  		2 BATTERY_HEALTH_GOOD	バッテリーの状態が良好です。
	 *  		3 BATTERY_HEALTH_OVERHEAT	バッテリーの過熱が原因で故障しています。
	 *  		4 BATTERY_HEALTH_DEAD	バッテリーが原因で故障しています。
	 *  		5 BATTERY_HEALTH_OVER_VOLTAGE	過電圧が原因で故障しています。
	 *  　　　　6 BATTERY_HEALTH_UNSPECIFIED_FAILURE	特定できない不具合が原因で故障しています。
	 *			7 BATTERY_HEALTH_COLD	バッテリーの温度が低すぎる状態です。
	 * @return ヘルス情報
	 */
	public int getHealth() {
		int result = -1;
		if(_getIntent != null) {
			// A missing extra yields 0, which is not one of the listed codes, so getHealthToString
			// returns null for it, just as for -1.
			result	= _getIntent.getIntExtra("health",	0);
		}
		return result;
	}

	/**
	 * バッテリーの健康情報を取得します。<br>
	 * @return	健康状態を表す文字列。
	 */
	public String getHealthToString()
	{
		String result = null;
		int health = this.getHealth();
		switch(health){
			case -1:
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				result = "UNKNOWN";
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				result = "GOOD";
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				result = "OVERHEAT";
				break;
			case BatteryManager.BATTERY_HEALTH_DEAD:
				result = "DEAD";
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				result = "OVER VOLTAGE";
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				result = "UNSPECIFIED FAILURE";
				break;
			case BatteryManager.BATTERY_HEALTH_COLD:
				result = "COLD";
		}
		return result;
	}


	/**
	 * 電源状態を取得します。<br>
	 * -1 (情報を取得できない場合)
	 * 	0 未接続
	 * 	1 AC
	 * 	2 USB
	 * 	4 WIRELESS
	 * @return 電源状態
	 */
	public int getPlugged()
	{
		int result = -1;
		if(_getIntent != null) {
			// 0 is also returned for a missing extra, so "NOT PLUGGED" cannot be told apart from
			// absent data.
			result	= _getIntent.getIntExtra("plugged",	0);
		}
		return result;
	}

	/**
	 * 電源状態を文字列で取得します。<br>
	 * @return	電源状態を表す文字列。
	 */
	public String getPluggedToString()
	{
		String result = null;
		int plugged = this.getPlugged();
		// Codes other than 0, 1, 2 and 4 give null.
		switch(plugged){
			case -1:
				break;
			case 0:
				result = "NOT PLUGGED";
				break;
			case BatteryManager.BATTERY_PLUGGED_AC:
				result = "AC";
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				result = "USB";
				break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				result = "WIRELESS";
				break;
		}
		return result;
	}

	/**
	 * 充電状態を表す定数を返します。<br>
	 * -1 (情報を取得できない場合)
	* 	  1 BATTERY_STATUS_UNKNOWN	未設定値です。
	* 	  2	BATTERY_STATUS_CHARGING	バッテリーが充電中であることを意味します。
	* 	  3 BATTERY_STATUS_DISCHARGING	バッテリーが放電中であることを意味します。
	* 	  4 BATTERY_STATUS_NOT_CHARGING	バッテリーが接続していないなどの理由によって、充電状態にないことを意味します。
	* 	  5 BATTERY_STATUS_FULL	バッテリーが充電完了状態にあることを意味します。
	* @return	充電状態
	 */
	public int getStatus()
	{
		int result = -1;
		if(_getIntent != null) {
			result	= _getIntent.getIntExtra("status",	0);
		}
		return result;
	}

	/**
	 * 充電状態を文字列で取得します。<br>
	 * @return	充電状態を表す文字列。
	 */
	public String getStatusToString()
	{
		String result = null;
		int status = this.getStatus();
		// Codes outside 1 to 5, including 0 for a missing extra, give null.
		switch(status){
			case -1:
				break;
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				result = "UNKNOWN";
				break;
			case BatteryManager.BATTERY_STATUS_CHARGING:
				result = "CHARGING";
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				result = "DISCHARGING";
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				result = "NOT CHARGING";
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				result = "FULL";
				break;
		}
		return result;
	}

	/**
	 * バッテリが存在するかを示す論理値を提供します。<br>
	 * @return バッテリが存在するか
	 */
	public boolean isPresent()
	{
		boolean result =false;
		if(_getIntent != null) {
			result = _getIntent.getBooleanExtra("present", false);
		}
		return result;
	}

	/**
	 * バッテリが存在するかを示す論理値を文字列で取得します。<br>
	 * @return	論理値を表す文字列。
	 */
	public String isPresentToString()
	{
		String result =null;
		if(_getIntent != null) {
			// This is null before the first broadcast, and "true" or "false" after it.
			result = String.valueOf(_getIntent.getBooleanExtra("present", false));
		}
		return result;
	}

	/**
	 * 最大のバッテリ容量を取得します。<br>
	 * @return 最大のバッテリ容量
	 */
	public int getBatteryMax() {
		int result = -1;
		if(_getIntent != null) {
			// The remaining share is level divided by scale; for example, 45 of 100 is 45%. Check
			// for -1 and 0 before dividing.
			result	= _getIntent.getIntExtra("scale",	0);
		}
		return result;
	}

	/**
	 * バッテリー残量を取得します。<br>
	 * @return バッテリー残量
	 */
	public int getBatteryRemain() {
		int result = -1;
		if(_getIntent != null) {
			result	= _getIntent.getIntExtra("level",	0);
		}
		return result;
	}

	/**
	 * バッテリー電圧を取得します。<br>
	 * @return バッテリー電圧
	 */
	public int getVoltage() {
		int result = -1;
		if(_getIntent != null) {
			result	= _getIntent.getIntExtra("voltage",	0);
		}
		return result;
	}

	/**
	 * 取得する情報は摂氏の10分の１単位の値が返されます。<br>
	 * 電池の温度を取得します。<br>
	 * @return 電池の温度
	 */
	public float getTemperature()
	{
		float result = -1.0f;
		if(_getIntent != null) {
			// The system sends the temperature as an int.
			result	= _getIntent.getIntExtra("temperature",	0);
		}
		return result;
	}

	/**
	 * バッテリーのアイコンのリソースIDを提供します。<br>
	 * @return バッテリーのアイコンのリソースID
	 */
	public int getBatteryIconResourceID()
	{
		int result = -1;
		if(_getIntent != null) {
			result = _getIntent.getIntExtra("icon-small",	0);
		}
		return result;
	}

		/**
		 * バッテリーのアイコンのリソースIDを利用してアイコン画像を生成して提供します。<br>
		 * @param context コンテキスト
		 * @return バッテリーのアイコン画像
		 */
		public Bitmap getBatteryIcon(Context context)
		{
			Bitmap result = null;
			int resID = this.getBatteryIconResourceID();

			// Only -1 (no broadcast yet) is excluded, so a missing extra passes 0 through.
			if(resID != -1) {
				result = ALGlobal.getBitmapWithResourceID(context, resID);
			}

			return result;
		}


	/**
	 * バッテリーの種類を文字列で取得します。<br>
	 * @return	バッテリーの種類を表す文字列。
	 */
	public String getBatteryKind()
	{
		String result = null;

		if(_getIntent != null) {
			// This may be null when the broadcast carries no technology extra.
			result = _getIntent.getStringExtra("technology");
		}

		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// Each broadcast replaces the previous one, so only the latest values are read. The
			// battery broadcast is sticky, so the current values arrive soon after registration.
			this._getIntent = intent;
		}
	}
}
