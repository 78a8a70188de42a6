/*
 * Declares one open step that may fail with TTransportException.
 */
package transport;

import org.apache.thrift.transport.TTransportException;

public interface TransportOpener {
    void open() throws TTransportException;
}
