/*
 * Handles the positive button of the forced-update dialog by opening the notice's update URL, a
 * market link, with a VIEW intent. FLAG_ACTIVITY_NEW_TASK lets the start work when the context is
 * not an Activity.
 */
package mobile9.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import mobile9.backend.model.UpdateResponse;

final class ForceUpdateClickListener implements DialogInterface.OnClickListener {

	final Context context;
	final UpdateResponse response;

	ForceUpdateClickListener(Context context, UpdateResponse response) {
		this.context = context;
		this.response = response;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent marketIntent = new Intent();
		marketIntent.setAction(Intent.ACTION_VIEW);
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		marketIntent.setData(Uri.parse(response.update));
		context.startActivity(marketIntent);
	}

}
