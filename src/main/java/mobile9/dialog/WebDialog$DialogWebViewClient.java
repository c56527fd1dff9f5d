/*
 * Base web view client for WebDialog subclasses. It shows the dialog's progress view when a page
 * starts and hides it when the page finishes. It does not override URL handling, so
 * WebViewClient's default keeps links loading in the same web view. Subclasses call through to
 * keep this behaviour.
 */
package mobile9.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages inside the dialog and shows the dialog's progress view while a page loads.
 */
class WebDialog$DialogWebViewClient extends WebViewClient {
    final WebDialog webDialog;

    WebDialog$DialogWebViewClient(WebDialog dialog) {
        webDialog = dialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webDialog.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webDialog.progressView.setVisibility(View.GONE);
    }
}
