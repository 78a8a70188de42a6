/*
 * Implements the mDNS explorer by turning each lifecycle call into a task run on ThreadPools
 * against one lazily created InterstitialRetryRunnable core. init stores the device manager and
 * registrar and starts discovery. Network events start it again when the network is available and
 * stop it otherwise. startEnabled and stop check enabled, which the constructor sets to true, and
 * only log when it is false.
 */
package mdns;

import android.content.Context;

import app.discovery.Device2;
import app.discovery.DeviceService;
import app.discovery.Endpoint;

import app.device2.DeviceManager;
import app.device2.Explorer;
import app.device2.RegistrarService;
import app.device2.DiscoverableCompleteCallback;

import registry.TransportRegistry;

import transport2.NetworkStatus;
import transport2.ConnectionClickListener;
import transport2.ThreadPools;
import transport2.Logger;

/**
 * Explorer for searching device through mdns protocol
 */
public final class JmdnsManager implements Explorer {
    public final Context context;
    /**
     * Volatile because these fields are read when tasks are scheduled from other threads; null
     * until init runs.
     */
    public volatile DeviceManager deviceHandle;
    public volatile boolean enabled;
    public volatile DeviceService deviceService;
    public InterstitialRetryRunnable jmdnsManagerCore;

    public JmdnsManager(final Context context) {
        this.enabled = true;
        this.context = context;
        // The returned instance is discarded.
        TransportRegistry.getInstance();
        this.enabled = true;
    }

    @Override
    public final void init(final DeviceManager deviceManager, final RegistrarService registrarService) {
        this.deviceHandle = deviceManager;
        this.deviceService = registrarService;
        this.startEnabled();
    }

    public final synchronized void startEnabled() {
        if (this.enabled) {
            // The handle and registry are copied into locals, so the task gets the values current
            // at scheduling time.
            final InterstitialRetryRunnable jmdnsManagerCore = getOrCreateManager();
            final DeviceManager deviceHandle = this.deviceHandle;
            final DeviceService mServiceRegistry = this.deviceService;
            ThreadPools.execute("JmdnsManager_start", new DlnaRenderer(jmdnsManagerCore, deviceHandle, mServiceRegistry));
        } else {
            Logger.debug("JmdnsExplorer", "JmdnsExplorer is not enabled. Skipping start", null);
        }
    }

    @Override
    public final String getExplorerType() {
        return "inet";
    }

    @Override
    public final String getExplorerId() {
        return "mdns";
    }

    @Override
    public final synchronized void stop() {
        if (this.enabled) {
            InterstitialRetryRunnable jmdnsManagerCore = getOrCreateManager();
            ThreadPools.execute("JmdnsManager_stop", new StopTask(jmdnsManagerCore));
        } else {
            Logger.debug("JmdnsExplorer", "JmdnsExplorer is not enabled - stop ignored.", null);
        }
    }

    @Override
    public final void registerLocal() {
        // Submits a restart-search task for the local device, then a task that adds a record for
        // the local endpoint; both receive the same core.
        InterstitialRetryRunnable jmdnsManagerCore = getOrCreateManager();
        final Device2 currentDevice = ConnectionClickListener.getLocalDevice();
        ThreadPools.execute("JmdnsManager_rstSrch", new RestartSearchTask(jmdnsManagerCore, currentDevice));
        jmdnsManagerCore = getOrCreateManager();
        final Endpoint endpoint = ConnectionClickListener.getLocalEndpoint();
        ThreadPools.execute("JmdnsManager_addDR", new AddRecordTask(jmdnsManagerCore, endpoint));
    }

    @Override
    public final void search() {
        InterstitialRetryRunnable jmdnsManagerCore = getOrCreateManager();
        ThreadPools.execute("JmdnsManager_srch", new SearchTask(jmdnsManagerCore));
    }

    @Override
    public final void clearSearches() {
    }

    @Override
    public final synchronized void pause() {
        InterstitialRetryRunnable jmdnsManagerCore = getOrCreateManager();
        ThreadPools.execute("JmdnsManager_clrCache", new ClearCacheTask(jmdnsManagerCore));
    }

    @Override
    public final void resume() {
        // The cast and field read need init to have stored a DeviceManager first; before that,
        // deviceHandle is null and this throws NullPointerException.
        RegistrarService registrarService = ((DeviceManager) this.deviceHandle).registrarService;
        registrarService.notifyCallbacks(new DiscoverableCompleteCallback(this));
    }

    @Override
    public final void halt() {
        InterstitialRetryRunnable jmdnsManagerCore = getOrCreateManager();
        ThreadPools.execute("JmdnsManager_clrCacheDM2", new ClearCacheDmTask(jmdnsManagerCore));
    }

    @Override
    public final void reset() {
        InterstitialRetryRunnable jmdnsManagerCore = getOrCreateManager();
        ThreadPools.execute("JmdnsManager_stopSrch", new StopSearchTask(jmdnsManagerCore));
    }

    @Override
    public final void onNetworkChange(final NetworkStatus event) {
        Logger.debug("JmdnsExplorer", new StringBuilder().append("onNetworkEvent ").append(event.toString()).toString(), null);
        if (event.available) {
            this.startEnabled();
        } else {
            this.stop();
        }
    }

    /**
     * Synchronized so concurrent callers create at most one core, which every task then shares.
     */
    public final synchronized InterstitialRetryRunnable getOrCreateManager() {
        if (this.jmdnsManagerCore == null) {
            this.jmdnsManagerCore = new InterstitialRetryRunnable(this.context, this);
        }
        return this.jmdnsManagerCore;
    }
}
