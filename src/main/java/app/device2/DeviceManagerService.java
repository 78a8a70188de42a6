/*
 * Serves device-manager calls, usually through the Thrift processor that createSubscriber builds,
 * by answering from local state and forwarding remote service reports to the DeviceManager. Local
 * queries combine the local device and endpoint from ConnectionClickListener with
 * manager.registry.getLocalServices. Reports of found or lost services name an explorer by id;
 * each endpoint is passed to the manager with that explorer, and unknown explorers are logged and
 * ignored. exchangeDeviceServices validates its input, processes the incoming list on a thread
 * pool, and replies at once with the local services. User-listener and user-info methods, reset
 * and stop do nothing; getCurrentUserInfo returns null.
 */
package app.device2;

import app.discovery.DeviceServiceProcessor;
import app.discovery.DeviceServices;
import app.discovery.Device2;
import app.discovery.DeviceCallback;
import app.discovery.Iface;
import app.discovery.Endpoint;
import app.discovery.UserInfo;
import core.BaseService;
import org.apache.thrift.TProcessor;
import util.ViewFinder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.apache.thrift.TException;
import transport2.ConnectionClickListener;
import transport2.ThreadPools;
import transport2.Logger;

public final class DeviceManagerService extends BaseService implements Iface {

    public final DeviceManager manager;

    public DeviceManagerService(DeviceManager deviceDetailManager) {
        Logger.debug(
                "DeviceManagerService",
                "DeviceManagerService instantiating", null
        );
        manager = deviceDetailManager;
    }

    @Override
    public final Object getServiceObject() {
        return this;
    }

    @Override
    public final void deregisterUserListener(DeviceCallback deviceCallback)
            throws TException {
        // Not supported
    }

    @Override
    public final TProcessor createSubscriber() {
        // Wraps this instance, so incoming Thrift calls dispatch to the methods of this class.
        return new DeviceServiceProcessor<>(this);
    }

    @Override
    public final DeviceCallback getDataExporterFor(String s) {
        Device2 device = ConnectionClickListener.getLocalDevice();
        // Creates the shared RegistrarStore on first use.
        if (RegistrarStore.instance == null) {
            RegistrarStore.instance = new RegistrarStore();
        }
        RegistrarStore store = RegistrarStore.instance;
        Logger.debug("RegistrarStore",
                "getDataExporterFor :" + s + ": exporter :"
                        + store.exportersByProvider.get(s), null);
        // The key is the provider string s. With no entry for s, the returned DeviceCallback
        // carries a null endpoint together with the local device.
        Endpoint service = (Endpoint) store.exportersByProvider.get(s);
        return new DeviceCallback(service, device);
    }

    @Override
    public final DeviceServices getDeviceServices() throws TException {
        return new DeviceServices(ConnectionClickListener.getLocalDevice(),
                manager.registry.getLocalServices());
    }

    @Override
    public final Device2 getFullDeviceInfo() throws TException {
        return ConnectionClickListener.getLocalDevice();
    }

    @Override
    public final Endpoint getLocalService(String s) throws TException {
        Endpoint endpoint = null;
        // A null or empty sid skips the scan and returns null.
        if (!ViewFinder.isEmpty(s)) {
            // The cast needs getLocalServices to return an ArrayList; any other List type throws
            // ClassCastException.
            ArrayList<Endpoint> services = (ArrayList<Endpoint>) manager.registry
                    .getLocalServices();
            Iterator<Endpoint> myiterator = services.iterator();
            while (myiterator.hasNext()) {
                endpoint = myiterator.next();
                if (s.equals(endpoint.sid)) {
                    return endpoint;
                }
            }
            // Without this reset, a sid with no match would return the last endpoint scanned.
            endpoint = null;
        }
        return endpoint;
    }

    @Override
    public final Endpoint getRegistrarDescription() {
        return ConnectionClickListener.getLocalEndpoint();
    }

    @Override
    public final void reset() {
        //Do nothing
    }

    @Override
    public final void stop() {
        //Do nothing
    }

    @Override
    public final DeviceServices getDeviceServicesBySid(String s) throws TException {
        // Holds zero or one endpoint, depending on whether the sid matched a local service.
        ArrayList<Endpoint> services = new ArrayList<>();
        Endpoint endpoint = getLocalService(s);
        if (endpoint != null) {
            services.add(endpoint);
        }
        return new DeviceServices(ConnectionClickListener.getLocalDevice(), services);
    }

    @Override
    public final DeviceServices exchangeDeviceServices(
            final DeviceServices deviceServices, final String sid)
            throws TException {
        // Validation runs on the caller's thread, so bad input fails the remote call itself; the
        // services are added later on a pool thread.
        if (deviceServices == null || deviceServices.device == null
                || deviceServices.endpoints == null) {
            throw new TException(
                    "Illegal Arguments. Device/Services cannot be null :"
                            + deviceServices);
        }
        // Errors from remoteServicesFound are only logged on the pool thread. The reply never
        // reflects whether the incoming services were added.
        ThreadPools.execute("DeviceManagerService_SvcExchng", new Runnable() {
            // capture the arguments for the runnable
            private final DeviceServices deviceServices1 = deviceServices;
            private final String sid1 = sid;
            @Override
            public void run() {
                try {
                    remoteServicesFound(deviceServices1.device,
                            deviceServices1.endpoints, sid1);
                } catch (TException e) {
                    Logger
                            .error("DeviceManagerService",
                                    "Exception when adding services from device :"
                                            + ConnectionClickListener.describe(deviceServices.device),
                                    e);
                }
            }
        });
        return new DeviceServices(ConnectionClickListener.getLocalDevice(),
                manager.registry.getLocalServices());
    }

    @Override
    public final void remoteServicesFound(Device2 device,
                                    List<Endpoint> services, String explorerId) throws TException {
        // Null arguments raise TException. An empty list is only logged, and the device is still
        // added below.
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        }

        if (services.isEmpty()) {
            Logger.info("DeviceManagerService",
                    "Number of services advertised device :"
                            + ConnectionClickListener.describe(device) + " is empty", null);
        }

        Explorer explorer = manager.getExplorerById(explorerId);

        // An unknown explorer id is logged and the call returns normally, so the remote caller
        // sees no error.
        if (explorer == null) {
            Logger
                    .error("DeviceManagerService",
                            "Explorer with Id :" + explorerId
                                    + ", could not be found", null);
            return;
        }
        // The device is added before its services, even when the list is empty.
        manager.addDevice(explorer, device);
        for (Endpoint service:services) {
            manager.addService(explorer, service, device);
        }
    }

    @Override
    public final void remoteServicesLost(Device2 device,
                                   List<Endpoint> services, String explorerId) throws TException {
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        }

        if (services.isEmpty()) {
            Logger.info("DeviceManagerService",
                    "Number of services advertised device :"
                            + ConnectionClickListener.describe(device) + " is 0", null);
        }

        Explorer explorer = manager.getExplorerById(explorerId);

        if (explorer == null) {
            Logger
                    .error("DeviceManagerService",
                            "Explorer with Id :" + explorerId
                                    + ", could not be found", null);
            return;
        }
        // Only the listed services are removed; the device itself is not removed here.
        for (Endpoint service:services) {
            manager.removeService(explorer, service, device);
        }
    }

    @Override
    public final UserInfo getCurrentUserInfo(boolean option) throws TException {
        // Not supported
        return null;
    }

    @Override
    public final void registerUserListener(DeviceCallback deviceCallback, boolean option) throws TException {
        // Not supported
    }

}
