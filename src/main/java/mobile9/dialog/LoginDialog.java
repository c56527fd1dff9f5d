/*
 * Web dialog that shows the backend login page and reports the outcome to a listener when
 * destroyed. If the link table is not loaded yet, loadContent first runs a worker task to fetch
 * it, and loads the login URL only when that task succeeds. The web view client then starts the
 * login task with the page's script result. runTask parses that result into a member, and
 * onTaskFinished closes the dialog.
 */
package mobile9.dialog;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonParseException;
import com.mobile9.zeus.R;

import mobile9.backend.LinksBackend;
import mobile9.backend.MemberBackend;
import mobile9.backend.model.MemberUploadsResponse;
import mobile9.core.Analytics;
import mobile9.core.App;
import mobile9.core.BackgroundWorker;
import mobile9.core.Result;

public class LoginDialog extends WebDialog {
  public LoginDialog$Listener listener;

  /**
   * Created in onActivityCreated. loadContent and the web view client both call it, so neither may
   * run before that.
   */
  BackgroundWorker worker;

  private boolean loggedIn;
  /**
   * Reported as the second listener argument. Only a parsed login response clears it, so a close
   * without login reports loggedIn false and pending true.
   */
  private boolean pending = true;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView.setText(R.string.login);
    webView.setWebViewClient(new LoginDialog$LoginWebViewClient(this));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    worker = new BackgroundWorker(getActivity());
  }

  @Override
  public void onResume() {
    super.onResume();

    Analytics.sendScreenView(getClass().getSimpleName(), null);
  }

  @Override
  protected final void loadContent() {
    if (!LinksBackend.isLoaded()) {
      worker.restartTask("login_dialog.links_get_items", null, this);
    } else {
      webView.loadUrl(LinksBackend.getLoginUrl());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (listener != null) {
      listener.onLoginResult(loggedIn, pending);
    }
  }

  @Override
  public final Result runTask(String tag, Bundle params) {
    super.runTask(tag, params);

    if (tag.equals("login_dialog.login")) {
      MemberUploadsResponse response = null;
      try {
        String json = params.getString("value");
        // Malformed JSON leaves response null, so no member is stored and both flags keep their
        // defaults.
        response = App.getGson().fromJson(json, MemberUploadsResponse.class);
      } catch (JsonParseException ignored) {

      }

      if (response != null) {
        if (listener != null) {
          // onLoginDismissed is called before the member is stored; onLoginResult follows later,
          // from onDestroy.
          listener.onLoginDismissed();
        }

        MemberBackend.setMember(response.member);

        pending = false;
        loggedIn = true;
      }
    } else if (tag.equals("login_dialog.links_get_items")) {
      return LinksBackend.getInstance().getItems(params);
    }

    return null;
  }

  @Override
  public final void onTaskFinished(String tag, Result result) {
    super.onTaskFinished(tag, result);

    if (tag.equals("login_dialog.login")) {
      // Dismisses whether or not parsing succeeded, so a bad response still closes the dialog and
      // is reported as not logged in.
      getDialog().dismiss();
    } else if (tag.equals("login_dialog.links_get_items")) {
      // On failure the web view is left without a page, and no retry is made.
      if (result.isSuccess()) {
        webView.loadUrl(LinksBackend.getLoginUrl());
      }
    }
  }
}
