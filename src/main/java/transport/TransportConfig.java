/*
 * Fixed set of connection parameters, an endpoint route, a port and two timeouts, copied from a
 * mutable Builder when constructed. Later changes to the Builder do not reach a built config, and
 * the constructor takes the Builder directly.
 */
package transport;

import app.discovery.Route;

public final class TransportConfig {
    public final Route endpoint;
    public final int port;
    public final int timeoutMillis;
    public final int readTimeout;

    public static final class Builder {
        public Route endpoint;
        public int port;
        public int timeoutMillis;
        public int readTimeout;
    }

    public TransportConfig(Builder tTransportParamsBuilder) {
        this.endpoint = tTransportParamsBuilder.endpoint;
        this.port = tTransportParamsBuilder.port;
        this.timeoutMillis = tTransportParamsBuilder.timeoutMillis;
        this.readTimeout = tTransportParamsBuilder.readTimeout;
    }
}
