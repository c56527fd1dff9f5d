/*
 * The answer of a premium gate: whether the caller may go on, and on which tier.
 */
package mobile9.common;

/**
 * premiumEnabled: the member is premium; trialOffer: the free tier allows it anyway. Either lets
 * the caller go on.
 */
public interface Premium$Callback {
    void onResult(boolean premiumEnabled, boolean trialOffer);
}
