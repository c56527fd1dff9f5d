/*
 * After each page load in the login web dialog, evaluates a script. When the script yields a
 * non-empty string, hands it to LoginDialog's worker as the "value" of the login task, which
 * parses it and closes the dialog.
 */
package mobile9.dialog;

import android.os.Bundle;
import android.webkit.WebView;

class LoginDialog$LoginWebViewClient extends WebDialog$DialogWebViewClient {
    final LoginDialog dialog;

    LoginDialog$LoginWebViewClient(LoginDialog dialog) {
        super(dialog);
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.evalScript("", new WebDialog$EvalCallback() {
            @Override
            public final void onEvalResult(String value) {
                if (!value.isEmpty()) {
                    Bundle params = new Bundle();
                    params.putString("value", value);
                    dialog.worker.restartTask("login_dialog.login", params, dialog);
                }
            }
        });
    }
}
