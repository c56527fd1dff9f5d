/*
 * Drives two PaymentDialog fields from page navigation: succeeded from the final intent URL, and
 * closeable from the first network page. The progress view is still handled by the base client,
 * which every override calls through to.
 */
package mobile9.dialog;

import android.graphics.Bitmap;
import android.webkit.URLUtil;
import android.webkit.WebView;

/**
 * The form page is local; once a web page loads, the form has gone to the pay page and a payment
 * may be under way, so the dialog is no longer simply closeable. The pay pages end the flow by
 * going to intent://payment_success or intent://payment_fail, which closes the dialog with that
 * result.
 */
class PaymentDialog$PaymentWebViewClient extends WebDialog$DialogWebViewClient {
    final PaymentDialog dialog;

    PaymentDialog$PaymentWebViewClient(PaymentDialog dialog) {
        super(dialog);
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.equals("intent://payment_success") || url.equals("intent://payment_fail")) {
            // Only the two result URLs get here, so this is true for payment_success and false for
            // payment_fail.
            dialog.succeeded = url.equals("intent://payment_success");
            dialog.getDialog().dismiss();
            // Returning true stops the web view from trying to load the intent URL itself.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // isNetworkUrl is true only for http and https URLs, so the local form page leaves
        // closeable as it was. Nothing here sets it back to true.
        if (URLUtil.isNetworkUrl(url)) {
            dialog.closeable = false;
        }
    }
}
