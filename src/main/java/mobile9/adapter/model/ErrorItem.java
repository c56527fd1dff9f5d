/*
 * Shows an error row, turning the stored error into display text through Result.getErrorMessage.
 */
package mobile9.adapter.model;

import com.mobile9.zeus.R;

import mobile9.core.Result;

public class ErrorItem {
    public static final int LAYOUT_ID = R.layout.cell_error;
    private mobile9.core.Error mError;

    public ErrorItem(mobile9.core.Error error) {
        mError = error;
    }

    /**
     * Only the label is set here; the retry button's handling is left to the caller.
     */
    public void bindViewHolder(ErrorItem$ViewHolder holder) {
        if (holder.errorLabel != null) {
            holder.errorLabel.setText(Result.getErrorMessage(mError));
        }
    }
}
