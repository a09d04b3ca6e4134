/*
 * Error kinds with numeric codes, each of which can be turned into a localized message from string
 * resources.
 */
package atp.android.lib.http;

import android.content.Context;

import atp.android.lib.R;
import atp.android.lib.source.ALGlobal;

public enum ALErrorKind{
	SUCCESSFUL(100),				//成功
	ERROR_BAD_REQUEST(400),			//リクエストエラー
	ERROR_NO_DATA(500),				//データなし
	ERROR_NETWORK_NO_CONECT(407),	//ネットワークがつながっていない
	ERROR_TIME_OUT(408),			//タイムアウト
	ERROR_XML_LOAD(600),			//パーサーエラー
	ERROR_UNKOWN(700);				//不明なエラー

	private int _value;

	private ALErrorKind(int val){
		_value = val;
	}

	public int getValue(){
		return _value;
	}

	public String getErrorMessage(Context context){
		int resId = -1;

		// Chooses on the numeric code: ERROR_UNKOWN (700) uses the network_error string, and
		// SUCCESSFUL (100) falls to default, so resId stays -1 and the method returns null.
		switch (_value) {
		case 600:
			resId = R.string.parsar_error;
			break;

		case 700:
			resId = R.string.network_error;
			break;

		case 407:
			resId = R.string.network_not_conect;
			break;

		case 400:
			resId = R.string.request_param_error;
			break;

		case 408:
			resId = R.string.timeout_error;
			break;

		case 500:
			resId = R.string.no_data;
			break;

		default:
			break;
		}

		String result = null;
		if(resId != -1){
			result = ALGlobal.getResourceString(context, resId);
		}

		return result;
	}
}
