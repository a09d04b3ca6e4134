/*
 * Stand-in for the platform class android.net.http.AndroidHttpClient, which SDK 35 no longer has:
 * httpclient's DefaultHttpClient under that name, sending the given user agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    @Override
    public void close() {
        getConnectionManager().shutdown();
    }
}
