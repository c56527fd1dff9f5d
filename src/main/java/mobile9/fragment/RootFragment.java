/*
 * Declares no behavior of its own; it only names the Listener contract that the activity checks
 * for on the screen shown in its container.
 */
package mobile9.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the screens the drawer opens. Only the screens implementing Listener decide back
 * presses themselves; MainActivity applies its home rules to every other screen.
 */
public class RootFragment extends Fragment {

    public interface Listener {
        /**
         * True when back was consumed; false lets the activity handle it.
         */
        boolean handleBackPressed();

        /**
         * True when the screen is a root view, which shows the drawer indicator.
         */
        boolean isRootView();
    }
}
