// Stand-in for the Google Cast SDK's MediaQueueItem (play-services-cast, not served): one entry of a receiver's queue.
package com.google.android.gms.cast;

public class MediaQueueItem {
    private final MediaInfo media;
    private boolean autoplay = true;
    private double preloadTime;

    MediaQueueItem(MediaInfo media) { this.media = media; }

    public MediaInfo getMedia() { return media; }
    public boolean getAutoplay() { return autoplay; }
    /** The stand-in receiver numbers no items: always 0, the SDK's INVALID_ITEM_ID. */
    public int getItemId() { return 0; }

    public static class Builder {
        private final MediaQueueItem item;

        /**
         * Null media is accepted; the library's Builder throws.
         */
        public Builder(MediaInfo media) { item = new MediaQueueItem(media); }

        public Builder setAutoplay(boolean autoplay) { item.autoplay = autoplay; return this; }
        public Builder setPreloadTime(double seconds) { item.preloadTime = seconds; return this; }
        public MediaQueueItem build() { return item; }
    }
}
