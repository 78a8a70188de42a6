// Stand-in for play-services-ads' AdListener (not served): the banner's load events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
