// Stand-in for play-services-ads' AdRequest (not served): a request carries nothing here.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code an ad load reports when no ad was filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
