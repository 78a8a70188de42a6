/*
 * Client callback that, once connected, casts the remote object to the discovery handler and
 * reports discoveryComplete for the held explorer's id. A connection failure is only logged with
 * its numeric code and is not retried.
 */
package app.device2;

import app.discovery.DiscoveryProtocol;

import org.apache.thrift.TException;

import transport2.DeviceConnection;
import transport2.Logger;

public final class DiscoverableCompleteCallback implements DeviceConnection.ClientCallback {
    public final Explorer explorer;

    public DiscoverableCompleteCallback(Explorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public final void invoke(Object o) throws TException {
        ((DiscoveryProtocol.Handler2) o).discoveryComplete(this.explorer.getExplorerId());
    }

    @Override
    public final void onError(int i) throws TException {
        Logger.error("RegistrarService", "Failed to connect to discoverable complete callback: " + i, null);
    }
}
