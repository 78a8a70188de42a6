package app.discovery;

import java.io.Serializable;

import rpc.ValuedEnum;

/**
 * A set of int constants, each a single bit, carried over RPC as ValuedEnum values.
 */
public final class BitFlag implements ValuedEnum, Serializable {
    public static final BitFlag NONE = new BitFlag( 0);
    public static final BitFlag BIT_1 = new BitFlag( 1);
    public static final BitFlag BIT_2 = new BitFlag( 2);
    public static final BitFlag BIT_4 = new BitFlag( 4);
    public static final BitFlag BIT_8 = new BitFlag( 8);
    public static final BitFlag BIT_16 = new BitFlag( 16);
    
    /**
     * The constructor is public, so any int can be wrapped, including combinations and values that
     * match no constant. Since two objects with the same value are distinct, comparing with ==
     * tells them apart even when their values are equal.
     */
    public BitFlag(final int value) {
        this.value = value;
    }
    @Override
    public final int getValue() {
        return this.value;
    }
    
    public final int value;
}
