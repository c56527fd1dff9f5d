/*
 * Shows an appzilo offer's page in a WebDialog. onCreate parses the appzilo_info argument into a
 * File. onViewCreated titles the dialog with the file's name and installs the client that sends
 * outside links away. loadContent, which WebDialog calls on the first start, loads file.links.file
 * into the web view.
 */
package mobile9.dialog;

import android.os.Bundle;
import android.view.View;

import mobile9.backend.model.File;
import mobile9.core.App;

/**
 * Shows the page of an appzilo offer (appzilo_info, a File as JSON: its links.file); a link on
 * that page which belongs outside the app opens there.
 */
public class AppziloDialog extends WebDialog {
  private File file;

  public static AppziloDialog newInstance(Bundle args) {
    final AppziloDialog dialog = new AppziloDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    file = App.getGson().fromJson(getArguments().getString("appzilo_info"), File.class);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView.setText(file.name);
    webView.setWebViewClient(new AppziloDialog$AppziloWebViewClient(this));
  }

  @Override
  protected final void loadContent() {
    webView.loadUrl(file.links.file);
  }
}
