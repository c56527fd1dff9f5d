/*
 * Passes a dialog's dismissal on to an Update.HandleListener, and does nothing when none was
 * given.
 */
package mobile9.common;

import android.content.DialogInterface;

final class HandleDismissListener implements DialogInterface.OnDismissListener {

	final Update.HandleListener handleListener;

	HandleDismissListener(Update.HandleListener handleListener) {
		this.handleListener = handleListener;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (handleListener != null) {
			handleListener.onDismissed();
		}
	}
}
