/*
 * Decides whether a file may be used. A downloaded copy or a free file passes at once, and a
 * premium file asked for by a member who is not premium goes through PremiumDialog. Premium status
 * is read from MemberBackend, where only status 2 means premium. checkPremium refreshes that
 * status from the server on a new thread and posts the answer to the main thread. A counter shared
 * by checkPremium and cancelCheck lets only the newest check apply its answer. Family filter
 * listeners are told when a check raises the member to premium.
 */
package mobile9.common;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile9.backend.LinksBackend;
import mobile9.backend.MemberBackend;
import mobile9.backend.model.File;
import mobile9.backend.model.GalleryFile;
import mobile9.backend.model.Member;
import mobile9.backend.model.MemberUploadsResponse;
import mobile9.core.Analytics;
import mobile9.core.App;
import mobile9.core.Http;
import mobile9.core.Result;
import mobile9.dialog.PremiumDialog;
import mobile9.dialog.PremiumDialog$Listener;

/**
 * Premium gates. A free file goes through; a premium file needs a premium member, and otherwise
 * PremiumDialog is shown, going on only when it reports an upgrade. The member is premium only
 * once the server's member status says so (checkPremium).
 */
public class Premium {

    public interface Listener<T> {
        /**
         * null: go on with the file that was asked for.
         */
        void onFileBought(T file);
    }

    /**
     * Handler on the main looper that check answers are posted to, so callbacks and listener calls
     * run on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each listener is held at most once, because addFamilyFilterListener checks contains first.
     * Listeners are notified in the order they registered.
     */
    private static final List<Premium$FamilyFilterListener> familyFilterListeners = new ArrayList<>();
    /**
     * Moved on by every check and by cancelCheck, so that only the latest check answers.
     */
    private static int checkId;

    /**
     * 2 is the only premium value, and any other stored status is treated as not premium.
     */
    public static boolean isPremium() {
        return MemberBackend.getPremiumStatus() == 2;
    }

    static boolean needsPremium(File file) {
        // A file with no kind never needs premium, whatever isPremiumFile says. For example, a
        // premium file that has a kind, asked for by a member whose status is anything but 2,
        // needs premium.
        return file.kind != null && file.isPremiumFile() && !isPremium();
    }

    /**
     * A downloaded copy is shown as it was recorded; otherwise the file, behind the premium
     * prompt when it needs premium.
     */
    public static void check(FragmentActivity activity, File file, final Premium.Listener<File> listener) {
        // The downloaded copy is checked before the premium test, so a file kept from earlier is
        // shown even if it would now need premium.
        GalleryFile existing = FileManager.getDownloadedFile(file.getFileId());
        if (existing != null) {
            listener.onFileBought(existing);
        } else if (!needsPremium(file)) {
            listener.onFileBought(null);
        } else {
            showPremiumDialog(activity, new PremiumDialog$Listener() {
                @Override
                public void onPremiumResult(boolean upgraded) {
                    // A declined upgrade calls nothing, so the listener is never told and the
                    // action just stops.
                    if (upgraded) {
                        listener.onFileBought(null);
                    }
                }
            });
        }
    }

    /**
     * Gates the download of this file.
     */
    public static void checkFile(FragmentActivity activity, GalleryFile file, final Premium$Callback callback) {
        if (!needsPremium(file)) {
            // The first flag says whether the member is premium and the second whether the file is
            // free. For example, a free file and a member who is not premium give (false, true),
            // and a premium member with a premium file gives (true, false); either way the caller
            // goes on.
            callback.onResult(isPremium(), !file.isPremiumFile());
        } else {
            showPremiumDialog(activity, new PremiumDialog$Listener() {
                @Override
                public void onPremiumResult(boolean upgraded) {
                    // The callback is always called here. trialOffer is false because the file is
                    // premium, so going on depends only on upgraded.
                    callback.onResult(upgraded, false);
                }
            });
        }
    }

    /**
     * Gates starting a download. The file itself has been through checkFile, so a member who is
     * not premium goes on at the free tier.
     */
    public static void checkDownload(FragmentActivity activity, Premium$Callback callback) {
        // Exactly one of the two flags is true, so the caller always goes on.
        callback.onResult(isPremium(), !isPremium());
    }

    /**
     * Asks the server for the logged-in member's status, off the main thread, and answers on it.
     * A premium answer makes the member premium (status 2) and reloads what the family filter
     * changes.
     */
    public static void checkPremium(final Premium$PremiumCheckCallback callback) {
        // The id is taken before the fetch starts, which ties this check to the counter value its
        // answer is compared against later.
        final int id = ++checkId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean premium = fetchPremium();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer check or cancelCheck has moved the counter, so this answer is
                        // stale. It is dropped, and the callback is not called.
                        if (id != checkId) {
                            return;
                        }
                        // A non-premium answer leaves the stored status unchanged; only a premium
                        // answer is written.
                        if (premium) {
                            MemberBackend.setPremiumStatus(2);
                            notifyFamilyFilterChanged();
                        }
                        callback.onPremiumChecked(premium);
                    }
                });
            }
        }).start();
    }

    /**
     * The running check will not answer.
     */
    public static void cancelCheck() {
        checkId++;
    }

    public static void trackAppDownload() {
        Analytics.sendEvent("premium", "app_download", isPremium() ? "premium" : "non_premium");
    }

    public static void trackStatusCopy() {
        Analytics.sendEvent("premium", "status_copy", isPremium() ? "premium" : "non_premium");
    }

    public static void addFamilyFilterListener(Premium$FamilyFilterListener l) {
        if (!familyFilterListeners.contains(l)) {
            familyFilterListeners.add(l);
        }
    }

    public static void removeFamilyFilterListener(Premium$FamilyFilterListener l) {
        familyFilterListeners.remove(l);
    }

    static void notifyFamilyFilterChanged() {
        // Loops over a copy, so a listener may add or remove listeners inside onReload without a
        // ConcurrentModificationException.
        for (Premium$FamilyFilterListener l : new ArrayList<>(familyFilterListeners)) {
            l.onReload();
        }
    }

    private static void showPremiumDialog(FragmentActivity activity, PremiumDialog$Listener listener) {
        PremiumDialog dialog = new PremiumDialog();
        dialog.listener = listener;
        dialog.show(activity.getSupportFragmentManager(), "premium");
    }

    /**
     * The member status address of the links document, for the logged-in member: premium only
     * when the reply says ok and its member is premium.
     */
    private static boolean fetchPremium() {
        Member member = MemberBackend.getMember();
        String url = LinksBackend.getLink("member.status");
        // With no logged-in member or no link, the answer is not premium and no request is made.
        if (member == null || url.isEmpty()) {
            return false;
        }
        Map<String, String> args = new HashMap<>();
        args.put("id", member.id);
        Result<String> result = Http.newRequest().setUrl(LinksBackend.buildUrl(url, args)).execute();
        // A failed request, unparseable JSON or an unusable reply all count as not premium rather
        // than as an error.
        if (!result.isSuccess()) {
            return false;
        }
        MemberUploadsResponse response;
        try {
            response = App.getGson().fromJson(result.data, MemberUploadsResponse.class);
        } catch (JsonSyntaxException e) {
            return false;
        }
        if (response == null || !"ok".equals(response.status) || response.member == null) {
            return false;
        }
        // The member from the reply replaces the stored one, even when that member is not premium.
        MemberBackend.setMember(response.member);
        return response.member.premium;
    }
}
