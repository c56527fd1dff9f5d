/*
 * Decides from a cached server update notice whether the running app should be offered an update,
 * forced to update or moved to another package, and starts the matching dialog, fragment or
 * background APK download. refreshNotice fills the preference cache over the network, and
 * getCachedResponse reads it back while it is less than an hour old. handleUpdate and the download
 * and install helpers all work from that cached notice. DownloadTask writes a temp file in the
 * update directory and renames it to the final APK name once the byte count matches. The static
 * listener and the updating flag are shared by every caller, so events go to whoever called
 * setListener last.
 */
package mobile9.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonSyntaxException;
import com.mobile9.zeus.R;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mobile9.backend.DownloadBackend;
import mobile9.backend.LinksBackend;
import mobile9.backend.model.UpdateResponse;
import mobile9.core.App;
import mobile9.core.Http;
import mobile9.core.Result;
import mobile9.fragment.UpdateFragment;
import mobile9.util.Utils;

public class Update {

	/**
	 * The single receiver of state, progress and completion events for the whole process. Each
	 * setListener call replaces it, and every use checks it for null.
	 */
	private static Listener listener;
	/**
	 * Set true by startDownload and cleared when any DownloadTask finishes, whatever the outcome,
	 * so upgrade downloads clear it too.
	 */
	private static boolean updating;

	public interface HandleListener {
		void onDismissed();
	}

