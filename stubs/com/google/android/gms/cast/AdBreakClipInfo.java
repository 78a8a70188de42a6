// Stand-in for the Google Cast SDK's AdBreakClipInfo (play-services-cast, not served): the values the SDK's parcel
// creator (src/main/java/com/google/android/gms/cast/zza) reads for one ad clip.
package com.google.android.gms.cast;

/**
 * Values sit only in package-private fields, while the SDK's class offers getters such as getId
 * and getDurationInMs.
 */
public class AdBreakClipInfo {
    final String id, title, contentUrl, mimeType, clickThroughUrl, customData, contentId, imageUrl, hlsSegmentFormat;
    final long durationInMs, whenSkippableInMs;
    final VastAdsRequest vastAdsRequest;

    AdBreakClipInfo(String id, String title, long durationInMs, String contentUrl, String mimeType, String clickThroughUrl,
                    String customData, String contentId, String imageUrl, long whenSkippableInMs, String hlsSegmentFormat,
                    VastAdsRequest vastAdsRequest) {
        this.id = id;
        this.title = title;
        this.durationInMs = durationInMs;
        this.contentUrl = contentUrl;
        this.mimeType = mimeType;
        this.clickThroughUrl = clickThroughUrl;
        this.customData = customData;
        this.contentId = contentId;
        this.imageUrl = imageUrl;
        this.whenSkippableInMs = whenSkippableInMs;
        this.hlsSegmentFormat = hlsSegmentFormat;
        this.vastAdsRequest = vastAdsRequest;
    }
}
