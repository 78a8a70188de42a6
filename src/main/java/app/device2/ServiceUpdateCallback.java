/*
 * Delivery task for one message to a remote RouteService listener;
 * EndpointDiscoveryService.notifyCallback builds it and runs it through the callback connection
 * cache. invoke maps methodId either to a services update carrying the endpoint list or to a
 * refresh-complete notice, and both carry the filter's map. A connection error with code 1006
 * unsubscribes the listener from the filter.
 */
package app.device2;

import app.discovery.DeviceCallback;
import app.discovery.RouteService;
import app.filter.SearchFilter;
import support.EnumOrdinals;
import transport2.DeviceConnection;
import transport2.ConnectionClickListener;
import transport2.Logger;

import java.util.List;

import org.apache.thrift.TException;

public final class ServiceUpdateCallback implements DeviceConnection.ClientMarker<RouteService.Iface> {
    public final DeviceCallback callbackDevice;
    /**
     * Copy of the listener, used only in log messages; callbackDevice holds the original, which
     * removeSubscription matches.
     */
    public final DeviceCallback device;
    public final SearchFilter filter;
    public final int methodId;
    public final List services;
    public final EndpointDiscoveryService owner;

    public ServiceUpdateCallback(EndpointDiscoveryService owner,
                                 int methodId,
                                 DeviceCallback device,
                                 SearchFilter filter,
                                 List services,
                                 DeviceCallback callbackDevice) {
        this.owner = owner;
        this.methodId = methodId;
        this.device = device;
        this.filter = filter;
        this.services = services;
        this.callbackDevice = callbackDevice;
    }

    @Override
    public final void onError(int errorCode) throws TException {
        Logger.error("EndpointDiscoveryService", "Failed to connect to service updated callback: " + errorCode, null);
        // Only code 1006 drops the subscription; other error codes are just logged.
        if (errorCode == 1006) {
            owner.removeSubscription(filter, callbackDevice);
        }
    }

    @Override
    public final boolean invoke(RouteService.Iface iface) throws TException {
        // methodId is converted through EnumOrdinals. 0 selects servicesUpdate, 1 selects
        // refreshComplete, and any other value throws a TException naming the raw methodId.
        int method = EnumOrdinals.ordinal(methodId);
        boolean result;
        if (method == 0) {
            Logger.debug("EndpointDiscoveryService",
                    String.format("servicesUpdate: cb=%s filter=%s count=%d",
                            ConnectionClickListener.describeCallback(device), filter, services.size()), null);
            // Returns the remote listener's boolean result.
            result = iface.servicesUpdate(services, filter.filterMap);
        } else if (method == 1) {
            Logger.debug("EndpointDiscoveryService",
                    String.format("refreshComplete cb:%s, filter:%s",
                            ConnectionClickListener.describeCallback(device), filter), null);
            result = iface.refreshComplete(filter.filterMap);
        } else {
            throw new TException(new StringBuilder("Method is not found: ")
                    .append(methodId).toString());
        }
        return result;
    }
}
