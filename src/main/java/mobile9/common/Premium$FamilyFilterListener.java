/*
 * Listener that Premium calls, through onReload, after a check finds the member premium.
 */
package mobile9.common;

/**
 * Told when the member's premium status changes what the server shows (its family filter), so
 * content loaded before has to be loaded again.
 */
public interface Premium$FamilyFilterListener {
    void onReload();
}
