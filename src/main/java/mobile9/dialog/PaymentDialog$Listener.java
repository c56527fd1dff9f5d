/*
 * Host callback for a finished payment dialog, carrying its succeeded and closeable state.
 */
package mobile9.dialog;

public interface PaymentDialog$Listener {
    void onPaymentResult(boolean succeeded, boolean closeable);
}
