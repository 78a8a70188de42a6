package com.fentalin.abtvandroidmirrortotvsdk.videocore;

import android.media.MediaCodec;
import android.util.Log;

import app.playback.AudioFrameWriter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Base of the encoders: owns a MediaCodec and, for video, hands its output buffers to the
 * AudioFrameWriter, which passes them on to the muxer.
 */
public abstract class MediaEncoder {
    private static final String TAG = "MediaEncoder";
    public final WeakReference<AudioFrameWriter> muxerRef;
    public final EncoderListener listener;
    /** Output goes to the writer as video frames; other encoders only release their buffers. */
    public final boolean isVideo;
    public MediaCodec codec;
    public volatile boolean recording;
    public volatile boolean stopRequested;
    public volatile boolean finished;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private byte[] codecConfig;

    public MediaEncoder(AudioFrameWriter writer, EncoderListener listener, boolean isVideo) {
        this.muxerRef = new WeakReference<>(writer);
        this.listener = listener;
        this.isVideo = isVideo;
    }

    public abstract void prepare() throws IOException;

    public void startRecording() {
        recording = true;
        stopRequested = false;
    }

    public void release() {
        recording = false;
        stopRequested = true;
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
            } catch (Exception e) {
                Log.e(TAG, "release", e);
            }
            codec = null;
        }
    }

    /** Takes every output buffer the codec has ready, without waiting. */
    public void drain() {
        final MediaCodec c = codec;
        final AudioFrameWriter writer = muxerRef.get();
        if (c == null) {
            return;
        }
        int index;
        while ((index = c.dequeueOutputBuffer(bufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index < 0) {
                continue;  // format or buffers changed
            }
            ByteBuffer buffer = c.getOutputBuffer(index);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && buffer != null) {
                // held back until the first frame, whose time it then takes, so the writer's
                // zero point is that frame's time and not the config's (often 0)
                codecConfig = new byte[bufferInfo.size];
                buffer.position(bufferInfo.offset);
                buffer.get(codecConfig);
            } else if (isVideo && writer != null && bufferInfo.size > 0 && buffer != null) {
                if (codecConfig != null) {
                    MediaCodec.BufferInfo configInfo = new MediaCodec.BufferInfo();
                    configInfo.set(0, codecConfig.length, bufferInfo.presentationTimeUs, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    writer.onOutputBuffer(ByteBuffer.wrap(codecConfig), configInfo);
                    codecConfig = null;
                }
                writer.onOutputBuffer(buffer, bufferInfo);
            }
            c.releaseOutputBuffer(index, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                finished = true;
                return;
            }
        }
    }
}
