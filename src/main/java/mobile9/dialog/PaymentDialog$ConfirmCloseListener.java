/*
 * Reaches the payment dialog through the back-key listener that created it, since that listener
 * holds the dialog reference.
 */
package mobile9.dialog;

import android.content.DialogInterface;

/**
 * "Yes" of the confirm-close prompt: closes the payment dialog.
 */
class PaymentDialog$ConfirmCloseListener implements DialogInterface.OnClickListener {
    final PaymentDialog$BackKeyListener outer;

    PaymentDialog$ConfirmCloseListener(PaymentDialog$BackKeyListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        outer.dialog.dismiss();
    }
}
