package com.fentalin.abtvandroidmirrortotvsdk.videocore;

/** Told when an encoder has its codec configured and started. */
public interface EncoderListener {
    void onPrepared(MediaEncoder encoder);
}
