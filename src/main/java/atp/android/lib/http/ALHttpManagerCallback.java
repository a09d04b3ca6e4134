package atp.android.lib.http;

import atp.android.lib.xml.ALXMLParserCallback;

/**
 * HTTP通信のコールバックを定義します。
 * XMLパース用のコールバックも含めています。
 * XMLでの通信クラスでは一貫してこのクラスを使用することで、
 * 実装クラスがXMLであることを気にする必要がなくなります。
 */
public interface ALHttpManagerCallback extends ALXMLParserCallback
{
	/**
	 * 通信が完了したときに呼び出されます。 通信データは、Object型に格納されます
	 * 
	 * @param data
	 *            通信データ
	 */
	public void finishHttpLoad(Object data);

	/**
	 * 通信がタイムアウトしたときに呼び出されます。
	 * 
	 * @param task
	 *            通信タスク
	 */
	public void httpTimeoutError(ALHttpTask task);

	/**
	 * 通信時にエラーが発生した場合に呼び出されます。
	 * 
	 * @param task
	 *            通信タスク
	 * @param statusCode
	 *            エラーステータスコード
	 */
	public void httpError(ALHttpTask task, int statusCode);
}
