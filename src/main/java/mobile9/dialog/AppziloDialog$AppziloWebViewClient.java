/*
 * Routes links on the appzilo page. A URL that Utils.getExternalUrl maps to an address opens
 * through Utils.openUrl and closes the dialog. Any other URL goes to the base client and loads in
 * the dialog's web view.
 */
package mobile9.dialog;

import android.webkit.WebView;

import mobile9.util.Utils;

class AppziloDialog$AppziloWebViewClient extends WebDialog$DialogWebViewClient {
    final AppziloDialog dialog;

    AppziloDialog$AppziloWebViewClient(AppziloDialog dialog) {
        super(dialog);
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String openUrl = Utils.getExternalUrl(url);
        if (openUrl != null) {
            Utils.openUrl(openUrl);
            dialog.getDialog().dismiss();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
