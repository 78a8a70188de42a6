/*
 * Defines int flag constants that implement Thrift's TEnum, so getValue supplies the number
 * written on the wire.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.TEnum;


/**
 * A set of int constants, each a single bit, carried over RPC as TEnum values.
 */
public final class BitFlag implements TEnum, Serializable {
    /**
     * Apart from EMPTY_FLAGS, which is 0, each constant is a different single bit (1, 2, 4, 8,
     * 16), so any OR of them is unique; for example, 2 | 8 gives 10.
     */
    public static final BitFlag EMPTY_FLAGS = new BitFlag( 0);
    public static final BitFlag REQUIRE_DEVICE_CONN_INFO = new BitFlag( 1);
    public static final BitFlag REQUIRE_DEVICE = new BitFlag( 2);
    public static final BitFlag CONNECTABLE_WHILE_SLEEPING = new BitFlag( 4);
    public static final BitFlag REQUIRE_SYMMETRIC_DISCOVERY = new BitFlag( 8);
    public static final BitFlag HIGH_BANDWIDTH = new BitFlag( 16);
    
    public BitFlag(final int value) {
        this.value = value;
    }
    @Override
    public final int getValue() {
        return this.value;
    }
    
    public final int value;
}
