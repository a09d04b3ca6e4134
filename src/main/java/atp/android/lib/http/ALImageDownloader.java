/*
 * Adapts the generic web API base to plain image downloads. The XML parsing hooks do nothing, and
 * Bitmaps passed to finishHttpLoad collect in the inherited _data list. Results, errors, timeouts
 * and cancels are forwarded to the ImageDownloaderCallback given to the constructor.
 */
package atp.android.lib.http;

import android.graphics.Bitmap;

import atp.android.lib.xml.ALXMLParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 画像をキャッシュしないダウンロードをします。 ダウンロードのURLが変数にあるのと、WEBAPIを使うわけでは無いので、
 * エラーのコールバックを個別にしています。
 */
public class ALImageDownloader extends ALWebApiBase<Bitmap>
{
	/** ダウンローダーのコールバックインターフェース */
	public interface ImageDownloaderCallback extends WebApiBaseCallback
	{
		/**
		 * イメージダウンロードが終わったときに呼び出されます。
		 * 
		 * @param downloader
		 *            自身のダウンローダーインスタンス。
		 * @param list
		 *            画像
		 */
		public void endImageDownloader(ALImageDownloader downloader,
				ArrayList<Bitmap> list);

		/**
		 * ダウンロード時にエラーが発生したときに呼び出されます。
		 * 
		 * @param downloader
		 *            自身のダウンローダーインスタンス
		 * @param kind
		 *            エラーの種類
		 * @param data
		 *            get通信文字列
		 */
		public void endImageDownloaderError(ALImageDownloader downloader,
				ALErrorKind kind, String data);

		/**
		 * ダウンロードをキャンセルした時に呼び出されます。
		 * 
		 * @param downloader
		 *            自身のダウンローダーインスタンス
		 */
		public void cancelImageDownloader(ALImageDownloader downloader);
	}

	/**
	 * ダウンローダーのインデックス 引っ張ってくる画像が複数枚ある場合に、同じ場所の画像を落としているのか区別しやすくするためです
	 */
	public int _index = -1;

	/**
	 * コンストラクタ
	 * 
	 * @param callback
	 *            ImageDownloaderのコールバック
	 */
	public ALImageDownloader(ImageDownloaderCallback callback)
	{
		// The callback is stored as a WebApiBaseCallback; the forwarding methods below cast it
		// back to ImageDownloaderCallback, which this parameter type guarantees.
		super(callback);
	}

	// XMLのパースはしないので使わない
	@Override
	public void errorXMLParse(ALWebApiBase<Bitmap> web)
	{
	}

	@Override
	public void finishHttpLoad(Object data)
	{
		// Anything that is not a Bitmap, null included, is dropped and no callback fires.
		if (data != null && data instanceof Bitmap)
		{
			// _data is not cleared here, so results accumulate: after two loads the callback
			// receives a list of two Bitmaps.
			_data.add((Bitmap) data);
			// This reports the whole accumulated list each time, not only the new image.
			this.endLoad(this, _data);
		}
	}

	// 画像だけを取得するので使わない
	@Override
	public void getStartTag(ALXMLParser parsor, String tag,
			HashMap<String, String> atributes)
	{
	}

	// 画像だけを取得するので使わない
	@Override
	public void getTagValue(ALXMLParser parsor, String tag, String value)
	{
	}

	// 画像だけを取得するので使わない
	@Override
	public void getEndTag(ALXMLParser parsor, String tag)
	{
	}

	@Override
	public void endLoad(ALWebApiBase<Bitmap> web, ArrayList<Bitmap> data)
	{
		((ImageDownloaderCallback) _callback).endImageDownloader(
				(ALImageDownloader) web, data);
	}

	@Override
	public void endLoadErrorData(ALWebApiBase<Bitmap> web,
			ALErrorKind errorKind, String str)
	{
		((ImageDownloaderCallback) _callback).endImageDownloaderError(
				(ALImageDownloader) web, errorKind, str);
	}

	@Override
	public void cancelLoad(ALWebApiBase<Bitmap> web)
	{
		((ImageDownloaderCallback) _callback)
				.cancelImageDownloader((ALImageDownloader) web);
	}

	/**
	 * A timeout is reported as ERROR_TIME_OUT with a null data string.
	 */
	@Override
	public void errorHttpTimeout(ALWebApiBase<Bitmap> web)
	{
		((ImageDownloaderCallback) _callback).endImageDownloaderError(
				(ALImageDownloader) web, ALErrorKind.ERROR_TIME_OUT, null);
	}

	/**
	 * The status code is discarded; every HTTP error reaches the callback as ERROR_UNKOWN with
	 * null data.
	 */
	@Override
	public void errorHttp(ALWebApiBase<Bitmap> web, int statusCode)
	{
		((ImageDownloaderCallback) _callback).endImageDownloaderError(
				(ALImageDownloader) web, ALErrorKind.ERROR_UNKOWN, null);
	}

}
