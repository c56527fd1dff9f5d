/*
 * Callbacks the host of an incentivized dialog implements to learn it was watched or closed.
 */
package mobile9.dialog;

public interface IncentivizedDialog$Listener {
    void onIncentivizedClosed(boolean premiumPass, boolean responsePending);

    void onIncentivizedWatched();
}
