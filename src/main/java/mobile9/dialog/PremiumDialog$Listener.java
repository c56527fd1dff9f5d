/*
 * Host callback telling whether the premium dialog ended in an upgrade.
 */
package mobile9.dialog;

public interface PremiumDialog$Listener {
    void onPremiumResult(boolean upgraded);
}
