package app.device;

import transport.ChannelFactory;

import core.Session;

/**
 * Default Device2 behaviour: lifecycle calls do nothing, status is 3, state is 0.
 */
public abstract class DeviceBase implements Device2 {

    public int getStatus(ChannelFactory channelFactory) {
        return 3;
    }

    public void reset() {
    }

    public int getState() {
        return 0;
    }

    /* No security session: calls go unencrypted */
    public Session getSession() {
        return null;
    }

    /* Events are ignored by this base class */
    public final void onEvent() {
    }

    public void open(){
        return;
    }

    public void close(){
        return;
    }
}
