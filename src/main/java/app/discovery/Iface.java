/*
 * Declares the remote operations that Client carries out over Thrift: queries that return
 * UserInfo, DeviceServices, Endpoint, Device2 or DeviceCallback, and void notifications and
 * listener registrations. Every method may throw TException, which in Client covers transport
 * errors, server exceptions and MISSING_RESULT.
 */
package app.discovery;

import java.util.List;

import org.apache.thrift.TException;

public interface Iface {
    public UserInfo getCurrentUserInfo(
            boolean fresh
    ) throws TException;
    
    public DeviceServices getDeviceServices()
            throws TException;
    
    public Endpoint getLocalService(
            String hardwareAddr
    ) throws TException;
    
    public DeviceServices getDeviceServicesBySid(
            String sid
    ) throws TException;
    
    public DeviceServices exchangeDeviceServices(
            DeviceServices session,
            String value
    ) throws TException;
    
    public Device2 getFullDeviceInfo() throws TException;
    
    /**
     * remoteServicesFound and remoteServicesLost take the same three arguments, and Client handles
     * each null argument by leaving its field out.
     */
    public void remoteServicesFound(
            Device2 device,
            List<Endpoint> endpoints,
            String channelId
    ) throws TException;
    
    public void remoteServicesLost(
            Device2 device,
            List<Endpoint> endpoints,
            String channelId
    ) throws TException;
    
    public DeviceCallback getDataExporterFor(
            String name
    ) throws TException;
    
    public void registerUserListener(
            DeviceCallback deviceCallback,
            boolean tcp
    ) throws TException;
    
    public void deregisterUserListener(
            DeviceCallback devices
    ) throws TException;
}
