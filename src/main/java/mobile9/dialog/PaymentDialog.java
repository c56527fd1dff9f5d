/*
 * Non-cancelable web dialog that shows a payment form built from a bundled HTML asset. loadContent
 * reads the asset, fills in the pay URL and the premium type passed as "premium_type", and loads
 * the result as inline HTML. Touching outside does not close it, and back is handled by
 * PaymentDialog$BackKeyListener. The web view uses PaymentDialog$PaymentWebViewClient, and on
 * destroy the listener receives succeeded and closeable.
 */
package mobile9.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.mobile9.zeus.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import mobile9.backend.LinksBackend;
import mobile9.core.Analytics;

public class PaymentDialog extends WebDialog {
  PaymentDialog$Listener listener;
  private String premiumType;

  /**
   * Within this class both flags keep these defaults; they are read only in onDestroy, as
   * onPaymentResult(succeeded, closeable).
   */
  boolean closeable = true;
  boolean succeeded;

  public static PaymentDialog newInstance(Bundle args) {
    final PaymentDialog dialog = new PaymentDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With cancel off and touch-outside off, the key listener alone decides what back does.
    setCancelable(false);

    Bundle args = getArguments();
    if (args != null) {
      premiumType = args.getString("premium_type");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnKeyListener(new PaymentDialog$BackKeyListener(this));
    return dialog;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    titleView.setText(R.string.purchase_premium);
    webView.setWebViewClient(new PaymentDialog$PaymentWebViewClient(this));
  }

  @Override
  public void onResume() {
    super.onResume();

    final LinkedHashMap<String, String> pathParts = new LinkedHashMap<>();
    // premiumType is null when no arguments were given, and the map still stores the key with that
    // null value.
    pathParts.put("type", premiumType);
    Analytics.sendScreenView(getClass().getSimpleName(), pathParts);
  }

  @Override
  protected final void loadContent() {
    String html = "";

    try {
      final InputStream in =
          getActivity().getAssets().open("html/payment_form.html");
      final byte[] buf = new byte[in.available()];
      in.read(buf);
      in.close();

      final String payUrl = LinksBackend.getPayUrl();
      // replace swaps every occurrence of each placeholder, so the form may use each one more than
      // once.
      html = new String(buf)
          .replace("__PAY_URL__", payUrl)
          .replace("__PREMIUM_TYPE__", premiumType);
    } catch (IOException ignored) {

    }

    // If reading the asset throws IOException, html stays empty and an empty page is loaded.
    webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (listener != null) {
      listener.onPaymentResult(succeeded, closeable);
    }
  }
}
