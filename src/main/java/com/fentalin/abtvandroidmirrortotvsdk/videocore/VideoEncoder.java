package com.fentalin.abtvandroidmirrortotvsdk.videocore;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import app.playback.AudioFrameWriter;

import java.io.IOException;

/** An H.264 encoder fed through an input surface of width x height. */
public abstract class VideoEncoder extends MediaEncoder {
    public final int width;
    public final int height;

    public VideoEncoder(AudioFrameWriter writer, EncoderListener listener, int width, int height) {
        super(writer, listener, true);
        this.width = width;
        this.height = height;
    }

    /**
     * Configures the codec (not yet started) and returns its input surface; bitRate is in
     * hundredths of a bit per pixel and frame, so 25 gives 0.25 bpp.
     */
    public Surface createInputSurface(int frameRate, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) ((long) width * height * frameRate * bitRate / 100));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec.createInputSurface();
    }
}
