package atp.android.lib.http;

import atp.android.lib.xml.ALXMLParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * XMLの通信をコントロールするためのクラスです。
 * このクラスは抽象クラスなので、実装クラスを定義する必要があります。
 * なお、このクラスはジェネリクスとして、「T」を受け取り、「T」を利用した処理をしています。
 * 「T」にはbyte[] や Bitmap,任意のクラス等を当てはめることが出来ます。
 */
public abstract class ALWebApiBase<T> implements ALHttpManagerCallback
{
	/** 結果をリストで格納する */
	protected ArrayList<T> _data = null;
	
	/** バッファデータ */
	protected T _bufData = null;

	/** コールバック */
	protected WebApiBaseCallback _callback = null;
	
	/** コールバックのインターフェース */
	public interface WebApiBaseCallback
	{
	}

	/**
	 * 引数のないデフォルトのインスタンス
	 */
	public ALWebApiBase()
	{
		// This constructor leaves _callback null, so subclasses that cast and call it need the
		// other constructor.
		_callback = null;
		_data = new ArrayList<T>();
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param callback
	 *            実装クラス
	 */
	public ALWebApiBase(WebApiBaseCallback callback)
	{
		_callback = callback;
		_data = new ArrayList<T>();
	}

	// ------- 実装させるメソッド --------

	/**
	 * タグ開始時に呼び出されます。
	 * 
	 * @param parser
	 *            Xmlパーサーインスタンス
	 * @param tag
	 *            タグ
	 * @param atributes
	 *            タグの属性
	 */
	public abstract void getStartTag(ALXMLParser parser, String tag,
			HashMap<String, String> atributes);

	/**
	 * タグの値を取得した時に呼び出されます。
	 * 
	 * @param parser
	 *            Xmlパーサーインスタンス
	 * @param tag
	 *            タグの名前
	 * @param value
	 *            タグの値
	 */
	public abstract void getTagValue(ALXMLParser parser, String tag,
			String value);

	/**
	 * タグ終了時に呼び出されます。
	 * 
	 * @param parser
	 *            Xmlパーサーインスタンス
	 * @param tag
	 *            タグ
	 */
	public abstract void getEndTag(ALXMLParser parser, String tag);

	/**
	 * 通信終了時に呼び出されます。
	 * 
	 * @param web
	 *            自身のWEBインスタンス
	 * @param list
	 *            通信結果
	 */
	public abstract void endLoad(ALWebApiBase<T> web, ArrayList<T> list);

	/**
	 * 通信終了後のエラー時に呼び出されます。
	 * 
	 * @param web
	 *            自身のWEBインスタンス
	 * @param kind
	 *            エラー種類
	 * @param str
	 *            通信文字列
	 */
	public abstract void endLoadErrorData(ALWebApiBase<T> web,
			ALErrorKind kind, String str);

	/**
	 * 通信のキャンセル後に呼び出されます
	 * 
	 * @param web
	 *            自身のWEBインスタンス
	 */
	public abstract void cancelLoad(ALWebApiBase<T> web);

	/**
	 * タイムアウト時に呼び出されます
	 * 
	 * @param web
	 *            自身のWEBインスタンス
	 */
	public abstract void errorHttpTimeout(ALWebApiBase<T> web);

	/**
	 * 通信失敗時に呼び出されます。
	 * 
	 * @param web
	 *            自身のWEBインスタンス
	 */
	public abstract void errorHttp(ALWebApiBase<T> web, int statusCode);

	/**
	 * パース失敗時に呼び出されます
	 * 
	 * @param web
	 *            自身のWEBインスタンス
	 */
	public abstract void errorXMLParse(ALWebApiBase<T> web);

	/**
	 * 引数のリストを結果通知します
	 * 
	 * @param data
	 */
	public void callbackData(ArrayList<T> data)
	{
		// Results are routed through endLoad so each subclass decides how they reach its callback.
		this.endLoad(this, data);
	}

	@Override
	public void finishHttpLoad(Object data)
	{
		// 既定では何もしない
	}

	/**
	 * The parser callbacks are synchronized on this instance, so events from two parsers feeding
	 * it cannot interleave.
	 */
	@Override
	public synchronized void startXMLLoad(ALXMLParser parser)
	{
		// 不要なので省略
	}

	@Override
	public synchronized void errorXMLLoad(ALXMLParser parser,
			Throwable error)
	{
		// The Throwable is dropped; implementations only learn that parsing failed.
		errorXMLParse(this);
	}

	@Override
	public synchronized void cancelXMLLoad(ALXMLParser parser)
	{
		cancelLoad(this);
	}

	@Override
	public synchronized void startXMLTag(ALXMLParser parser, String tag,
			HashMap<String, String> atributes)
	{
		getStartTag(parser, tag, atributes);
	}

	@Override
	public synchronized void endXMLLoad(ALXMLParser parser)
	{
		// This passes the same _data list the subclass filled during parsing, not a copy. It is
		// never cleared here, so reusing the instance accumulates results.
		callbackData(_data);
	}

	@Override
	public synchronized void getXMLValue(ALXMLParser parser, String tag,
			String value)
	{
		getTagValue(parser, tag, value);
	}

	@Override
	public synchronized void endXMLTag(ALXMLParser parser, String tag)
	{
		getEndTag(parser, tag);
	}

	@Override
	public synchronized void httpTimeoutError(ALHttpTask task)
	{
		errorHttpTimeout(this);
	}

	@Override
	public synchronized void httpError(ALHttpTask task, int statusCode)
	{
		// Unlike the timeout path, the status code is forwarded to the implementation.
		errorHttp(this, statusCode);
	}
}
