/*
 * Web dialog that loads the backend link given as the "link" argument for a free premium pass, and
 * reports to a listener when it is destroyed. Its web view client sets watchedVideo, premiumPass
 * and responsePending as the page reacts, and onDestroy turns those into a single listener call.
 * When the page sent the user to an external URL, onResume finds the stored flag on return, clears
 * it and reloads the link with an extra parameter map.
 */
package mobile9.dialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.mobile9.zeus.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import mobile9.backend.LinksBackend;
import mobile9.core.Analytics;

public class IncentivizedDialog extends WebDialog {
  SharedPreferences prefs;
  IncentivizedDialog$Listener listener;
  private String link;

  /**
   * Stays true until the page returns a parseable response; it is reported as the second argument
   * of onIncentivizedClosed.
   */
  boolean responsePending = true;
  boolean premiumPass;

  public static IncentivizedDialog newInstance(Bundle args) {
    final IncentivizedDialog dialog = new IncentivizedDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      link = args.getString("link");
    }

    // The external-ad flag lives in preferences rather than a field, so it is still set when
    // onResume runs after the user returns from the other app.
    prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView.setText(R.string.one_day_free_pass);
    webView.setWebViewClient(new IncentivizedDialog$IncentivizedWebViewClient(this));
  }

  @Override
  protected final void loadContent() {
    webView.loadUrl(LinksBackend.buildUrl(link, null));
  }

  @Override
  public void onResume() {
    super.onResume();

    final LinkedHashMap<String, String> pathParts = new LinkedHashMap<>();
    // The flag is read and cleared together, so each external open causes one reload and one
    // "opened" analytics entry.
    if (prefs.getBoolean("incentivized_ad_opened", false)) {
      pathParts.put("opened", "true");
      prefs.edit().putBoolean("incentivized_ad_opened", false).apply();

      Map<String, String> postParams = new HashMap<String, String>();
      postParams.put("", "1");
      webView.loadUrl(LinksBackend.buildUrl(link, postParams));
    }

    Analytics.sendScreenView(getClass().getSimpleName(), pathParts);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // watchedVideo takes priority. A dialog closed through the watch-video link reports only
    // onIncentivizedWatched, even if premiumPass was also set.
    if (listener != null) {
      if (watchedVideo) {
        listener.onIncentivizedWatched();
      } else {
        listener.onIncentivizedClosed(premiumPass, responsePending);
      }
    }
  }

  /**
   * Set by the web view client when the page navigates to the watch-video address.
   */
  boolean watchedVideo;
}
