// Stand-in for android.net.http.AndroidHttpClient (gone from the SDK): hands on to Apache httpclient 4.5.
package android.net.http;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class AndroidHttpClient {
    private final CloseableHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        mClient = HttpClients.custom().setUserAgent(userAgent).build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * Lacks the main-thread check of Android's AndroidHttpClient, which refuses requests made on
     * the main looper.
     */
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
        return mClient.execute(request, responseHandler);
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
