/*
 * Queries a remote install service for the installed version of one fixed package and turns
 * failures into results the caller can act on. One kind of Thrift application error becomes
 * VersionNotFoundException, which ServiceCallTask turns into "PACKAGE_NOT_INSTALLED". Any other
 * application error is rethrown as TException.
 */
package install;

import com.amazon.whisperplay.service.install.InstallException;

import installservice.InstallClient;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;

public final class PackageVersionAction implements RemoteInstallDevice.ServiceCall {
    public final String packageName;

    public PackageVersionAction(RemoteInstallDevice flingDevice) {
        this.packageName = "com.fentalin.dlnadmr.firetv.ios";
    }

    @Override
    public final Object execute(InstallClient flingClient) throws InstallException, TException, RemoteInstallDevice.VersionNotFoundException {
        String packageVersion;
        try {
            packageVersion = flingClient.getPackageVersion(this.packageName);
        } catch (TApplicationException ex) {
            int type = ex.getType();
            // Thrift defines type 5 as MISSING_RESULT, meaning the remote call returned no value.
            if (type == 5) {
                throw new RemoteInstallDevice.VersionNotFoundException(ex);
            }
            throw new TException("TApplicationException", ex);
        }
        // An empty version means the package is not installed on the remote device
        return packageVersion != null && packageVersion.equals("") ? "PACKAGE_NOT_INSTALLED" : packageVersion;
    }
}
