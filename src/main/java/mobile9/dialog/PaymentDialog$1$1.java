package mobile9.dialog;

import android.content.DialogInterface;

/**
 * "Yes" of the confirm-close prompt: closes the payment dialog.
 */
class PaymentDialog$1$1 implements DialogInterface.OnClickListener {
    final PaymentDialog$1 outer;

    PaymentDialog$1$1(PaymentDialog$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        outer.dialog.dismiss();
    }
}
