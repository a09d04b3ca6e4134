/*
 * Does one blocking GET per call with a new AndroidHttpClient and a fixed User-Agent, and turns
 * the response body into UTF-8 text; any error is logged and the client is closed in every case.
 */
package atp.android.lib.http;

import android.net.http.AndroidHttpClient;

import atp.android.lib.source.ALGlobal;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 同期通信でURLのデータを文字列として取得するクラス
 */
public class ALHttpCommunicat {

	/**
	 * Fetches url with a blocking GET and returns the body as UTF-8 text. A failed request gives an
	 * empty string, never null.
	 */
	public static String getHTTPData(String url) {
		String result = "";
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		try {
			HttpGet get = new HttpGet(url);
			get.addHeader("User-Agent", "Android");
			HttpEntity entity = client.execute(get).getEntity();
			// A response without a body leaves result at its initial value.
			if (entity != null) {
				result = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (Exception e) {
			ALGlobal.log("getHTTPData:" + e);
		} finally {
			client.close();
		}
		return result;
	}
}
