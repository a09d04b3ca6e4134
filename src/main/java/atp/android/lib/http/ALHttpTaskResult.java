package atp.android.lib.http;

import org.apache.http.Header;

/**
 * HTTPの結果を格納するためのクラスです。
  */
public class ALHttpTaskResult implements ALHttpResult
{
	/** ステータスコード */
	private int _code;
	
	/** レスポンスヘッダー */
	private Header[] _headers;
	
	/** レスポンスボディー */
	private byte[] _bytes;
	
	/**
	 * コンストラクタ
	 * @param statusCode
	 * @param headers
	 */
	public ALHttpTaskResult(int statusCode, Header[] headers)
	{
		_code = statusCode;
		_headers = headers;
	}
	
	@Override
	public int getStatusCode()
	{
		return _code;
	}
	
	@Override
	public Header[] getHeaders()
	{
		return _headers;
	}
	
	@Override
	public byte[] getBytes()
	{
		return _bytes;
	}
	
	@Override
	public String getString()
	{
		// This decodes with the platform default charset. It only has a body to decode when
		// setBytes was called, which happens for status 200 only; otherwise it is null.
		return _bytes != null ? new String(_bytes) : null;
	}
	
	/**
	 * レスポンスボディーの設定
	 * @param bytes
	 */
	public void setBytes(byte[] bytes)
	{
		_bytes = bytes;
	}
}
