package com.fentalin.abtvandroidmirrortotvsdk.videocore;

/** The log tag of the SDK's video core. */
public final class VideoCore {
    public static final String TAG = "VideoCore";
}
