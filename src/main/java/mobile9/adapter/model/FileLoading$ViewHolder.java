/*
 * Finds the loading row's spinner, error text and retry button. The retry button uses the same id
 * that GalleryAdapter.onClick treats as a retry tap.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile9.zeus.R;

/**
 * Any view is null when the inflated layout lacks its id.
 */
public class FileLoading$ViewHolder {
    public ProgressBar progress;
    public TextView errorLabel;
    public Button retryBtn;

    public FileLoading$ViewHolder(View view) {
        progress = (ProgressBar) view.findViewById(R.id.loading_progress);
        errorLabel = (TextView) view.findViewById(R.id.error_label);
        retryBtn = (Button) view.findViewById(R.id.retry);
    }
}
