/*
 * Carries one device and service entry so a connection callback can report that service removed to
 * the connected client, or log the failure code.
 */
package app.device2;

import app.discovery.Device2;
import app.discovery.DiscoveryProtocol;

import transport2.DeviceConnection;
import transport2.Logger;

import org.apache.thrift.TException;

public final class ServiceCallback implements DeviceConnection.ClientCallback
{
    public final Device2 device;

    public final RegistrarService.ServiceEntry serviceEntry;

    public ServiceCallback(final Device2 device, final RegistrarService.ServiceEntry serviceEntry) {
        this.device = device;
        this.serviceEntry = serviceEntry;
    }

    /**
     * Only logs under the RegistrarService tag; nothing is rethrown or retried.
     */
    @Override
    public final void onError(final int errorCode) throws TException {
        final StringBuilder sb = new StringBuilder();
        sb.append("Failed to connect to callback: ");
        sb.append(errorCode);
        Logger.error("RegistrarService", sb.toString(), null);
    }

    /**
     * A client not of type DiscoveryProtocol.Handler2 throws ClassCastException.
     */
    @Override
    public final void invoke(final Object client) throws TException {
        ((DiscoveryProtocol.Handler2) client).serviceRemoved(this.device, this.serviceEntry.description, null);
    }
}
