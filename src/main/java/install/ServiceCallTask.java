/*
 * Performs one remote install-service request for a RemoteInstallDevice on that device's executor
 * thread. It builds a filter from the shared platform sid and the device, opens a Thrift
 * connection, runs the given ServiceCall and closes the connection in every case. A missing
 * version becomes "PACKAGE_NOT_INSTALLED". Any other failure is logged and rethrown as an
 * IOException carrying the task's error message, which the future then reports.
 */
package install;

import android.util.Log;

import app.discovery.Device2;

import installservice.InstallClient;
import installservice.ThriftClientFactory;

import transport2.ConnectionClickListener;
import transport2.DeviceConnection;
import app.discovery.ServiceFilter;

import com.amazon.whisperplay.service.install.InstallException;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ServiceCallTask implements Callable<Object> {

    public final RemoteInstallDevice.ServiceCall action;
    public final String errorMessage;
    public final RemoteInstallDevice service;

    public ServiceCallTask(RemoteInstallDevice flingDevice, RemoteInstallDevice.ServiceCall serviceCall, String provideErrorMessage) {
        this.service = flingDevice;
        this.action = serviceCall;
        this.errorMessage = provideErrorMessage;
    }

    @Override
    public final Object call() throws IOException {
        Device2 device = this.service.device;

        // DiscoveryController.platform must be set before any task runs, since its sid is read
        // here.
        ServiceFilter platform = DiscoveryController.platform;

        ServiceFilter deviceManager = new ServiceFilter(platform.sid, device);
        DeviceConnection conn = new DeviceConnection<>(device, ConnectionClickListener.getServiceDescription(deviceManager), new ThriftClientFactory.Default());

        Log.d("m5.e", "callService.run() - connection=" + conn);
        try {
            InstallClient client = (InstallClient) conn.connect();
            Log.d("m5.e", "callService.run() - client=" + client);
            Object result = this.action.execute(client);
            return result;
        } catch (RemoteInstallDevice.VersionNotFoundException e) {
            // Returned as a normal result, so getInstalledVersion completes successfully when the
            // package is missing.
            return "PACKAGE_NOT_INSTALLED";
        } catch (InstallException e2) {
            Log.e("m5.e", "InstallException: ", e2);
            throw new IOException(this.errorMessage, e2);
        } catch (Exception e3) {
            Log.e("m5.e", "Exception: ", e3);
            throw new IOException(this.errorMessage, e3);
        } finally {
            conn.close();
        }
    }
}
