package com.fentalin.abtvandroidmirrortotvsdk;

/**
 * One piece of the muxed transport stream, a whole number of 188-byte packets, as VideoStream
 * reads it.
 */
public final class StreamDataFragment {
    private final byte[] data;

    public StreamDataFragment(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        // The stored array itself is returned, so changes to it show through.
        return data;
    }

    public long getLength() {
        return data.length;
    }
}
