package app.discovery;

import java.io.Serializable;

import af.d_2;

/**
 * Reply success descriptors: each has id 0. The struct ones are type 12; typeField is type 2, a
 * boolean.
 */
public final class ConnectionInfoFields implements Serializable {
    public static final d_2 detailsField = new d_2((byte) 12, (short) 0);
    public static final d_2 typeField = new d_2((byte) 2, (short) 0);
    /**
     * payloadField and extraField are identical. getConnectionInfo and registerService each write
     * one of them.
     */
    public static final d_2 payloadField = new d_2((byte) 12, (short) 0);
    public static final d_2 extraField = new d_2((byte) 12, (short) 0);
}
