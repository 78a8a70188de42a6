/*
 * Contract for a discovery explorer: it is identified by id and type, initialized with the device
 * manager and registrar, and then driven through searching, pausing, resuming, network changes,
 * stopping and halting.
 */
package app.device2;

import com.amazon.whisperlink.util.NotSupportedException;

import transport2.NetworkStatus;

public interface Explorer {
    String getExplorerId();

    String getExplorerType();

    void init(DeviceManager deviceManager, RegistrarService registrarService) throws NotSupportedException;

    void onNetworkChange(NetworkStatus status);

    void search();

    void stop();

    void clearSearches();

    void reset();

    void pause();

    void resume();

    void registerLocal();

    void halt();
}
