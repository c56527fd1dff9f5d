/*
 * Loading state of the row for one file. No message means the file is still loading and a message
 * means it failed; bind shows the spinner, or the error text with retry, to match.
 */
package mobile9.adapter.model;

import android.view.View;

import mobile9.backend.model.GalleryFile;

/**
 * The row shown while a file loads: a spinner, or after a failure the error text and a retry
 * button.
 */
public class FileLoading {
    private GalleryFile mFile;
    private String mError;

    public FileLoading(GalleryFile file) {
        mFile = file;
    }

    /**
     * null clears the error, so the next bind shows the spinner again.
     */
    public void setError(String message) {
        mError = message;
    }

    public void bindViewHolder(FileLoading$ViewHolder holder) {
        // Any non-null message counts as failed, even an empty one. For example, setError("")
        // hides the spinner and shows a blank error label with retry.
        boolean failed = mError != null;
        if (holder.progress != null) {
            holder.progress.setVisibility(failed ? View.GONE : View.VISIBLE);
        }
        if (holder.errorLabel != null) {
            holder.errorLabel.setText(mError);
            holder.errorLabel.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
        if (holder.retryBtn != null) {
            holder.retryBtn.setVisibility(failed ? View.VISIBLE : View.GONE);
        }
    }
}
