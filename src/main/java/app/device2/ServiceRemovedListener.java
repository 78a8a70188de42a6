/*
 * Stores a device, an endpoint and a service name at construction. When handed a client object, it
 * passes all three to that client's serviceRemoved call. On error it only logs the client sequence
 * id.
 */
package app.device2;

import app.discovery.Device2;
import app.discovery.Endpoint;
import app.discovery.DiscoveryProtocol;

import org.apache.thrift.TException;

import transport2.DeviceConnection;
import transport2.Logger;

public final class ServiceRemovedListener implements DeviceConnection.ClientCallback {
    /**
     * Despite sharing the method's name, this holds the device passed as the first serviceRemoved
     * argument.
     */
    public final Device2 invoke;
    public final Endpoint connectionInfo;
    public final String serviceName;

    /**
     * The client object must be a DiscoveryProtocol.Handler2, or the cast throws
     * ClassCastException.
     */
    @Override
    public final void invoke(Object invoke) throws TException {
        ((DiscoveryProtocol.Handler2) invoke).serviceRemoved(this.invoke, this.connectionInfo, this.serviceName);
    }

    @Override
    public final void onError(int clientSequenceId) throws TException {
        // The failure is logged and not rethrown, so the caller sees onError return normally.
        Logger.error("RegistrarService", "Failed to connect to service removed callback: " + clientSequenceId, null);
    }

    public ServiceRemovedListener(Device2 device2, Endpoint endpoint, String str) {
        this.invoke = device2;
        this.connectionInfo = endpoint;
        this.serviceName = str;
    }
}
