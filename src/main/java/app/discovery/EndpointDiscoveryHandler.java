package app.discovery;

import java.util.HashMap;

import org.apache.thrift.TException;

/**
 * The endpoint-discovery service: a callback subscribes with a filter (string map) and is sent the
 * services that match it; refresh asks for a fresh search.
 */
public interface EndpointDiscoveryHandler {
    /**
     * Arguments arrive as the processor reads them. refresh's result becomes the success value of
     * the reply.
     */
    void subscribe(HashMap params, DeviceCallback callback) throws TException;

    boolean refresh(HashMap params, DeviceCallback callback) throws TException;
}
