/*
 * Runnable that retries the banner by calling Ad.loadBanner on the listener's container.
 */
package mobile9.common;

class BannerRetryTask implements Runnable {
    final BannerRetryListener listener;
    
    BannerRetryTask(BannerRetryListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        Ad.loadBanner(listener.group);
    }
}
