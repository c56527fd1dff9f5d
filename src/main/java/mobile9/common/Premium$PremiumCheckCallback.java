/*
 * Receives, on the main thread, whether Premium.checkPremium found the member premium.
 */
package mobile9.common;

public interface Premium$PremiumCheckCallback {
    void onPremiumChecked(boolean premium);
}
