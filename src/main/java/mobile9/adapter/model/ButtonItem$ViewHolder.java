/*
 * Looks up the single button of a button row once, when the holder is created.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.Button;

import com.mobile9.zeus.R;

/**
 * The button is null when the inflated layout lacks its id.
 */
public class ButtonItem$ViewHolder {
    public Button button;

    public ButtonItem$ViewHolder(View view) {
        button = (Button) view.findViewById(R.id.button);
    }
}
