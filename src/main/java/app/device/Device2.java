/*
 * Device contract with open, close and reset, plus accessors for its handle, session, endpoint
 * description, processor, state and status; onEvent comes from DeviceListener.
 */
package app.device;

import transport.ChannelFactory;

import app.discovery.Endpoint;

import org.apache.thrift.TProcessor;

import core.Session;

public interface Device2 extends DeviceListener {

    Object getHandle();

    void open();

    void close();

   	void reset();

    public Session getSession();

    public Endpoint getDescription();

    /**
     * The processor that serves this device's calls.
     */
    TProcessor getProcessor();

    public int getState();

    int getStatus(ChannelFactory channelFactory);
}
