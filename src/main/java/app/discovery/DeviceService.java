/*
 * Declares, without implementation, the operations a device service offers: device lookup and
 * removal, service listing and filtering, user listener management, publishing and withdrawing
 * local services, and subscription lookup. Every method declares TException, so callers must
 * handle a Thrift failure on each call.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

public interface DeviceService {
    Device2 getDevice(String deviceId) throws TException;

    String getDeviceAlias(String deviceId) throws TException;

    List<Endpoint> getServicesForDevice(Device2 device) throws TException;

    /**
     * The raw ArrayList results carry no element type, so callers cast each element themselves and
     * a wrong cast fails only at run time.
     */
    ArrayList getLocalServices() throws TException;

    ArrayList getRemoteServices() throws TException;

    ArrayList getAllServices() throws TException;

    ArrayList findServices(ServiceFilter serviceFilter) throws TException;

    ArrayList queryServices(ServiceFilter serviceFilter) throws TException;

    void removeDevice(String deviceId) throws TException;

    void addUserListener(DeviceCallback deviceCallback) throws TException;

    void removeUserListener(DeviceCallback deviceCallback) throws TException;

    void clearUserListener(DeviceCallback deviceCallback) throws TException;

    DeviceCallback createDataExporter(String deviceId, String serviceId, int flags, short version, int timeout) throws TException;

    ArrayList listDevices() throws TException;

    /**
     * list is a raw List as well, so the compiler does not check its element type.
     */
    void updateServices(int version, List list, boolean notify) throws TException;

    void setDevices(List<Device2> list) throws TException;

    void publishLocalService(Endpoint serviceEndpointInfo, List<String> list) throws TException;

    void withdrawLocalService(Endpoint serviceEndpointInfo) throws TException;

    void unpublishLocalService(Endpoint serviceEndpointInfo) throws TException;

    void replaceLocalService(Endpoint serviceEndpointInfo, List<String> list, boolean notify) throws TException;

    void setDeviceList(ArrayList deviceList) throws TException;

    void disconnect() throws TException;

    /**
     * Of the local-service methods, only this one returns a value, an Endpoint.
     */
    Endpoint reregisterLocalService(Endpoint serviceEndpointInfo, List<String> list) throws TException;

    void refreshLocalService(Endpoint serviceEndpointInfo, List<String> list) throws TException;

    ServiceInfo getSubscriptionById(String id) throws TException;

    ServiceInfo getSubscriptionByName(String name) throws TException;
}
