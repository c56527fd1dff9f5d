/*
 * Drives a required update through Update. On each resume it shows a finished download, follows
 * one still running, or starts a new one. It reflects progress and the end state, and its one
 * button either installs or retries. It is Update's listener only between onResume and onPause.
 * Once Update reports a hard migration, the migrating flag switches every step to the upgrade
 * download, and callbacks about the other download are ignored.
 */
package mobile9.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile9.zeus.R;

import mobile9.activity.MainActivity;
import mobile9.backend.model.UpdateResponse;
import mobile9.common.Update;
import mobile9.core.App;

/**
 * The required update of "update_info": downloads the new version with its progress, then offers
 * to install it; on failure the button retries. When Update reports a hard migration, the same
 * screen downloads and installs the migration app instead.
 */
public class UpdateFragment extends Fragment implements Update.Listener {

    public static UpdateFragment newInstance(Bundle args) {
        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private UpdateResponse response;
    /**
     * Set once by onStateChanged and never cleared; it selects which download the callbacks
     * follow.
     */
    private boolean migrating;
    /**
     * True only after a successful finish. The button installs when it is set and restarts the
     * download otherwise.
     */
    private boolean downloaded;
    private TextView messageView;
    private ProgressBar progressBar;
    private Button button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        response = App.getGson().fromJson(getArguments().getString("update_info"), UpdateResponse.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        messageView = (TextView) view.findViewById(R.id.message);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        button = (Button) view.findViewById(R.id.install);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloaded) {
                    Update.install(getContext(), response, migrating);
                } else {
                    startDownload();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setTitle(R.string.update);
        activity.tabLayout.setVisibility(View.GONE);

        Update.setListener(this);
        // Resume checks only the regular download; once migrating, the views keep whatever state
        // the last upgrade callback left.
        if (!migrating) {
            if (Update.isDownloaded(getContext(), response)) {
                // An update that is already downloaded goes straight to the install button,
                // reusing the finish callback with isUpgrade false.
                onDownloadFinished(true, false);
            } else if (Update.isDownloading()) {
                showProgress();
            } else {
                startDownload();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Update.setListener(null);
    }

    private void startDownload() {
        showProgress();
        if (migrating) {
            Update.downloadUpgrade(getContext());
        } else {
            Update.startDownload(response);
        }
    }

    /**
     * Clears downloaded, so a tap can't install mid-download; the bar stays indeterminate until a
     * total is known.
     */
    private void showProgress() {
        downloaded = false;
        messageView.setText(migrating ? R.string.update_migrating : R.string.update_downloading);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
    }

    @Override
    public void onStateChanged(boolean hardMigrate) {
        // Reacts only to the first hard-migrate report; later ones change nothing.
        if (hardMigrate && !migrating) {
            migrating = true;
            startDownload();
        }
    }

    @Override
    public void onProgress(int downloaded, int total, boolean isUpgrade) {
        // Skips the other download's progress and a total of 0, which leaves the bar
        // indeterminate. For example, 512 of 2048 fills a quarter of the bar.
        if (isUpgrade == migrating && total > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(total);
            progressBar.setProgress(downloaded);
        }
    }

    @Override
    public void onDownloadFinished(boolean success, boolean isUpgrade) {
        // A finish of the download this screen isn't following leaves the views as they are.
        if (isUpgrade != migrating) {
            return;
        }
        downloaded = success;
        progressBar.setVisibility(View.GONE);
        messageView.setText(success ? R.string.update_ready : R.string.update_failed);
        button.setText(success ? R.string.update_install : R.string.update_retry);
        button.setVisibility(View.VISIBLE);
    }
}
