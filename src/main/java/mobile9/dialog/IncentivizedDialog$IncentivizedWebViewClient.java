/*
 * Handles navigation and page results inside the incentivized web dialog, and writes each outcome
 * straight into the owning IncentivizedDialog's package fields. A navigation to the watch-video
 * address marks the video as requested and closes the dialog. An address that Utils.getExternalUrl
 * maps to an external URL is opened outside the app, and a preference flag is set for
 * IncentivizedDialog.onResume. Anything else goes to the base client. After each page load, a
 * script result that parses supplies the premium pass and closes the dialog.
 */
package mobile9.dialog;

import android.webkit.WebView;

import com.google.gson.JsonParseException;

import mobile9.backend.model.IncentivizedResponse;
import mobile9.core.App;
import mobile9.util.Utils;

class IncentivizedDialog$IncentivizedWebViewClient extends WebDialog$DialogWebViewClient {
    final IncentivizedDialog dialog;

    IncentivizedDialog$IncentivizedWebViewClient(IncentivizedDialog dialog) {
        super(dialog);
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true at the end tells the WebView not to load this URL itself, in this branch
        // and in the external one.
        if (url.equals("intent://watch_video")) {
            dialog.watchedVideo = true;
            dialog.getDialog().dismiss();
        } else {
            String openUrl = Utils.getExternalUrl(url);
            if (openUrl != null) {
                // Stops the current load before leaving the app; the flag written next is read and
                // cleared by IncentivizedDialog.onResume.
                dialog.webView.stopLoading();
                dialog.prefs.edit().putBoolean("incentivized_ad_opened", true).apply();
                Utils.openUrl(openUrl);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.evalScript("", new WebDialog$EvalCallback() {
            @Override
            public final void onEvalResult(String value) {
                // An empty result leaves the dialog open. Malformed JSON is swallowed, so response
                // stays null and the dialog also stays open.
                if (!value.isEmpty()) {
                    IncentivizedResponse response = null;
                    try {
                        response = App.getGson().fromJson(value, IncentivizedResponse.class);
                    } catch (JsonParseException ignored) {

                    }

                    if (response != null) {
                        final IncentivizedDialog incentivizedDialog = IncentivizedDialog$IncentivizedWebViewClient.this.dialog;
                        incentivizedDialog.premiumPass = response.premium_pass;
                        // Cleared before dismiss because onDestroy passes it to the listener as
                        // the second argument of onIncentivizedClosed.
                        incentivizedDialog.responsePending = false;
                        incentivizedDialog.getDialog().dismiss();
                    }
                }
            }
        });
    }
}
