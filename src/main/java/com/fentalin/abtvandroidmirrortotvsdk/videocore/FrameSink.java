package com.fentalin.abtvandroidmirrortotvsdk.videocore;

/**
 * A receiver of encoded frames; AudioFrameWriter holds two (primarySink, secondarySink) that no
 * code sets, so the type carries no members.
 */
public interface FrameSink {
}
