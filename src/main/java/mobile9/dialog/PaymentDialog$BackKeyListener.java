/*
 * Intercepts the back key on the payment dialog and asks before closing. A yes goes through
 * PaymentDialog$ConfirmCloseListener, which dismisses the dialog; a no just closes the prompt.
 */
package mobile9.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.mobile9.zeus.R;

class PaymentDialog$BackKeyListener implements DialogInterface.OnKeyListener {
    final PaymentDialog dialog;

    PaymentDialog$BackKeyListener(PaymentDialog paymentDialog) {
        dialog = paymentDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Back is consumed on both its down and up events, so the dialog never closes by itself on
        // back. Only the down event shows the prompt, so one press opens one prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                new AlertDialog.Builder(dialog.getContext())
                        .setMessage(R.string.payment_progress_confirm_close_dialog)
                        .setPositiveButton(R.string.yes, new PaymentDialog$ConfirmCloseListener(this))
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
            return true;
        }
        return false;
    }
}
