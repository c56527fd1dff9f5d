package mobile9.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.webkit.MimeTypeMap;

import com.mobile9.zeus.R;

import java.io.File;

/**
 * Offers to send a downloaded file (argument "path") to another app.
 */
public class SendDialog extends AppCompatDialogFragment {

  public static SendDialog newInstance(Bundle args) {
    final SendDialog dialog = new SendDialog();
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The path argument must be present, as new File throws NullPointerException for a null path.
    final File file = new File(getArguments().getString("path"));

    return new AlertDialog.Builder(getContext())
        .setTitle(file.getName())
        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            final String name = file.getName();
            // The extension is the part after the last dot, lowercased, so report.PDF looks up
            // pdf. A name with no dot is looked up whole, since lastIndexOf gives -1 and the
            // substring starts at 0.
            final String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());

            final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(type != null ? type : "*/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // The chooser makes the user pick the target app each time instead of using a
            // remembered default.
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }
}
