/*
 * Dialog that sells monthly or yearly premium, offers a free pass through ads, and waits on the
 * premium check after a purchase. onStart wires the buttons and starts a worker task that loads
 * the incentivized links; when that finishes, refreshButtons can show the pass button. onResume
 * branches on MemberBackend's premium status. Purchases and passes first require login through
 * LoginDialog, then open PaymentDialog or IncentivizedDialog. Their listeners feed back into
 * startPremiumCheck and into the dismissible flag that governs the back key, and upgraded is sent
 * to the listener on destroy.
 */
package mobile9.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.mobile9.zeus.R;

import java.util.LinkedHashMap;

import mobile9.backend.LinksBackend;
import mobile9.backend.MemberBackend;
import mobile9.backend.model.IncentivizedLinks;
import mobile9.common.Ad;
import mobile9.common.Premium;
import mobile9.common.Premium$PremiumCheckCallback;
import mobile9.core.Analytics;
import mobile9.core.BackgroundWorker;
import mobile9.core.BackgroundWorker$Callbacks;
import mobile9.core.Result;

public class PremiumDialog extends AppCompatDialogFragment implements View.OnClickListener,
    BackgroundWorker$Callbacks {

  public PremiumDialog$Listener listener;

  View checkView;
  View errorView;

  private Button incentivizedButton;
  private Button repurchaseButton;
  private Button retryButton;
  private View contentView;
  private Button monthlyButton;
  private Button yearlyButton;
  private Button loginButton;

  private BackgroundWorker worker;
  /**
   * Set by runTask. It stays null until then, which keeps the pass button hidden.
   */
  private IncentivizedLinks links;
  /**
   * True when the incentivized links carry a non-null, non-empty ad_url.
   */
  private boolean adAvailable;

  /**
   * upgraded is reported on destroy. adWatched is set when an ad is dismissed and consumed in
   * onResume. When dismissible is false, back asks for confirmation.
   */
  boolean upgraded;
  boolean adWatched;
  boolean dismissible = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);
    setStyle(STYLE_NO_TITLE, getTheme());
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Every back event, down or up, is consumed, so the default cancel never runs; only the
        // down event acts. While dismissible is false, back asks for confirmation and, on yes,
        // cancels the premium check before closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (dismissible) {
              dismiss();
            } else {
              new AlertDialog.Builder(getContext())
                  .setMessage(R.string.premium_check_progress_confirm_close)
                  .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          // in process of payment verification
                          Premium.cancelCheck();
                          dismiss();
                        }
                      }
                  )
                  .setNegativeButton(R.string.no, null)
                  .show();
            }
          }
          return true;
        }
        return false;
      }
    });

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.dialog_premium, container, false);

    checkView = view.findViewById(R.id.check);
    errorView = view.findViewById(R.id.error);
    repurchaseButton = (Button) view.findViewById(R.id.repurchase);
    retryButton = (Button) view.findViewById(R.id.retry);
    contentView = view.findViewById(R.id.content);
    yearlyButton = (Button) view.findViewById(R.id.yearly);
    monthlyButton = (Button) view.findViewById(R.id.monthly);
    incentivizedButton = (Button) view.findViewById(R.id.incentivized);
    loginButton = (Button) view.findViewById(R.id.login);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // onStart calls this worker, so it relies on onActivityCreated having already run.
    this.worker = new BackgroundWorker(getActivity());
  }

  @Override
  public void onStart() {
    super.onStart();

    retryButton.setOnClickListener(this);
    repurchaseButton.setOnClickListener(this);
    yearlyButton.setOnClickListener(this);
    monthlyButton.setOnClickListener(this);
    incentivizedButton.setOnClickListener(this);
    loginButton.setOnClickListener(this);

    // The task runs through runTask, and its completion arrives in onTaskFinished.
    worker.startTask("links.get_incentivized_url", null, this);
  }

  @Override
  public void onResume() {
    super.onResume();

    final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    // The analytics labels give the meaning of each status: 1 is a check in progress, 2 is
    // premium, anything else is non-premium. For example, a member who paid and left during the
    // check comes back at 1, and the check restarts.
    switch (MemberBackend.getPremiumStatus()) {
      case 1:
        params.put("status", "in_process");
        startPremiumCheck();
        break;
      case 2:
        params.put("status", "premium");
        showUpgradeSuccess();
        break;
      default:
        params.put("status", "non_premium");
        refreshButtons();
        break;
    }

    // Set by an ad's onDismissed callback, so the video dialog opens only once this dialog resumes
    // after the ad. Clearing it first makes it fire once per ad.
    if (adWatched) {
      adWatched = false;
      showIncentivized(true);
    }

    Analytics.sendScreenView(getClass().getSimpleName(), params);
  }

  @Override
  public void onStop() {
    super.onStop();

    // Listeners are removed on stop and set again in onStart, so clicks act only while the dialog
    // is started.
    retryButton.setOnClickListener(null);
    repurchaseButton.setOnClickListener(null);
    yearlyButton.setOnClickListener(null);
    monthlyButton.setOnClickListener(null);
    incentivizedButton.setOnClickListener(null);
    loginButton.setOnClickListener(null);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (listener != null) {
      listener.onPremiumResult(upgraded);
    }
  }

  void refreshButtons() {
    if (links != null) {
      // Runs only once links are loaded. With an ad link the button offers the free pass;
      // otherwise it shows the watch label.
      incentivizedButton.setText(adAvailable ?
          R.string.one_day_free_pass : R.string.file_handler_watch);
      incentivizedButton.setVisibility(View.VISIBLE);
    }
    loginButton.setVisibility(MemberBackend.isLoggedIn() ? View.GONE : View.VISIBLE);
  }

  private void showLogin(final LoginDialog$Listener listener) {
    final LoginDialog dialog = new LoginDialog();
    dialog.listener = new LoginDialog$Listener() {
      @Override
      public final void onLoginResult(boolean loginSuccess, boolean loginCancelled) {
        // If the member turns out to be premium (status 2) after login, this dialog ends as
        // upgraded and skips the caller's listener; dismissible is cleared before dismissing.
        if (loginSuccess) {
          refreshButtons();
          if (MemberBackend.getPremiumStatus() == 2) {
            upgraded = true;
            dismissible = false;
            getDialog().dismiss();
            return;
          }
        }
        // null when opened from the login button; then only the refresh happens.
        if (listener != null) {
          listener.onLoginResult(loginSuccess, loginCancelled);
        }
      }

      @Override
      public final void onLoginDismissed() {

      }
    };

    dialog.show(getFragmentManager(), null);
  }

  private void showPayment(String premiumType) {
    Bundle args = new Bundle();
    args.putString("premium_type", premiumType);

    final PaymentDialog dialog = PaymentDialog.newInstance(args);
    dialog.listener = new PaymentDialog$Listener() {
      @Override
      public final void onPaymentResult(boolean success, boolean cancelable) {
        // cancelable becomes dismissible. A failed payment that was not closeable shows the
        // failure toast, while a closeable failure stays silent.
        PremiumDialog.this.dismissible = cancelable;
        if (success) {
          startPremiumCheck();
        } else if (!cancelable) {
          Toast.makeText(getContext(), R.string.payment_fail, Toast.LENGTH_LONG).show();
        }
      }
    };

    dialog.show(getFragmentManager(), null);
  }

  void startPremiumCheck() {
    contentView.setVisibility(View.INVISIBLE);
    errorView.setVisibility(View.GONE);
    checkView.setVisibility(View.VISIBLE);

    // Status is set to 1 before checking, so a reopened dialog resumes the check from onResume.
    MemberBackend.setPremiumStatus(1);
    Premium.checkPremium(new Premium$PremiumCheckCallback() {
      @Override
      public final void onPremiumChecked(boolean premium) {
        // The callback can arrive after the fragment is detached; with no context, the views are
        // left untouched.
        if (getContext() == null) {
          return;
        }
        if (premium) {
          showUpgradeSuccess();
        } else {
          // On a negative result the error view offers retry or repurchase.
          checkView.setVisibility(View.GONE);
          errorView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  void showUpgradeSuccess() {
    upgraded = true;
    Toast.makeText(getContext(), R.string.upgrade_successful, Toast.LENGTH_LONG).show();
    // onDestroy then reports upgraded as true to the listener.
    getDialog().dismiss();
  }

  private void showIncentivized(boolean videoAvailable) {
    // Opens the web dialog with video_url when video is asked for, otherwise with ad_url. Example:
    // a button press with adAvailable false skips the dialog and calls showAd directly.
    if (videoAvailable || adAvailable) {
      Bundle args = new Bundle();
      args.putString("link", videoAvailable ? links.video_url : links.ad_url);

      final IncentivizedDialog dialog = IncentivizedDialog.newInstance(args);
      dialog.listener = new IncentivizedDialog$Listener() {
        @Override
        public final void onIncentivizedClosed(boolean premiumPass, boolean cancelled) {
          // The second argument is responsePending, so a close with no response leaves dismissible
          // true. A premium pass starts the check.
          PremiumDialog.this.dismissible = cancelled;
          if (premiumPass) {
            startPremiumCheck();
          }
        }

        @Override
        public final void onIncentivizedWatched() {
          // The watch-video link leads to a native ad; once that ad is dismissed, onResume opens
          // the video dialog.
          showAd();
        }
      };

      dialog.show(getFragmentManager(), null);
    } else {
      showAd();
    }
  }

  void showAd() {
    // The two show calls are tried in order, and the interstitial only if the first call returns
    // false. Example: if both return false, the video dialog opens at once; if the interstitial
    // shows, the flow waits for its onDismissed.
    if (!(Ad.showVungleAd(true, new Ad.InterstitialListener() {
      @Override
      public final void onDismissed() {
        adWatched = true;
      }
    }) || Ad.showInterstitialWithListener(new Ad.InterstitialListener() {
      @Override
      public final void onDismissed() {
        adWatched = true;
      }
    }))) {
      showIncentivized(true);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.retry:
        startPremiumCheck();
        break;
      case R.id.repurchase:
        // Resets the status to 0 and returns to the purchase buttons.
        MemberBackend.setPremiumStatus(0);
        errorView.setVisibility(View.GONE);
        checkView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        break;
      case R.id.yearly:
      case R.id.monthly:
        final String premiumType = v.getId() == R.id.yearly ? "yearly" : "monthly";
        // A logged-out user gets the login dialog plus a toast, and payment opens only after a
        // successful login.
        if (MemberBackend.isLoggedIn()) {
          showPayment(premiumType);
        } else {
          showLogin(new LoginDialog$Listener() {
            public final void onLoginResult(boolean loginSuccess, boolean loginCancelled) {
              if (loginSuccess) {
                showPayment(premiumType);
              }
            }

            @Override
            public final void onLoginDismissed() {

            }
          });
          Toast.makeText(getContext(), R.string.login_before_purchase_premium,
              Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.incentivized:
        // Same rule as purchases: a logged-out user must log in before the pass flow starts.
        if (MemberBackend.isLoggedIn()) {
          showIncentivized(false);
        } else {
          showLogin(new LoginDialog$Listener() {
            @Override
            public final void onLoginResult(boolean loginSuccess, boolean loginCancelled) {
              if (loginSuccess) {
                showIncentivized(false);
              }
            }

            @Override
            public final void onLoginDismissed() {

            }
          });
          Toast.makeText(getContext(), R.string.login_before_premium_pass, Toast.LENGTH_LONG)
              .show();
        }
        break;
      case R.id.login:
        // Plain login with no follow-up. The shared login listener in showLogin still refreshes
        // the buttons and handles a member who is already premium.
        showLogin(null);
        break;
    }
  }

  @Override
  public final Result runTask(String tag, Bundle params) {
    if (tag.equals("links.get_incentivized_url")) {
      // The items result is discarded; only the loaded table matters for getIncentivizedLinks.
      // adAvailable is derived from its ad_url, and the method returns null for every tag.
      if (!LinksBackend.isLoaded()) {
        // load the links first if they are not loaded yet
        LinksBackend.getInstance().getItems(params);
      }

      links = LinksBackend.getIncentivizedLinks();
      adAvailable = links.ad_url != null && !links.ad_url.isEmpty();
    }

    return null;
  }

  @Override
  public final void onTaskFinished(String tag, Result result) {
    // Called for every finished task; refreshButtons shows the pass button once links is set.
    refreshButtons();
  }
}
