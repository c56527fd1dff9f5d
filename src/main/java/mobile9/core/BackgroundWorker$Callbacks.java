/*
 * Callbacks for BackgroundWorker. Every method has a default, so an implementation overrides only
 * the pair it uses. With no overrides, a task returns null and finishing does nothing.
 */
package mobile9.core;

import android.os.Bundle;

/**
 * What a BackgroundWorker runs: the task body off the UI thread, then its completion on the UI
 * thread with the body's result (which may be null). The roles go by two pairs of names:
 * runTask/onTaskFinished, which the worker calls, and doInBackground/onPostExecute, which
 * runTask and onTaskFinished call unless an implementation overrides them.
 */
public interface BackgroundWorker$Callbacks {

    default Result runTask(String tag, Bundle params) {
        return doInBackground(tag, params);
    }

    default void onTaskFinished(String tag, Result result) {
        onPostExecute(tag, result);
    }

    default Result doInBackground(String key, Bundle extras) {
        return null;
    }

    default void onPostExecute(String key, Result result) {
    }
}
