package install;

import android.support.v4.media.StringBuilderHelper;
import android.util.Log;

import app.device.ManagedDevice;

import app.discovery.Device2;
import app.discovery.Endpoint;
import app.discovery.DiscoveryProtocol;

import fling.FlingDiscovery;

import textutil.MessageFormatter;

import transport2.ConnectionUtil;

import org.apache.thrift.TException;

import rpc.RequestProcessor;

/**
 * Receives registrar callbacks for the install service type and forwards matching devices to the
 * client discovery callback as RemoteInstallDevice objects.
 */
public final class InstallServiceListener extends ManagedDevice implements DiscoveryProtocol.Handler2 {
    public static String serviceName;

    public InstallServiceListener() {
        // The static name is overwritten by every new instance, so it stays unset until the first
        // listener is built.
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

        // Devices that ConnectionUtil marks as ignored produce no client callback, whether added
        // or removed.
        if(ConnectionUtil.isIgnored(device)) {
            return;
        }

        // An endpoint with the uuid "tcomm" is not reported as discovered, but the removal path
        // has no such check.
        if(endpoint.type.equals(serviceName) && ! uuid.equals("tcomm")) {
            Log.d("InstallServiceListener",
                    StringBuilderHelper.newBuilder("RegistrarCb: install service added - ").append(device.uuid).append(" [")
                    .append(uuid).append("]").toString());

            // A failure in the client callback is logged and swallowed, so it cannot reach the
            // registrar through this callback.
            if (DiscoveryController.clientCallback != null) {
                try {
                    ((FlingDiscovery.Listener) DiscoveryController.clientCallback).onServiceDiscovered(new RemoteInstallDevice(device));
                } catch (Exception ex) {
                    Log.e("m5.f", "Exception in client discovery callback", ex);
                }
            }
        }
    }

    @Override
    public final void serviceRemoved(Device2 device, Endpoint endpoint, String uuid) throws TException {

        if (ConnectionUtil.isIgnored(device)) {
            return;
        }

        // Each removal builds a new RemoteInstallDevice, so the client matches the device by
        // equals(), which compares uuids only.
        if (endpoint.type.equals(serviceName)) {
            StringBuilder msg = StringBuilderHelper.newBuilder("RegistrarCb: install route removed - ");
            MessageFormatter.appendAll(msg, device.uuid, " [", uuid, "] remain routes");
            Log.d("InstallServiceListener", msg.append(device.routes.toString()).toString());

            if (DiscoveryController.clientCallback != null) {
                try {
                    ((FlingDiscovery.Listener) DiscoveryController.clientCallback).onServiceLost(new RemoteInstallDevice(device));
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
    public final RequestProcessor getProcessor() {
        Log.d("InstallServiceListener", "RegistrarCb: create install processor");
        // The processor dispatches incoming registrar calls back to this same instance.
        return new DiscoveryProtocol.Processor<>(this);
    }
}
