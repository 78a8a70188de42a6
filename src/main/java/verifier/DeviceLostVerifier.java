/*
 * Checks queued devices in the background by trying to open a connection to each device's
 * registrar service, then acts on the result. verify only enqueues. The dispatcher thread created
 * by start takes devices one at a time and hands each to the executor as a task whose receiveLoop
 * runs isReachable, then onResult. Here an unreachable device is removed through the explorers of
 * each of its route channels; subclasses override onResult to act otherwise.
 */
package verifier;

import app.device2.DeviceManager;
import app.device2.Explorer;
import app.discovery.Device2;
import app.discovery.DeviceService;
import app.discovery.DiscoveryServiceClient;
import app.discovery.Endpoint;

import java.util.concurrent.LinkedBlockingQueue;

import transport2.ConnectionClickListener;
import transport2.DeviceConnection;
import transport2.Logger;
import transport2.WorkerThread;

/**
 * Checks devices that may be gone by calling their registrar; a device that does not answer is
 * removed from each explorer of its routes. The dispatcher thread hands queued devices to the
 * executor's threads.
 */
public class DeviceLostVerifier implements Runnable {
    public static final long JOIN_TIMEOUT = 2000L;
    public static final long SHUTDOWN_TIMEOUT = 5000L;

    public final DeviceManager deviceManager;
    public final WorkerThread executor;
    public Thread dispatcherThread;
    /**
     * Unbounded, so verify never blocks, and take blocks the dispatcher until a device arrives.
     */
    private final LinkedBlockingQueue<Device2> queue = new LinkedBlockingQueue<>();
    /**
     * Guarded by this; numbers the tasks handed to the executor, starting at 1.
     */
    private int taskCount;

    public DeviceLostVerifier(DeviceManager deviceManager, String name) {
        this.deviceManager = deviceManager;
        this.executor = new WorkerThread(name);
    }

    public synchronized void start() {
        // Runs on every start; only creating the dispatcher is guarded by the null check.
        executor.configure(3, true);
        if (dispatcherThread == null) {
            // The thread is named from the executor's name plus "_dispatcher". As a daemon, a
            // dispatcher waiting in take does not keep the process alive.
            dispatcherThread = new Thread(this, executor.name + "_dispatcher");
            dispatcherThread.setDaemon(true);
            dispatcherThread.start();
        }
    }

    public void verify(Device2 device) {
        queue.add(device);
    }

    @Override
    public void run() {
        try {
            // The loop ends on interruption, either seen through the flag between devices or as
            // InterruptedException while waiting in take.
            while (!Thread.currentThread().isInterrupted()) {
                final Device2 device = queue.take();
                // Holding the lock keeps taskCount increments from interleaving with start.
                synchronized (this) {
                    executor.start(new WorkerThread.Task(++taskCount) {
                        @Override
                        public void receiveLoop() {
                            // The check runs inside the task, and onResult gets the device
                            // captured when it was taken from the queue.
                            onResult(device, isReachable(device));
                        }

                        @Override
                        public void stop() {
                        }
                    });
                }
            }
        } catch (InterruptedException e) {
            Logger.debug(executor.name, "Dispatcher stopped", null);
        }
    }

    public static boolean isReachable(Device2 device) {
        // Same registrar endpoint values as ConnectionClickListener.getRegistrar, but bound to the
        // given device instead of this one.
        DeviceConnection<DeviceService, DiscoveryServiceClient> connection = new DeviceConnection<>(device, new Endpoint(ConnectionClickListener.REGISTRAR_SID, 0, (short) 1), new DiscoveryServiceClient.ClientFactory());
        try {
            // Any exception from connect counts as unreachable. The connection is closed in
            // finally on both paths.
            connection.connect();
            return true;
        } catch (Exception e) {
            Logger.debug("DeviceLostVerifier", "Device not reachable: " + ConnectionClickListener.describe(device), null);
            return false;
        } finally {
            connection.close();
        }
    }

    public void onResult(Device2 device, boolean reachable) {
        // Reachable devices and devices with no routes are left alone.
        if (!reachable && device.routes != null) {
            for (String channel : device.routes.keySet()) {
                // Removal runs once per explorer per channel, so a device with two routes is
                // removed through the explorers of both channels.
                for (Explorer explorer : DeviceManager.getExplorersForChannel(channel)) {
                    deviceManager.removeDevice(explorer, device);
                }
            }
        }
    }
}
