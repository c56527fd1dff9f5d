package mobile9.dialog;

import android.content.DialogInterface;
import android.support.v7.app.t;
import android.view.KeyEvent;

import com.mobile9.zeus.R;

class PaymentDialog$1 implements DialogInterface.OnKeyListener {
    final PaymentDialog dialog;

    PaymentDialog$1(PaymentDialog paymentDialog) {
        dialog = paymentDialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                new t(dialog.getContext())
                        .a(R.string.payment_progress_confirm_close_dialog)
                        .a(R.string.yes, new PaymentDialog$1$1(this))
                        .b(R.string.no, null)
                        .b();
            }
            return true;
        }
        return false;
    }
}