	/**
	 * Returns true when update UI has taken over (the forced market dialog or UpdateFragment), and
	 * false otherwise, including when there is no fresh cached notice.
	 */
	public static boolean handleUpdate(Context context, FragmentManager supportFragmentManager, final HandleListener handleListener) {

		UpdateResponse data = getCachedResponse(context);
		if (data != null) {
			boolean needsForce = data.force_upgrade;
			boolean needsUpdate = isNewerVersion(Utils.getVersionName(), data.version);
			if (needsUpdate) {

				if (!needsForce) {

					// If the APK for this version was already fetched, it is reported as a
					// finished download instead of being fetched again.
					if (isDownloaded(context, data)) {

						if (listener != null) {
							listener.onDownloadFinished(true, false);
						}

						return false;
					}

					// The store dialog is used only when the notice is in the store and some
					// activity resolves market links. Otherwise the URL falls back to the upgrade
					// URL for a direct download.
					if (data.update.startsWith("market://") && data.in_store) {
						if (canOpenMarket(context)) {
							new AlertDialog.Builder(context)
									.setMessage(R.string.new_version_available)
									.setPositiveButton(R.string.update, new UpdateClickListener(context, data))
									.show();
							return false;
						} else {
							data.update = data.upgrade;
						}
					}

					// A suspended URL is not fetched; the upgrade URL is downloaded instead.
					if (data.update.startsWith("suspended://")) {
						data.update = data.upgrade;
					}

					startDownload(data);
					return false;
				} else {
					// A forced update with a resolvable in-store market link gets a dialog whose
					// dismissal notifies handleListener. Every other case goes to UpdateFragment,
					// including a market link that is not in the store.
					if (data.update.startsWith("market://")) {
						if (data.in_store) {
							if (canOpenMarket(context)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(context)
										.setMessage(R.string.new_version_available)
										.setPositiveButton(R.string.update, new ForceUpdateClickListener(context, data));
								// dismiss listener of the dialog to be shown
								builder.setOnDismissListener(new HandleDismissListener(handleListener));
								builder.show();
								return true;
							} else {
								data.update = data.upgrade;
							}
						}
					} else if (data.update.startsWith("suspended://")) {
						data.update = data.upgrade;
					}

					// The whole notice, after any URL rewrite, is handed to UpdateFragment as JSON
					// under update_info.
					Bundle bundle = new Bundle();
					bundle.putString("update_info", App.getGson().toJson(data, UpdateResponse.class));

					supportFragmentManager.beginTransaction()
							.replace(R.id.container, UpdateFragment.newInstance(bundle), "update")
							.commit();

				}
				return true;
			} else {if (needsMigration(data)) {
				if (Utils.isPackageInstalled("com.mobile9.market.ggs")) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(new ComponentName("com.mobile9.market.ggs", "mobile9.activity.MainActivity"));
					intent.putExtra("from_hydra", Utils.getPackageName());
					context.startActivity(intent);
					handleListener.onDismissed();
					return false;
				} else {
					notifyState(context);
				}
			}}
		}
		return false;
	}

	/**
	 * hardMigrate is true only when migration applies and DownloadBackend reports at least two
	 * downloads.
	 */
	public static void notifyState(Context context) {
		if (listener != null) {
			listener.onStateChanged(needsMigration(Update.getCachedResponse(context)) && DownloadBackend.getDownloadCount() >= 2);
		}
	}

	/**
	 * Migration never applies on dev or deco builds. It also never applies when the notice is
	 * missing or in the store, or when its migrate URL is null or empty.
	 */
	private static boolean needsMigration(UpdateResponse data) {
		return !App.isDevOrDecoBuild() && (data != null && !data.in_store && data.migrate != null && !data.migrate.isEmpty());
	}

	public static void startDownload(UpdateResponse response) {
		updating = true;
		DownloadTask task = new DownloadTask(response, false);
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
		// executor is chosen there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * With a fresh cached notice, this only removes the APK left for the installed version. With
	 * none, it fetches a new notice and caches it with the current timestamp.
	 */
	public static void refreshNotice(Context context) {
		if (context == null) {
			return;
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		UpdateResponse data = getCachedResponse(context);
		if (data != null) {

			// remove the apk of the currently installed version
			UpdateResponse response = new UpdateResponse();
			response.app = Utils.getPackageName();
			response.version = Utils.getVersionName();
			File file = getApkFile(response);
			if (file.exists()) {
				file.delete();
			}

		} else {

			String url = "http://www.store.example/berry/?act=notice";
			Map<String, String> params = new HashMap<>();
			params.put("app", Utils.getPackageName());
			url = LinksBackend.buildUrl(url, params);

			Result<String> json = Http.newRequest().setUrl(url).execute();
			if (json.isSuccess()) {
				UpdateResponse notice = null;
				try {
					notice = App.getGson().fromJson(json.data, UpdateResponse.class);
				} catch (JsonSyntaxException ignored) {
				}

				// The notice is cached only if it parses and names this package, so a bad body or
				// another app's notice leaves the cache empty.
				if (notice != null && notice.app != null && notice.app.equals(Utils.getPackageName())) {
					sharedPreferences.edit()
							.putString("update_response", json.data)
							.putInt("update_timestamp", Utils.currentTimestamp())
							.apply();
				}
			}

		}

	}

	/**
	 * Downloads the update URL, or the migrate URL when isUpgrade is set, into a temp file and
	 * renames it to the final APK. Progress and the result reach the static listener through
	 * AsyncTask's UI-thread callbacks.
	 */
	private static class DownloadTask extends AsyncTask<Void, Long, Boolean> {

		private long totalBytes;
		/**
		 * These two fields throttle progress reports: a report needs more than 10000 new bytes and
		 * a higher rounded percentage.
		 */
		private int lastPercent = 0;
		private long lastReported = 0;
		private UpdateResponse response;
		private boolean isUpgrade;

		public DownloadTask(UpdateResponse response, boolean isUpgrade) {
			this.response = response;
			this.isUpgrade = isUpgrade;
		}

		@Override
		protected Boolean doInBackground(Void[] params) {
			return download();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.onDownloadFinished(result, isUpgrade);
			}
		}

		@Override
		protected void onProgressUpdate(Long[] progress) {
			super.onProgressUpdate(progress);
			int downloaded = progress[0].intValue();
			int total = progress[1].intValue();
			if (listener != null) {
				listener.onProgress(downloaded, total, isUpgrade);
			}
		}

		private Boolean download() {
			InputStream input = null;
			OutputStream output = null;
			Call call = null;
			boolean result = true;
			String url = null;
			File tempFile = null;
			try {
				if (isUpgrade) {
					url = response.migrate;
				} else {
					url = response.update;
				}
				url = LinksBackend.resolveUrl(url);

				Http.Request req = Http.newRequest().setUrl(url);

				call = req.buildCall();

				File updateDir = Update.getUpdateDir();
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}

				// Upgrade downloads use com.mobile9.market.ggs_upgrade.tmp and updates use
				// <app>_<version>.tmp. An old temp file with the same name is removed before
				// writing.
				if (isUpgrade) {
					tempFile = new File(Update.getUpdateDir(), String.format("%s_upgrade.tmp", "com.mobile9.market.ggs"));
				} else {
					tempFile = new File(Update.getUpdateDir(), String.format("%s_%s.tmp", response.app, response.version));
				}
				if (tempFile.exists()) {
					tempFile.delete();
				}

				output = new FileOutputStream(tempFile);

				Response httpResponse = call.execute();
				if (httpResponse.code() == HttpURLConnection.HTTP_OK) {
					input = httpResponse.body().byteStream();

					byte[] buffer = new byte[4096];
					long total = 0;
					int read;
					totalBytes = httpResponse.body().contentLength();
					while ((read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);
						total += read;

						// Example: with totalBytes 1,000,000 and 12,000 bytes read, 12000 > 10000
						// and round(1.2) = 1 > 0, so progress is published. With an unknown length
						// of -1 the percent is negative and nothing is published.
						if (total - lastReported > 10000) {
							lastReported = total;
							int percent = (int) Math.round(((float) total / totalBytes) * 100.0);
							if (percent > lastPercent) {
								lastPercent = percent;
								publishProgress(total, totalBytes);
							}
						}
					}
					output.flush();
					// Without a content length, the whole body is what was read.
					if (totalBytes < 0) {
						totalBytes = total;
					}
					// A body whose length differs from the expected total leaves result false, and
					// the temp file is deleted.
					result = total == totalBytes;

					if (result) {
						File apkFile = isUpgrade ? Update.getUpgradeApkFile() : Update.getApkFile(response);
						// Success is judged by the renamed file existing with the expected length,
						// not by the value renameTo returns.
						tempFile.renameTo(apkFile);
						result = apkFile.exists() && apkFile.length() == totalBytes;
					} else {
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
				} else {
					// A non-200 reply closes the body and counts as failure; the empty temp file
					// stays in place.
					httpResponse.body().close();
					result = false;
				}
			} catch (IOException e) {
				result = false;
				if (tempFile.exists()) {
					tempFile.delete();
				}
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException ignored) {
				}
			}
			// Reached on every path, so isDownloading turns false after failures too.
			updating = false;
			return result;
		}

	}

	/**
	 * A null response falls back to the cached notice, and with neither nothing happens.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from the application
	 * context.
	 */
	public static void install(Context context, UpdateResponse response, boolean isUpgrade) {
		if (response == null) {
			response = getCachedResponse(context);
			if (response == null) {
				return;
			}
		}
		File apkFile = isUpgrade ? Update.getUpgradeApkFile() : Update.getApkFile(response);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	public static void setListener(Update.Listener listener) {
		Update.listener = listener;
	}

	/**
	 * Looks only for the update APK name, never the upgrade APK. A null response falls back to the
	 * cached notice.
	 */
	public static boolean isDownloaded(Context context, UpdateResponse response) {
		if (response == null) {
			response = getCachedResponse(context);
			if (response == null) {
				return false;
			}
		}

		File file = getApkFile(response);
		return file.exists();
	}

	public static boolean isDownloading() {
		return updating;
	}

	/**
	 * Returns true only when a new upgrade download starts. If the upgrade APK already exists, the
	 * listener gets a successful finish and false is returned, as it also is without a cached
	 * notice. This path never sets updating.
	 */
	public static boolean downloadUpgrade(Context context) {
		UpdateResponse response = getCachedResponse(context);
		if (response != null) {
			download:
			{
				if (getUpgradeApkFile().exists()) {
					break download;
				}

				DownloadTask task = new DownloadTask(response, true);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
				return true;
			}

			if (listener != null) {
				listener.onDownloadFinished(true, true);
			}
		}
		return false;
	}

	/**
	 * The cache counts only before one hour past its stored timestamp. An older, absent or
	 * unparsable entry, or a null context, gives null.
	 */
	private static UpdateResponse getCachedResponse(Context context) {
		if (context != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			String cachedResponse = sharedPreferences.getString("update_response", null);
			if (cachedResponse != null) {
				Calendar time = Utils.toCalendar(sharedPreferences.getInt("update_timestamp", 0));
				time.add(Calendar.SECOND, 60 * 60); // add 1 hour to store time
				Calendar now = Calendar.getInstance();
				if (now.before(time)) {
					try {
						return App.getGson().fromJson(cachedResponse, UpdateResponse.class);
					} catch (JsonSyntaxException ignored) {
					}
				}
			}
		}
		return null;
	}

	static File getApkFile(UpdateResponse response) {
		File dir = getUpdateDir();
		// Example: app a with version 2.1 gives a_2.1.apk inside the update directory.
		String fileName = String.format("%s_%s.apk", response.app, response.version);
		return new File(dir, fileName);
	}

	static File getUpdateDir() {
		return new File(FileManager.getStorageDir(), ".update");
	}

	static File getUpgradeApkFile() {
		File dir = getUpdateDir();
		String fileName = String.format("%s_upgrade.apk", "com.mobile9.market.ggs");
		return new File(dir, fileName);
	}

	/**
	 * Compares dot-separated parts as integers from the left, and the first differing part
	 * decides, so 1.10 against 1.9 gives 10 > 9, newer. If the new name runs out of parts, both
	 * sides count as 0 there. If only the old name runs out, its part counts as 0, so 1.2.1 is
	 * newer than 1.2.
	 */
	private static boolean isNewerVersion(String oldVersionName, String newVersionName) {
		if (newVersionName.equals(oldVersionName)) {
			return false;
		}

		String[] newParts = newVersionName.split("\\.");
		String[] oldParts = oldVersionName.split("\\.");

		int count = Math.max(oldParts.length, newParts.length);
		for (int i = 0; i < count; i++) {

			int newPart = 0;
			int oldPart = 0;
			try {
				newPart = Integer.parseInt(newParts[i]);
				oldPart = Integer.parseInt(oldParts[i]);
			} catch (IndexOutOfBoundsException ignored) {
			}

			if (newPart > oldPart) {
				return true;
			} else if (newPart < oldPart) {
				return false;
			}

		}
		return false;
	}

	/**
	 * True when some installed activity can handle a market details link.
	 */
	private static boolean canOpenMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details"));
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	public interface Listener {
		void onStateChanged(boolean hardMigrate);

		void onProgress(int downloaded, int total, boolean isUpgrade);

		void onDownloadFinished(boolean success, boolean isUpgrade);
	}

}
