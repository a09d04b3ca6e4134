package atp.android.lib.http;

import atp.android.lib.http.ALHttpTask.RequestType;

/**
 * HTTPの非同期タスクのコールバックインターフェースです。
 */
public interface ALHttpTaskCallback
{
	/**
	 * 通信開始時に呼び出されます。
	 * 
	 * @param task
	 *            通信インスタンス
	 * @param type
	 *            通信メソッドタイプ
	 * @param url
	 *            通信URL
	 */
	public void onStartCommunication(ALHttpTask task, RequestType type,
			String url);

	/**
	 * 通信成功時に呼び出されます。
	 * 
	 * @param task
	 *            通信インスタンス
	 * @param type
	 *            通信メソッドタイプ
	 * @param statusCode
	 *            ステータスコード
	 * @param result
	 *            通信結果
	 */
	public void onResult(ALHttpTask task, RequestType type, int statusCode,
			ALHttpResult result);

	/**
	 * 通信失敗時に呼び出されます。
	 * 
	 * @param task
	 *            通信インスタンス
	 */
	public void onFailed(ALHttpTask task, Throwable error);

	/**
	 * 通信終了時に呼び出されます。
	 * 
	 * @param task
	 *            通信インスタンス
	 * @param type
	 *            通信メソッドタイプ
	 * @param url
	 *            通信URL
	 */
	public void onEndCommunication(ALHttpTask task, RequestType type,
			String url);

	/**
	 * 通信のキャンセル時に呼び出されます。 このメソッド呼び出し後、onEndCommunicationは呼び出されません。
	 * 
	 * @param task
	 *            通信インスタンス
	 * @param type
	 *            通信メソッドタイプ
	 * @param url
	 *            通信URL
	 */
	public void cancelResponse(ALHttpTask task, RequestType type, String url);
}
