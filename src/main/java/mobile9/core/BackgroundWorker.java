/*
 * Keeps at most one live run per key. run stores a fresh token object under the key, runs the task
 * on a shared cached thread pool, then posts the finishing step to the main looper. There the
 * token is compared before onTaskFinished is called. The store comes from the activity's
 * ViewModelProvider, so retained values and the token map survive configuration changes. execute,
 * startTask and restartTask all behave the same; only executeInBackground lowers the thread
 * priority.
 */
package mobile9.core;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the UI thread and hands their results back on it, and keeps objects for its
 * activity. Retained objects and the tasks under way live in a ViewModel of the activity, so the
 * workers of a recreated activity see the same ones, and they are dropped when the activity
 * finishes.
 *
 * Every call runs the task anew with the params given. Only the latest run under a key reports:
 * the result of a run superseded by a newer one under the same key is dropped, and so is a
 * result whose callbacks are a fragment no longer added. Methods are called on the UI thread.
 */
public class BackgroundWorker {

    /**
     * One pool shared by all workers. A cached pool adds a thread whenever none is idle, so tasks
     * never wait for each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Store store;
    private final Handler handler;

    public BackgroundWorker(FragmentActivity activity) {
        // NewInstanceFactory needs Store to have a public no-argument constructor, which the
        // implicit constructor provides.
        store = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(Store.class);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * What was retained under key, or null.
     */
    public Object retrieve(String key) {
        return store.retained.get(key);
    }

    public void retain(String key, Object value) {
        store.retained.put(key, value);
    }

    public void execute(String key, Bundle extras, BackgroundWorker$Callbacks callbacks) {
        run(key, extras, callbacks, false);
    }

    /**
     * Like execute, at background thread priority: for refreshes that nothing on screen waits for.
     */
    public void executeInBackground(String key, Bundle extras, BackgroundWorker$Callbacks callbacks) {
        run(key, extras, callbacks, true);
    }

    public void startTask(String tag, Bundle params, BackgroundWorker$Callbacks callbacks) {
        run(tag, params, callbacks, false);
    }

    public void restartTask(String tag, Bundle params, BackgroundWorker$Callbacks callbacks) {
        run(tag, params, callbacks, false);
    }

    private void run(final String key, final Bundle params,
                     final BackgroundWorker$Callbacks callbacks, final boolean background) {
        // A fresh object per call serves as the run's identity token. Comparing by reference
        // cannot confuse two runs, even when their params are equal.
        final Object run = new Object();
        // Replacing the map entry supersedes any earlier run under this key before the new one
        // even starts.
        store.runs.put(key, run);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Set on every run, because pool threads are reused and would otherwise keep the
                // priority of their previous task.
                Process.setThreadPriority(background ?
                        Process.THREAD_PRIORITY_BACKGROUND : Process.THREAD_PRIORITY_DEFAULT);
                final Result result = callbacks.runTask(key, params);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, with runs A then B under one key, A finishes, finds B's
                        // token and is dropped; B later matches and reports.
                        if (store.runs.get(key) != run) {
                            return;
                        }
                        // Removed before the callback, so onTaskFinished can start a new run under
                        // the same key without that run's token being removed.
                        store.runs.remove(key);
                        // A fragment that is no longer added gets no result. Callbacks of any
                        // other kind are always called.
                        if (!(callbacks instanceof Fragment) || ((Fragment) callbacks).isAdded()) {
                            callbacks.onTaskFinished(key, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The activity's retained objects and the latest run under each key. Touched only on the UI
     * thread.
     */
    public static class Store extends ViewModel {
        final Map<String, Object> retained = new HashMap<String, Object>();
        final Map<String, Object> runs = new HashMap<String, Object>();

        @Override
        protected void onCleared() {
            // Called when the activity finishes for good. Clearing runs makes any result still in
            // flight fail the token check and be dropped.
            retained.clear();
            runs.clear();
        }
    }
}
