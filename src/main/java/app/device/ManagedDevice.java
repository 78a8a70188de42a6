/*
 * Abstract device that stores one callback behind final accessors. getDescription builds a new
 * Endpoint on every call, and the remaining device behaviour comes from DeviceBase.
 */
package app.device;

import app.discovery.Endpoint;

public abstract class ManagedDevice extends DeviceBase implements DeviceCallback {

    /**
     * release leaves this field as it is; only setCallback changes it.
     */
    public app.discovery.DeviceCallback callback;

    @Override
    public final void setCallback(app.discovery.DeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public final app.discovery.DeviceCallback getCallback() {
        return callback;
    }

    /**
     * Returns a description whose access level, flags and security are all 0.
     */
    @Override
    public final Endpoint getDescription() {
        Endpoint endpoint = new Endpoint();

        endpoint.accessLevel = 0;
        endpoint.flags = 0;
        endpoint.security = 0;

        return endpoint;
    }

    /**
     * Does nothing.
     */
    @Override
    public final void release(){

    }

}
