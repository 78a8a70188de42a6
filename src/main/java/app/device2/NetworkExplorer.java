/*
 * Explorer that keeps the id and type it is constructed with. When stopped, or when the network
 * becomes unavailable, it reports its devices as lost through DiscoveryUtil, using the device
 * manager and registrar stored by init.
 */
package app.device2;

import app.discovery.DeviceService;

import com.amazon.whisperlink.util.NotSupportedException;

import discovery.DiscoveryUtil;

import transport2.NetworkStatus;

import java.util.HashMap;

public final class NetworkExplorer extends ExplorerBase {
    /**
     * Static map from transport names to ids, filled once when the class loads.
     */
    public static final HashMap transportIdMap = new HashMap<>();
    public DeviceManager explorerListener;
    public DeviceService deviceService;
    public final String explorerType;
    public final String explorerId;

    static {
        transportIdMap.put("inet", "icinet");
        transportIdMap.put("cloud", "ictcomm");
    }

    public NetworkExplorer(String explorerType, String explorerId) {
        this.explorerType = explorerType;
        this.explorerId = explorerId;
    }

    @Override
    public final String getExplorerId() {
        return this.explorerId;
    }

    @Override
    public final String getExplorerType() {
        return this.explorerType;
    }

    @Override
    public final void onNetworkChange(NetworkStatus status) {
        // Only a loss of availability acts here; a network that becomes available causes no
        // change.
        if (!status.available) {
            stop();
        }
    }

    @Override
    public final void init(DeviceManager deviceManager, RegistrarService registrarService) throws NotSupportedException {
        this.explorerListener = deviceManager;
        this.deviceService = registrarService;
    }

    @Override
    public final void stop() {
        DiscoveryUtil.handleLostDevices(this, this.explorerListener, this.deviceService);
    }
}
