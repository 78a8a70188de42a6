/*
 * Receives registrar callbacks about services on other devices and forwards changes to the install
 * service to DiscoveryController.clientCallback as RemoteInstallDevice wrappers. ConnectedTask
 * places it in the shared registry, and initRegistrarListener registers its callback. getProcessor
 * gives the Thrift processor that dispatches incoming calls to these methods. Events from the
 * local device are ignored.
 */
package install;

import android.util.Log;

import app.device.ManagedDevice;

import app.discovery.Device2;
import app.discovery.Endpoint;
import app.discovery.DiscoveryProtocol;

import installer.InstallDiscovery;

import transport2.ConnectionClickListener;

import org.apache.thrift.TException;

import org.apache.thrift.TProcessor;

public final class InstallServiceListener extends ManagedDevice implements DiscoveryProtocol.Handler2 {
    /**
     * Static and assigned in the constructor, so it stays null until the first instance is built.
     */
    public static String serviceName;

    public InstallServiceListener() {
        serviceName = "amzn.wp.install";
    }

    @Override
    public final Object getHandle() {
        return this;
    }

    @Override
    public final void discoveryComplete(String uuid) throws TException {
        Log.d("InstallServiceListener", "RegistrarCb: install discovery complete");
    }

    @Override
    public final void serviceAdded(Device2 device, Endpoint endpoint, String uuid) throws TException {

        if(ConnectionClickListener.isLocalDevice(device)) {
            return;
        }

        // Additions under the "tcomm" id are skipped, matching the removal of "tcomm" from the
        // service list in initRegistrarListener.
        if(endpoint.sid.equals(serviceName) && ! uuid.equals("tcomm")) {
            Log.d("InstallServiceListener",
                    new StringBuilder("RegistrarCb: install service added - ").append(device.uuid).append(" [")
                    .append(uuid).append("]").toString());

            if (DiscoveryController.clientCallback != null) {
                try {
                    // A fresh wrapper is built on each event; RemoteInstallDevice compares by
                    // device uuid, so the client can match it with a later lost report.
                    DiscoveryController.clientCallback.onServiceDiscovered(new RemoteInstallDevice(device));
                } catch (Exception ex) {
                    Log.e("m5.f", "Exception in client discovery callback", ex);
                }
            }
        }
    }

    @Override
    public final void serviceRemoved(Device2 device, Endpoint endpoint, String uuid) throws TException {

        if (ConnectionClickListener.isLocalDevice(device)) {
            return;
        }

        // Unlike serviceAdded, this does not check for "tcomm", so removals under that id are
        // still reported.
        if (endpoint.sid.equals(serviceName)) {
            StringBuilder msg = new StringBuilder("RegistrarCb: install route removed - ");
            msg.append(device.uuid).append(" [").append(uuid).append("] remain routes");
            Log.d("InstallServiceListener", msg.append(device.routes.toString()).toString());

            if (DiscoveryController.clientCallback != null) {
                try {
                    DiscoveryController.clientCallback.onServiceLost(new RemoteInstallDevice(device));
                } catch (Exception ex) {
                    Log.e("m5.f", "Exception in client discovery (removed) callback", ex);
                }
            }
        }
    }

    @Override
    public final void searchComplete(String uuid) throws TException {
        Log.d("InstallServiceListener", "RegistrarCb: search install complete");
    }

    @Override
    public final TProcessor getProcessor() {
        Log.d("InstallServiceListener", "RegistrarCb: create install processor");
        return new DiscoveryProtocol.Processor<>(this);
    }
}
