/*
 * Vungle listener that calls the caller's dismissal callback when an ad ends, whether or not the
 * view counted as successful, and ignores every other event. showVungleAd installs it only when a
 * listener is given.
 */
package mobile9.common;

import com.vungle.publisher.EventListener;

final class VungleEventListener implements EventListener {

    final Ad.InterstitialListener listener;

    VungleEventListener(Ad.InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAdEnd(boolean wasSuccessfulView) {
        listener.onDismissed();
    }

    @Override
    public final void onAdStart() {}

    @Override
    public final void onAdUnavailable(String reason) {}

    @Override
    public final void onAdPlayableChanged(boolean isAdPlayable) {}

    @Override
    public final void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {}
}
