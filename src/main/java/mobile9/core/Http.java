/*
 * Wraps one OkHttp client, created on first use, in a small request builder. newRequest returns a
 * Request, and setUrl and setTag fill it in. buildCall then hands back an OkHttp Call for the
 * caller to run, or execute runs the GET and wraps the outcome in a Result. Requests that share a
 * tag can be stopped together with cancelRequest.
 */
package mobile9.core;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import mobile9.util.Utils;

/**
 * HTTP requests on one shared client. The client uses the JVM's default proxy selector, so the
 * http.proxyHost and http.proxyPort settings route every request.
 */
public class Http {

    private static OkHttpClient client;

    /**
     * synchronized so that first calls made at the same time from different threads build one
     * client, not two with separate connection pools.
     */
    static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            // A read that stalls for 30 seconds fails with an IOException, which execute reports
            // as NETWORK or OFFLINE.
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
        }
        return client;
    }

    public static Http.Request newRequest() {
        return new Request();
    }

    /**
     * Cancels the queued and running requests carrying this tag. Their execute returns a failure.
     */
    public static void cancelRequest(String tag) {
        if (tag != null) {
            getClient().cancel(tag);
        }
    }

    public static class Request {
        private String url;
        private String tag;

        Request() {
        }

        public Request setUrl(String url) {
            this.url = url;
            return this;
        }

        public Request setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * A GET of the url, not started yet, carrying the tag.
         */
        public Call buildCall() {
            final com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(url)
                    .tag(tag)
                    .build();
            return getClient().newCall(request);
        }

        /**
         * Runs the GET on the calling thread. On success, data is the reply's body. An unusable
         * url is a DATA error, an HTTP error status a SERVER error, and a failed connection a
         * NETWORK error, or OFFLINE without a network.
         */
        public Result<String> execute() {
            // Checked up front so a bad url becomes DATA instead of an exception from the request
            // builder.
            if (url == null || HttpUrl.parse(url) == null) {
                return new Result<>(Error.DATA);
            }
            try {
                final Response response = buildCall().execute();
                // isSuccessful accepts any 2xx, so a 204, for example, succeeds with an empty
                // body.
                if (!response.isSuccessful()) {
                    // Closing the unread body frees the connection for reuse.
                    response.body().close();
                    return new Result<>(Error.SERVER);
                }
                return new Result<>(null, response.body().string());
            } catch (IOException e) {
                // Any IOException, including one from a cancelled call, is classified by whether a
                // network is available at that moment.
                return new Result<>(Utils.isNetworkAvailable() ? Error.NETWORK : Error.OFFLINE);
            }
        }
    }
}
