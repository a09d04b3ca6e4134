package atp.android.lib.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * HTTP通信をした時に画像のダウンロードをするためのクラスです。
  */
public class ALImageHttpTask extends ALHttpTask
{
	/**
	 * コンストラクタ
	 * 
	 * @param type
	 *            リクエストメソッド
	 * @param url
	 *            通信のURL
	 * @param callback
	 *            通信結果のコールバックインターフェース
	 */
	public ALImageHttpTask(RequestType type, String url,
			ALHttpTaskCallback callback)
	{
		super(type, url, callback);
	}

	/**
	 * 画像のデータを生データからビットマップに変換します。
	 * @param result
	 * @return
	 */
	public Bitmap decodeBytes(ALHttpResult result)
	{
		// This expects the body from a 200 response. BitmapFactory returns null when the bytes are
		// not a decodable image.
		Bitmap bmp = BitmapFactory.decodeByteArray(result.getBytes(), 0,
				result.getBytes().length);
		return bmp;
	}
}
