/*
 * Asks a remote install service to install one fixed product id and returns null, so the future
 * from RemoteInstallDevice.install completes with a null result.
 */
package install;

import com.amazon.whisperplay.service.install.InstallException;

import installservice.InstallClient;

import org.apache.thrift.TException;

public final class InstallPackageAction implements RemoteInstallDevice.ServiceCall {
    public final String productId;

    public InstallPackageAction() {
        this.productId = "B078GT46DD";
    }

    @Override
    public final Object execute(InstallClient flingClient) throws InstallException, TException, RemoteInstallDevice.VersionNotFoundException {
        flingClient.installPackage(this.productId);
        return null;
    }
}
