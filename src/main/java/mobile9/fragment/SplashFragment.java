/*
 * Starts the links load once and shows either progress or the error with a retry button. It relies
 * on LinksBackend or the host Listener to replace it with the landing content. started records
 * that a load began. returned is taken when the view is made again after that, and marks a splash
 * that came back from the back stack and must hand over at once in onResume. The worker is made in
 * onActivityCreated, so load runs only from onResume or the retry button.
 */
package mobile9.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile9.zeus.R;

import mobile9.activity.MainActivity;
import mobile9.backend.LinksBackend;
import mobile9.core.BackgroundWorker;
import mobile9.core.BackgroundWorker$Callbacks;
import mobile9.core.Result;

/**
 * Fills the container until the links document is loaded: a progress indicator while it loads,
 * its error with a retry button when it fails, and then the landing content through the host.
 */
public class SplashFragment extends Fragment implements BackgroundWorker$Callbacks {

    public interface Listener {
        void showLandingContent();
    }

    private static final String LOAD_KEY = "links_backend.load";

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    private Listener listener;
    private boolean started;
    private boolean returned;
    private BackgroundWorker worker;
    private View progressView;
    private View errorView;
    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        // A view made after a load has already started means this splash is being returned to; the
        // first view always sees started false.
        returned = started;
        progressView = view.findViewById(R.id.progress);
        errorView = view.findViewById(R.id.error);
        messageView = (TextView) view.findViewById(R.id.message);
        view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        worker = new BackgroundWorker(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setTitle(R.string.app_name);
        activity.tabLayout.setVisibility(View.GONE);
        if (LinksBackend.isLoaded()) {
            // back on this splash after its load, when the screen put over it was popped
            if (returned && listener != null) {
                listener.showLandingContent();
            }
        } else if (!started) {
            // Started only after MainActivity.onResume has checked the loaded state, so that the
            // landing content is not shown twice. Once loaded, LinksBackend tells the activity.
            load();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void load() {
        // Set first so that a resume during the load does not start a second one.
        started = true;
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // No extras, so LinksBackend.load receives null.
        worker.execute(LOAD_KEY, null, this);
    }

    @Override
    public Result doInBackground(String key, Bundle extras) {
        return LinksBackend.getInstance().load(extras);
    }

    @Override
    public void onPostExecute(String key, Result result) {
        if (result.isSuccess()) {
            // LinksBackend has told the host if it was listening (while resumed). Otherwise, once
            // its pending transactions have run, the landing content replaces this splash if it
            // is still showing.
            getFragmentManager().executePendingTransactions();
            if (isAdded() && !isResumed() && listener != null) {
                listener.showLandingContent();
            }
        } else {
            // The retry button wired in onCreateView calls load again, which hides this error view
            // and shows progress.
            progressView.setVisibility(View.GONE);
            messageView.setText(result.getMessage());
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
