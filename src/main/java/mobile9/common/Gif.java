/*
 * Fetches a URL's bytes with a GET on a pool thread and hands them, or null, to the callback on
 * the main thread. load starts a LoadTask on AsyncTask's thread pool, so several loads run side by
 * side instead of queueing one behind another. doInBackground makes the request and onPostExecute
 * delivers its result.
 */
package mobile9.common;

import android.os.AsyncTask;

import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

import mobile9.core.Http;

/**
 * Loads a GIF's bytes off the main thread, for a GifImageView to show.
 */
public class Gif {

    public interface Callback {
        /**
         * On the main thread; data is null when the load failed.
         */
        void onGifLoaded(byte[] data);
    }

    public static void load(String mediaUrl, Callback callback) {
        new LoadTask(mediaUrl, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class LoadTask extends AsyncTask<Void, Void, byte[]> {

        private final String url;
        private final Callback callback;

        LoadTask(String url, Callback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        protected byte[] doInBackground(Void[] params) {
            // A null or empty url is a failure, and no request is made.
            if (url == null || url.isEmpty()) {
                return null;
            }
            try {
                Response response = Http.newRequest().setUrl(url).buildCall().execute();
                // Only 200 counts as success, so any other status is a failure, even another 2xx.
                // The unread body is closed so the connection is released.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    response.body().close();
                    return null;
                }
                return response.body().bytes();
            } catch (IOException | IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] data) {
            callback.onGifLoaded(data);
        }
    }
}
