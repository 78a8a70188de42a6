// Stand-in for the Google Cast SDK's MediaInfo (play-services-cast, not served): what a load asks a receiver to play.
package com.google.android.gms.cast;

/**
 * Unlike the SDK's MediaInfo, this one is not parcelable and keeps only the content ID, content
 * type, stream type, duration and metadata.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_LIVE = 2;
    private final String contentId;
    private String contentType;
    private int streamType;
    private long streamDuration = -1;
    private MediaMetadata metadata;

    MediaInfo(String contentId) { this.contentId = contentId; }

    public String getContentId() { return contentId; }
    public String getContentType() { return contentType; }
    public int getStreamType() { return streamType; }
    public long getStreamDuration() { return streamDuration; }
    public MediaMetadata getMetadata() { return metadata; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) { info = new MediaInfo(contentId); }

        public Builder setStreamType(int streamType) { info.streamType = streamType; return this; }
        public Builder setContentType(String contentType) { info.contentType = contentType; return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }
        public Builder setStreamDuration(long duration) { info.streamDuration = duration; return this; }
        public MediaInfo build() { return info; }
    }
}
