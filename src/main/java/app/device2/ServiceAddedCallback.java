/*
 * Client callback that, once connected, sends a serviceAdded notice to the remote discovery
 * handler with the stored device, endpoint description and service name. A connection failure is
 * logged with its code and is not retried.
 */
package app.device2;

import app.discovery.Device2;
import app.discovery.DiscoveryProtocol;
import app.discovery.Endpoint;

import org.apache.thrift.TException;

import transport2.DeviceConnection;
import transport2.Logger;

public final class ServiceAddedCallback implements DeviceConnection.ClientCallback {

    public final Device2 device;
    public final Endpoint description;
    public final String serviceName;

    public ServiceAddedCallback(Device2 device, Endpoint description, String serviceName) {
        this.device = device;
        this.description = description;
        this.serviceName = serviceName;
    }

    @Override
    public final void invoke(Object o) throws TException {
        ((DiscoveryProtocol.Handler2) o).serviceAdded(device, description, serviceName);
    }

    @Override
    public final void onError(int i) throws TException {
        Logger.error("RegistrarService", "Failed to connect to service added callback: " + i, null);
    }
}
