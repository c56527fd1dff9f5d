/*
 * Keeps the logged-in member in memory and, as Gson JSON under one key, in the default shared
 * preferences. The stored copy is read lazily on the first getMember and rewritten by every
 * setMember. The premium status lives only in memory. Every accessor except getPrefs is static
 * synchronized, so the member, the read flag and the status share one lock, the class object.
 */
package mobile9.backend;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mobile9.backend.model.Member;
import mobile9.core.App;

/**
 * The logged-in member, kept across starts, and the premium status: 0 not premium, 1 a check in
 * progress, 2 premium. Nothing here makes a member premium: the status is what the premium check
 * sets.
 */
public class MemberBackend {

    /**
     * The single preferences key for the member JSON; setMember writes or removes it and getMember
     * reads it.
     */
    private static final String MEMBER_KEY = "member";

    private static Member member;
    /**
     * Becomes true once the stored member has been read or replaced, so preferences are read at
     * most once per process; because setMember sets it too, a stored member can never overwrite
     * one set later.
     */
    private static boolean memberRead;
    /**
     * Starts at 0 in every process, since it is never saved.
     */
    private static int premiumStatus;

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    /**
     * Keeps the member who logged in; null logs out.
     */
    public static synchronized void setMember(Member m) {
        member = m;
        memberRead = true;
        if (m != null) {
            // apply writes in the background, but the field above already holds the new member, so
            // getMember sees it at once.
            getPrefs().edit().putString(MEMBER_KEY, App.getGson().toJson(m, Member.class)).apply();
        } else {
            getPrefs().edit().remove(MEMBER_KEY).apply();
        }
    }

    /**
     * The logged-in member, or null.
     */
    public static synchronized Member getMember() {
        if (!memberRead) {
            memberRead = true;
            final String json = getPrefs().getString(MEMBER_KEY, null);
            if (json != null) {
                member = App.getGson().fromJson(json, Member.class);
            }
        }
        return member;
    }

    public static boolean isLoggedIn() {
        return getMember() != null;
    }

    public static synchronized int getPremiumStatus() {
        return premiumStatus;
    }

    public static synchronized void setPremiumStatus(int status) {
        premiumStatus = status;
    }
}
