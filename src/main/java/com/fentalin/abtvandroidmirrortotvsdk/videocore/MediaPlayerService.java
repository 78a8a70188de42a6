package com.fentalin.abtvandroidmirrortotvsdk.videocore;

/** Holds the listener the media-item encoders (ItemEncoder, AudioFileEncoder) report to. */
public final class MediaPlayerService {
    public static EncoderListener encoderListener;
}
