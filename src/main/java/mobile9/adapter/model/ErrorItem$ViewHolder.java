/*
 * Looks up the error label and retry button of an error row. Either is null when the layout lacks
 * its id.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile9.zeus.R;

public class ErrorItem$ViewHolder {
    public TextView errorLabel;
    public Button retryBtn;

    public ErrorItem$ViewHolder(View view) {
        errorLabel = (TextView) view.findViewById(R.id.error_label);
        retryBtn = (Button) view.findViewById(R.id.retry);
    }
}
