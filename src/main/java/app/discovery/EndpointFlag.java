package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * Bits of Endpoint.flags that keep a local service out of the routable list the device announces.
 */
public final class EndpointFlag implements TEnum, Serializable {
    /**
     * These are single bits (1 << 5 and 1 << 6), so both can be set in flags together.
     */
    public static final EndpointFlag ROUTE_EXCLUDED = new EndpointFlag(32);
    public static final EndpointFlag ROUTE_BLOCKED = new EndpointFlag(64);

    public final int value;

    public EndpointFlag(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }
}
