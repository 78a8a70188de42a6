/*
 * Turns fragments pulled from NativeWrapper into an InputStream served byte by byte. Each fragment
 * becomes the current buffer until readOffset reaches bufferLength. advanceBuffer then loads the
 * next cached fragment while replaying, or a new one from the native side. While cacheFull is
 * true, fetched fragments are also kept in a bounded list so startDrainingTempFile can serve them
 * again from the start. getVideoStream shares one instance and replaces it once stop has been
 * called.
 */
package analytics2;

import android.util.Log;

import com.fentalin.abtvandroidmirrortotvsdk.NativeWrapper;
import com.fentalin.abtvandroidmirrortotvsdk.StreamDataFragment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class VideoStream extends InputStream {
    public ArrayList fragments = new ArrayList<>();
    public byte[] buffer;
    public long bufferLength = 0L;
    public int readOffset = 0;
    public boolean stopped = false;

    public static VideoStream instance;
    public NativeWrapper nativeWrapper;

    public boolean saveEnabled = false;
    public boolean cacheFull = false;
    public boolean replaying = false;
    public int nextReadPos = 0;
    public long cachedBytes = 0L;
    public FileOutputStream dumpStream;

    /** The stream the web server serves; a stopped one is replaced by a new one. */
    public static synchronized VideoStream getVideoStream() {
        // A new instance starts with empty buffers and caching off.
        if (instance == null || instance.stopped) {
            instance = new VideoStream();
            instance.nativeWrapper = NativeWrapper.getInstance();
        }
        return instance;
    }

    public final void setDumpFileStream(FileOutputStream fileOutputStream) {
        dumpStream = fileOutputStream;
    }

    /** Replays the cached fragments from the first one before live data goes on. */
    public final void startDrainingTempFile() {
        nextReadPos = 0;
        replaying = true;
    }

    /** Drops the buffered and cached data for a new session; keepCache keeps caching on. */
    public final void resetData(boolean keepCache) {
        buffer = null;
        bufferLength = 0L;
        readOffset = 0;
        fragments.clear();
        cachedBytes = 0L;
        nextReadPos = 0;
        replaying = false;
        cacheFull = keepCache;
    }

    public final long getBufferLength() {
        return bufferLength;
    }

    public final int getReadOffset() {
        return readOffset;
    }

    public final void stop() {
        stopped = true;
    }

    /**
     * Polls nextFragment until it gets a fragment with positive length, or the native side reports
     * cleanup or stopped data. If it ends with null or during cleanup, bufferLength stays 0 and
     * readers get no data.
     */
    public final void fetchFragment() {
        StreamDataFragment streamDataFragment;
        do {
            streamDataFragment = nativeWrapper.nextFragment();
        } while (!nativeWrapper.isCleanupRunning() && !nativeWrapper.getStopData() && (streamDataFragment == null || streamDataFragment.getLength()<1L));
        if (streamDataFragment == null) {
            Log.d("VideoStream", "streamDataFragment null");
            return;
        }

        if (nativeWrapper.isCleanupRunning()) {
            Log.d("VideoStream", "nativeWrapper.isCleanupRunningNative()");
            return;
        }
        try {
            if (cacheFull) {
                // Caching goes on while there are at most 1000 fragments and 25,000,000 bytes. The
                // first fetch past either limit empties the list and turns caching off; that
                // fragment is still loaded but not cached.
                if (fragments.size() <= 1000 && cachedBytes <= 25000000L) {
                    fragments.add(streamDataFragment);
                    cachedBytes = cachedBytes + streamDataFragment.getLength();
                } else {
                    fragments.clear();
                    cacheFull = false;
                }
            }
            loadFragment(streamDataFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is reset first, so an empty result leaves bufferLength 0 for read to check.
     * Once replay passes the last cached fragment, it switches replaying off and fetches live data
     * in the same call.
     */
    public final void advanceBuffer() {
        readOffset = 0;
        bufferLength = 0;
        if (replaying) {
            boolean shouldCheckNextFragment = false;
            if (!fragments.isEmpty() && nextReadPos < fragments.size()) {
                StreamDataFragment streamDataFragment = (StreamDataFragment) fragments.get(nextReadPos);
                nextReadPos = nextReadPos + 1;
                try {
                    loadFragment(streamDataFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("VideoStream", "nextBufferReadPos " + nextReadPos + " streamDataFragments.size" + fragments.size());
                replaying = false;
                shouldCheckNextFragment= true;
            }
            if (shouldCheckNextFragment) {
                fetchFragment();
            }
        } else {
            fetchFragment();
        }
    }


    /**
     * Writes to dumpStream only while caching is off, so replayed and later live fragments are
     * dumped. dumpStream must be set before saveEnabled is true, or the write throws; the buffer
     * is already replaced by then, so reading continues.
     */
    public final void loadFragment(StreamDataFragment streamDataFragment) throws Exception {
        readOffset = 0;
        buffer = streamDataFragment.getData();
        bufferLength = streamDataFragment.getLength();
        if (saveEnabled && !cacheFull) {
            dumpStream.write(streamDataFragment.getData());
        }
    }

    @Override
    public final int read() throws IOException {
        // Returns 0 rather than -1 when stopped or empty, so callers get a zero byte and never see
        // end of stream.
        if (stopped) {
            return 0;
        }
        if (readOffset >= bufferLength) {
            advanceBuffer();
            if (bufferLength == 0) {
                return 0;
            }
        }
        byte b = 0;
        try {
            b = buffer[readOffset];
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.w("VideoStream", "length = " + bufferLength + ", offset = " + readOffset);
        }
        readOffset = readOffset + 1;
        return b & 0xFF;
    }

    @Override
    public final int read(byte[] bArr) throws IOException {
        Log.d("VideoStream", "read(byte[] b)");
        return super.read(bArr);
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        if (bArr == null) {
            throw new NullPointerException();
        } else if (i < 0 || i2 < 0 || i2 > bArr.length - i) {
            throw new IndexOutOfBoundsException();
        } else if (i2 == 0) {
            return 0;
        } else {
            // When stopped, reports the whole requested count as read without writing into bArr.
            if (stopped) {
                Log.d("VideoStream", "stopping return " + i2);
                return i2;
            }
            int read;
            if (readOffset >= bufferLength) {
                advanceBuffer();
                if (bufferLength == 0) {
                    // InputStream's default loop calls read() once per byte; each call retries
                    // advanceBuffer and gives 0 while nothing arrives, so the range is filled
                    // instead of the stream ending.
                    return super.read(bArr, i, i2);
                }
            }
            read = (int) Math.min((long) i2, bufferLength - ((long) readOffset));
            System.arraycopy(buffer, readOffset, bArr, i, read);
            readOffset = readOffset + read;
            // A short fragment is continued from the next one: a request for 1000 bytes with 300
            // left copies 300, then recurses for 700 at offset i + 300 and adds the two counts.
            return read < i2 ? read(bArr, i + read, i2 - read) + read : read;
        }
    }
}
