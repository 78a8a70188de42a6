/*
 * Session contract that gives request, response, state, name, a handshake result and a WhisperLink
 * transport, plus close. TransportUtils takes its server transport for service-encrypted
 * endpoints.
 */
package transport;

import org.apache.thrift.TException;

import core.Session;

import org.apache.thrift.transport.TTransportException;

public interface ClientSession extends Session {
    Object getRequest() throws TTransportException;

    Object getResponse() throws TTransportException;

    WhisperLinkServerTransport getServerTransport();

    Object getState();

    String getName();

    Checkable.NoOpResult getHandshake() throws TException;

    WhisperLinkTransport getSession() throws TTransportException;

    void close() throws TTransportException;
}
