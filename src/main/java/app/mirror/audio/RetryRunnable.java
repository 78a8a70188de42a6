/*
 * Deferred retry step: when run, it asks the fragment to load an interstitial ad with one fewer
 * attempt left.
 */
package app.mirror.audio;

import kotlin.jvm.internal.Intrinsics;

public final class RetryRunnable implements Runnable {
    public final ScreenMirroringFragment fragment;
    public final int remaining;

    public RetryRunnable(ScreenMirroringFragment screenMirroringFragment, int remaining) {
        this.fragment = screenMirroringFragment;
        this.remaining = remaining;
    }

    @Override
    public final void run() {
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        int remaining = this.remaining;
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        boolean starting = ScreenMirroringFragment.isStarting;
        // The count is decremented here and not by the caller, so a runnable built with 3 calls
        // loadInterstitialAd(2).
        screenMirroringFragment.loadInterstitialAd(remaining - 1);
    }
}
