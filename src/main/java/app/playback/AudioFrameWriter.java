/*
 * Turns codec output into frames for NativeWrapper. onOutputBuffer copies each buffer and sends it
 * through sendVideoFrame, and writeAdtsFrame puts a 7-byte ADTS header in front of raw data and
 * sends it through sendAudioFrame. The first output buffer sets startTimestamp and turns ADTS
 * writing on, so writeAdtsFrame sends nothing before that. acknowledge and release keep a
 * synchronized counter that sets and clears the signaled flag.
 */
package app.playback;

import android.media.MediaCodec;
import android.util.Log;

import com.fentalin.abtvandroidmirrortotvsdk.NativeWrapper;
import com.fentalin.abtvandroidmirrortotvsdk.videocore.FrameSink;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class AudioFrameWriter {
    public long startTimestamp = -1;
    public long baseTimestamp = -1;
    public long lastTimestamp = 0;
    public boolean adtsEnabled = false;
    public boolean enabled = true;
    public FrameSink primarySink;
    public FrameSink secondarySink;
    public int pendingCount = 0;
    public int expectedCount = 0;
    public boolean signaled = false;

    public AudioFrameWriter() throws IOException {
    }

    public final long getStartTime() {
        return startTimestamp;
    }

    public final synchronized boolean isSignaled() {
        return signaled;
    }

    public final void onOutputBuffer(ByteBuffer outBuf, MediaCodec.BufferInfo bufferInfo) {
        // MediaCodec gives microseconds; multiplying by 1000 gives nanoseconds, so 33,000 µs
        // becomes 33,000,000.
        long curTimeStamp = bufferInfo.presentationTimeUs * 1000;

        // Only the first buffer sets the origin, so onStreamStart fires once per instance.
        if (startTimestamp < 0) {
            startTimestamp = curTimeStamp;
            NativeWrapper.getInstance().onStreamStart();
        }

        long cts = curTimeStamp - startTimestamp;
        boolean isKeyFrame = (bufferInfo.flags & 1) != 0;
        // Position and limit narrow the buffer to the bytes MediaCodec filled, so the copy below
        // takes only those.
        outBuf.position(bufferInfo.offset);
        outBuf.limit(bufferInfo.offset + bufferInfo.size);
        byte[] temp = new byte[bufferInfo.size];
        adtsEnabled = true;
        // Nanoseconds become milliseconds: with lastTimestamp 250,000,000 and cts 100,000,000,
        // diff is 150, which is above 100 and gets logged.
        long diff = ((lastTimestamp - cts) / 1000000);
        if (100L < diff) {
            Log.w("d", "got a frame after " + diff + "ms. lastTimestamp = " + lastTimestamp + " curTimeStamp =" + cts);
        }
        lastTimestamp = cts;
        outBuf.get(temp, 0, bufferInfo.size);
        NativeWrapper.getInstance().sendVideoFrame(temp, cts + startTimestamp, cts, isKeyFrame);

    }

    public final synchronized void release() {
        // signaled clears only when the count falls to zero or below, so after two acknowledges
        // one release leaves it set.
        pendingCount--;

        if (expectedCount > 0 && pendingCount <= 0) {
            signaled = false;
        }
    }

    public final synchronized boolean acknowledge() {
        pendingCount++;

        // With expectedCount 2, the first call returns false and the second sets signaled and
        // wakes threads waiting on this object; with expectedCount 0, signaled never changes.
        if (expectedCount > 0 && pendingCount == expectedCount) {
            signaled = true;
            notifyAll();
        }

        return signaled;
    }

    public final void writeAdtsFrame(int length, long ts, ByteBuffer data) {

        if (startTimestamp >= 0) {
            if (baseTimestamp < 0) {
                baseTimestamp = ts;
            }

            long cts = ts - baseTimestamp;

            if (adtsEnabled) {
                int frameLen = length + 7;

                byte[] frame = new byte[frameLen];
                // ADTS header: AAC LC, 44.1 kHz, 2 channels
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xF9;
                frame[2] = (byte) 0x50;
                // The 13-bit frameLen is split over three bytes: length 300 gives frameLen 307,
                // which puts 0x80, 0x26 and 0x7F here.
                frame[3] = (byte) ((frameLen >> 11) + 0x80);
                frame[4] = (byte) ((frameLen & 0x7FF) >> 3);
                frame[5] = (byte) (((frameLen & 7) << 5) + 0x1F);
                frame[6] = (byte) 0xFC;
                data.get(frame, 7, length);
                NativeWrapper.getInstance().sendAudioFrame(frame, cts + baseTimestamp,
                      cts
                );
            }

        }
    }
}
