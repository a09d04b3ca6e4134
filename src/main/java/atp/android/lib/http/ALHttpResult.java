package atp.android.lib.http;

import org.apache.http.Header;

/**
 * HTTPからの通信結果を取得するためのインターフェースです。
 */
public interface ALHttpResult
{
	/**
	 * ステータスコードの取得
	 * @return
	 */
	public int getStatusCode();
	
	/**
	 * レスポンスヘッダーの取得
	 * @return
	 */
	public Header[] getHeaders();
	
	/**
	 * レスポンスデータの取得
	 * @return
	 */
	public byte[] getBytes();
	
	/**
	 * string型に変換したレスポンスデータの取得
	 * @return
	 */
	public String getString();
}
