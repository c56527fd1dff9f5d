/*
 * Runnable that retries by reloading the Facebook interstitial through Ad.ensureInterstitial; its
 * errors lead back to the AdMob fallback.
 */
package mobile9.common;

class InterstitialRetryTask implements Runnable {
    final InterstitialAdMobListener listener;
    
    InterstitialRetryTask(InterstitialAdMobListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        Ad.ensureInterstitial();
    }
}
