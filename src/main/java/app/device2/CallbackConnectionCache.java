/*
 * Keeps one callback connection per locally hosted callback service, keyed by service id, and runs
 * callback invocations on that connection's own single-thread executor. invokeCallback looks up
 * the entry and queues a CallbackInvoker. The invoker connects the entry's DeviceConnection and
 * then passes the connected client to the caller's handler. DiscoveryCallbackInvoker does the same
 * for RouteService clients, with retries around both connecting and invoking. A read-write lock
 * guards the map and the DeviceCallbackRegistry, which are always changed together. Removal takes
 * the entry out under the write lock, then clears its active flag under the entry's monitor,
 * closes its client and shuts down its executor; some connect failures trigger this removal
 * themselves.
 */
package app.device2;

import app.device.DeviceCallbackRegistry;
import app.discovery.DeviceCallback;
import app.discovery.RouteService;
import app.discovery.RouteService.RouteServiceClient;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import util.ViewFinder;
import com.amazon.whisperlink.exception.WPTException;
import org.apache.thrift.TException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import org.apache.thrift.transport.TTransportException;
import transport2.DeviceConnection;
import transport2.ConnectionClickListener;
import transport2.ThreadPools;
import transport2.Logger;

public final class CallbackConnectionCache {
    public static final String TAG = "CallbackConnectionCache";
    /**
     * Write lock for adding and removing entries, read lock for lookups; the same lock also covers
     * every registry call made here.
     */
    public final ReentrantReadWriteLock lock;
    /**
     * Keyed by the sid returned from getServiceId, so every callback with the same service id
     * shares one entry.
     */
    public final HashMap<String, CallbackConnection> connections;
    /**
     * Kept in step with connections: an entry's callback is registered only when its entry is put,
     * and unregistered when its entry is removed.
     */
    public final DeviceCallbackRegistry registry;

    /**
     * Connects to a cached callback on that connection's single-thread executor, then passes the
     * connected client to handler.invoke.
     */
    public final class CallbackInvoker<N, T extends TServiceClient> implements Runnable {
        /**
         * Receives the connected client through invoke, and receives onError with the exception's
         * type when a WPTException or TTransportException ends the attempt.
         */
        public final DeviceConnection.ClientCallback<N> handler;

        public final DeviceCallback callback;
        public final CallbackConnection<N, T> connection;

        public CallbackInvoker(DeviceCallback deviceCallback,
                               DeviceConnection.ClientCallback<N> clientCallback,
                               CallbackConnection<N, T> callbackConnection) {
            callback = deviceCallback;
            handler = clientCallback;
            connection = callbackConnection;
        }

        /**
         * Chooses the log text by exception type: WPTException and TTransportException are logged
         * with their type and message but no stack trace, and any other exception is logged with
         * the exception attached.
         */
        public static void logConnectFailure(Exception exception, DeviceCallback deviceCallback) {
            if (exception instanceof WPTException) {
                WPTException wPTException = (WPTException)exception;
                Logger.error(
                    CallbackConnectionCache.TAG,
                    (new StringBuilder())
                        .append("Exception (WPTException), when attempting to connect to callback:")
                        .append(ConnectionClickListener.describeCallback(deviceCallback))
                        .append(", reason=")
                        .append(wPTException.getType())
                        .append(", message=")
                        .append(exception.getMessage())
                        .toString(), null);
            } else
            if (exception instanceof TTransportException) {
                TTransportException tTransportException = (TTransportException)exception;
                Logger.error(
                    CallbackConnectionCache.TAG,
                    (new StringBuilder())
                        .append("Exception (TTransportException), when attempting to connect to callback:")
                        .append(ConnectionClickListener.describeCallback(deviceCallback))
                        .append(", reason=")
                        .append(tTransportException.getType())
                        .append(", message=")
                        .append(exception.getMessage())
                        .toString(), null);
            } else {
                Logger.error(
                    CallbackConnectionCache.TAG,
                    (new StringBuilder())
                        .append("Failed to connect to callback: ")
                        .append(ConnectionClickListener.describeCallback(deviceCallback))
                        .toString(), exception);
            }
        }
 
        /**
         * Exceptions other than WPTException and TTransportException end here with no handler
         * call, so they are only logged. A WPTException of type 1006 or a TTransportException of
         * type 1 also removes the whole entry, which shuts down the executor this task is running
         * on; shutdown lets the running task finish.
         */
        public final void handleConnectFailure(Exception exception) {
            if (exception instanceof WPTException) {
                WPTException wptException = (WPTException)exception;
                if (wptException.getType() == 1006) {
                    CallbackConnectionCache.this.removeConnection(callback);
                }
                try {
                    // An exception from onError is logged and not rethrown, so it cannot escape
                    // run and end the executor's task.
                    handler.onError(wptException.getType());
                } catch (TException e1) {
                    Logger.error(CallbackConnectionCache.TAG,
                        "handler.connectFail() throw exception", e1);
                }
            }
            else
            if (exception instanceof TTransportException) {
                TTransportException tTransportException = (TTransportException)exception;
                if (tTransportException.getType() == 1) {
                    CallbackConnectionCache.this.removeConnection(callback);
                }
                try {
                    handler.onError(tTransportException.getType());
                } catch (TException e1) {
                    Logger.error(CallbackConnectionCache.TAG,
                        "handler.connectFail() throw exception", e1);
                }
            }
        }

        @Override
        public final void run() {
            // Stays null when the entry is inactive or the connect fails, and then the handler is
            // never invoked.
            N obj = null;
    
            // The connection's monitor is held across the active check and the connect.
            // removeConnectionById clears active under the same monitor, so it waits for a connect
            // in progress, and a task that runs after removal reads false and skips connecting.
            synchronized (connection) {
                boolean flag;
                synchronized (connection) {
                    flag = connection.active;
                }
                if (flag) {
                    DeviceConnection<N, T> deviceConnection = connection.client;
                    synchronized (deviceConnection) {
                        try {
                            // The DeviceConnection's own monitor serializes this connect with any
                            // other code locking the same DeviceConnection.
                            obj = deviceConnection.connectAt(2000);
                        } catch (TException exception) {
                            // Logs first and then reports, so the log entry comes before any
                            // removal that handleConnectFailure may trigger.
                            logConnectFailure(exception, callback);
                            handleConnectFailure(exception);
                            deviceConnection.close();
                        }
                    }
                }
            }
            // invoke runs outside the connection's monitor but holds the client object's monitor.
            // Exceptions from invoke go through the same logging and failure handling as connect
            // errors, so a type 1 TTransportException raised here also removes the entry.
            if (obj != null)
               try {
                   synchronized (obj) {
                          handler.invoke(obj);
                  }
                } catch (Exception e1) {
                  logConnectFailure(e1, callback);
                  handleConnectFailure(e1);
                }
        }
    }

    /**
     * One instance per service id. client can be replaced by DiscoveryCallbackInvoker, and active
     * is read and written under this instance's monitor. Because the executor has a single thread,
     * invocations queued for one callback run one at a time in submission order.
     */
    public final class CallbackConnection<N, T extends TServiceClient> {
        public DeviceConnection<N, T> client;
        public boolean active;
        public final ExecutorService executor;

        public CallbackConnection(DeviceCallback deviceCallback,
                                  TServiceClientFactory<T> thriftClientFactory) {
                client = new DeviceConnection<>(deviceCallback, thriftClientFactory);
                ScheduledExecutorService scheduler = ThreadPools.scheduler;
                executor = Executors.newSingleThreadExecutor(
                        new ThreadPools.NamedThreadFactory("CallbackConnectionCache_Data"));
                // Starts true; only removeConnectionById sets it to false.
                active = true;
        }
    }

    /**
     * RouteService variant of CallbackInvoker, used for service discovery callbacks. It reconnects
     * with a fresh DeviceConnection when connecting or invoking fails, instead of giving up after
     * one attempt.
     */
    public final class DiscoveryCallbackInvoker implements Runnable {
        /**
         * Declared as a ClientMarker but cast to ServiceUpdateCallback for every invoke and
         * onError call, so a handler of any other type fails with ClassCastException.
         */
        public final DeviceConnection.ClientMarker<RouteService.Iface> handler;

        public final DeviceCallback callback;
        public final CallbackConnection<RouteService.Iface, RouteServiceClient> connection;

        public DiscoveryCallbackInvoker(DeviceCallback deviceCallback,
                ServiceUpdateCallback serviceUpdateCallback,
                CallbackConnection<RouteService.Iface, RouteServiceClient> callbackConnection) {
            callback = deviceCallback;
            handler = serviceUpdateCallback;
            connection = callbackConnection;
        }

        public static void logConnectFailure(Exception exception, DeviceCallback deviceCallback) {
            if (exception instanceof WPTException) {
                WPTException wPTException = (WPTException)exception;
                Logger.error(
                        CallbackConnectionCache.TAG,
                        (new StringBuilder())
                                .append("Exception (WPTException), when attempting to connect to callback:")
                                .append(ConnectionClickListener.describeCallback(deviceCallback))
                                .append(", reason=")
                                .append(wPTException.getType())
                                .append(", message=")
                                .append(exception.getMessage())
                                .toString(), null);
            } else
                if (exception instanceof TTransportException) {
                    TTransportException tTransportException = (TTransportException)exception;
                    Logger.error(
                            CallbackConnectionCache.TAG,
                            (new StringBuilder())
                                    .append("Exception (TTransportException), when attempting to connect to callback:")
                                    .append(ConnectionClickListener.describeCallback(deviceCallback))
                                    .append(", reason=")
                                    .append(tTransportException.getType())
                                    .append(", message=")
                                    .append(exception.getMessage())
                                    .toString(), null);
                } else {
                    Logger.error(
                            CallbackConnectionCache.TAG,
                            (new StringBuilder())
                                    .append("Failed to connect to callback: ")
                                    .append(ConnectionClickListener.describeCallback(deviceCallback))
                                    .toString(), exception);
                }
        }
        
        /**
         * Tries to connect up to 3 times. After each failure it closes the DeviceConnection and
         * builds a new one. The last DeviceConnection used is written back to connection.client,
         * so removal closes it. Returns null once all 3 attempts fail, after reporting the last
         * exception.
         */
        public final RouteService.Iface connectWithRetry(DeviceConnection<RouteService.Iface, RouteServiceClient> deviceConnection) {
            // We are handling the connect in a special way, to retry multiple times
            RouteService.Iface client = null;
            synchronized (deviceConnection) {
                int i = 0;
                DeviceConnection<RouteService.Iface, RouteServiceClient> newDC = deviceConnection;
                Exception savedEx = null;
                // Example: attempt 0 fails, so i becomes 1 and a fresh DeviceConnection is built;
                // attempt 1 succeeds and the loop ends. If all attempts fail, i reaches 3 and
                // newDC is the unconnected connection built after the third failure.
                while (i < 3 && client == null) {
                    try {
                        Logger.info(CallbackConnectionCache.TAG,
                                "Create client for service discovery callback: Retry= " + i, null);
                        client = newDC.connectAt(2000);
                    } catch (TException e1) {
                        savedEx = e1;
                        logConnectFailure(e1, callback);
                        i++;
                        newDC.close();
                        newDC = new DeviceConnection<RouteService.Iface, RouteServiceClient>(
                                callback, new RouteServiceClient.ClientFactory());
                    }
                }
                // Needed even on success, because the DeviceConnection passed in has been closed
                // if any attempt failed.
                connection.client = newDC;
                if (client == null) {
                    // savedEx holds only the last exception; earlier ones were logged and then
                    // dropped.
                    handleConnectFailure(savedEx);
                }
            }
            return client;
        }

        /**
         * Same removal and onError rules as CallbackInvoker.handleConnectFailure, with the handler
         * cast to ServiceUpdateCallback.
         */
        public final void handleConnectFailure(Exception exception) {
            if (exception instanceof WPTException) {
                WPTException wptException = (WPTException)exception;
                if (wptException.getType() == 1006) {
                    CallbackConnectionCache.this.removeConnection(callback);
                }

                try {
                    ((ServiceUpdateCallback) handler).onError(wptException.getType());
                } catch (TException e1) {
                    Logger.error(CallbackConnectionCache.TAG,
                            "handler.connectFail() throw exception", e1);
                }
            } else {
              if (exception instanceof TTransportException) {
                TTransportException tTransportException = (TTransportException)exception;
                if (tTransportException.getType() == 1) {
                    CallbackConnectionCache.this.removeConnection(callback);
                }
                try {
                    ((ServiceUpdateCallback) handler).onError(tTransportException.getType());
                } catch (TException e1) {
                    Logger.error(CallbackConnectionCache.TAG,
                        "handler.connectFail() throw exception", e1);
                }
              }
            }
        }

        @Override
        public final void run() {
            RouteService.Iface client = null;
            // Same monitor pattern as CallbackInvoker.run: a removal that already happened leaves
            // client null, and then nothing below runs.
            synchronized (connection) {
                boolean flag;
                synchronized (connection) {
                    flag = connection.active;
                }
                if (flag) {
                    client = connectWithRetry(connection.client);
                }
            }

            // A false result from invoke counts as failure and increments i, but does not replace
            // the client. The loop then calls invoke again with the same client and stops only on
            // success, after 3 failures, or when client becomes null.
            boolean isSuccess = false;
            if (client != null) {
                int i = 0;
                Exception savedEx = null;
                // Example: invoke throws on round 1, so i becomes 1, the client is rebuilt and
                // reconnected with up to 3 connect attempts, and round 2 invokes the new client.
                // In the worst case there are 3 invoke rounds, each preceded by up to 3 connect
                // attempts.
                while (i < 3 && client != null && !isSuccess) {
                    try {
                        synchronized (client) {
                            // if invocation succeeds, we don't have to retry
                            isSuccess = ((ServiceUpdateCallback) handler).invoke(client);
                            if (!isSuccess) {
                                i++;
                            }
                            Logger.info(
                                    CallbackConnectionCache.TAG,
                                    "Service discovery callback invokes successfully", null);
                        }
                    } catch (Exception e) {
                        savedEx = e;
                        logConnectFailure(e, callback);
                        i++;
                        // Closes and replaces connection.client before reconnecting, so the next
                        // connectWithRetry starts from a new DeviceConnection; connectWithRetry
                        // then writes back whichever connection it ends on.
                        connection.client.close();
                        connection.client = new DeviceConnection<RouteService.Iface,
                                RouteServiceClient>(callback, new RouteServiceClient.ClientFactory());
                        // we will need to explicitly connect again
                        synchronized (connection) {
                            boolean flag;
                            synchronized (connection) {
                                flag = connection.active;
                            }
                            // If the entry was removed meanwhile, or all reconnects fail, client
                            // becomes null and the loop stops with isSuccess false.
                            client = flag ? connectWithRetry(connection.client) : null;
                        }
                    }
                }
                // Reached the end of retry
                if (!isSuccess) {
                    // When invoke only returned false and never threw, savedEx is null; null fails
                    // both instanceof tests, so nothing is reported or removed.
                    handleConnectFailure(savedEx);
                }
            }
        }
    }

    /**
     * The given classes are passed to the DeviceCallbackRegistry that records each added callback.
     */
    public CallbackConnectionCache(Class<?> arrayOfClass[]) {
        
        lock = new ReentrantReadWriteLock();
        connections = new HashMap<String, CallbackConnection> ();
        registry = new DeviceCallbackRegistry(arrayOfClass);
    }

    /**
     * Throws IllegalArgumentException for a null callback, a null callbackService, or a sid that
     * ViewFinder.isEmpty rejects. Every public lookup, add and id-based removal goes through this
     * method, so it also guards the map key.
     */
    public static String getServiceId(DeviceCallback deviceCallback) {
        if (deviceCallback == null || deviceCallback.callbackService == null
                || ViewFinder.isEmpty(deviceCallback.callbackService.sid)) {
            throw new IllegalArgumentException(
                "Invalid DeviceCallback -- must contain a callback service with a valid service ID");
        } else {
            return deviceCallback.callbackService.sid;
        }
    }

    /**
     * Checks the same conditions as getServiceId but returns false instead of throwing, and also
     * requires a non-null device that ConnectionClickListener reports as local.
     */
    public static boolean isHostedLocally(DeviceCallback deviceCallback) {
        return deviceCallback != null && deviceCallback.device != null
                && deviceCallback.callbackService != null
                && !ViewFinder.isEmpty(deviceCallback.callbackService.sid)
                && ConnectionClickListener.isLocalDevice(deviceCallback.device);
    }

    /**
     * Rejects non-local callbacks with IllegalArgumentException. An existing entry makes the call
     * return silently. The containsKey check under the write lock catches another thread that
     * added the same id after the read-locked lookup; that case is only logged as redundant.
     */
    public final <N, T extends TServiceClient> void addCallbackConnection(DeviceCallback deviceCallback,
            TServiceClientFactory<T> thriftClientFactory, Class<N> callbackClass) {
        if (!isHostedLocally(deviceCallback)) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- callback must be hosted on local device");
        } else {
            boolean flag;
            if (getConnection(deviceCallback) != null) { 
                flag = true;
            } else {
                flag = false;
            }
            if (!flag) {
                // The entry and the registry receive a new DeviceCallback built from the argument,
                // not the caller's instance.
                deviceCallback = new DeviceCallback(deviceCallback);
                lock.writeLock().lock();
                try {
                    if (connections.containsKey(getServiceId(deviceCallback))) {
                        Logger.warn(
                            "CallbackConnectionCache",
                            (new StringBuilder())
                                .append("Redundant call for addCallbackConnection for callback: ")
                                .append(ConnectionClickListener.describeCallback(deviceCallback))
                                .toString(), null);
                    } else {
                        connections.put(getServiceId(deviceCallback), new CallbackConnection<N, T>(
                                deviceCallback, thriftClientFactory));
                        // Runs only when a new entry was put, so a redundant call registers
                        // nothing.
                        registry.addCallback(callbackClass, deviceCallback);
                    }
                } finally {
                    lock.writeLock().unlock();
                }
            }
        }
    }

    public final void removeAllConnections() {
        ArrayList<String> ids;
        lock.writeLock().lock();
        try {
            ids = new ArrayList<String>(connections.keySet());
        } finally {
            lock.writeLock().unlock();
        }
        // Iterates over a snapshot of the keys, because removeConnectionById removes from
        // connections while the loop runs. Each removal takes the write lock itself, so the
        // teardown of an entry does not run with the write lock held.
        for (String id : ids) {
            removeConnectionById(id);
        }
    }

    /**
     * Throws IllegalArgumentException through getServiceId for an invalid callback, and returns
     * null when no entry exists for its service id.
     */
    public final CallbackConnection getConnection(DeviceCallback deviceCallback) {
        lock.readLock().lock();
        try {
            return connections.get(getServiceId(deviceCallback));
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The read lock covers only the registry call, so the caller uses whatever getCallbacks
     * returned after the lock is released.
     */
    public final Set getRegisteredServices() {
        lock.readLock().lock();
        try {
            return registry.getCallbacks();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Queues the work and returns at once; the handler runs later on the entry's executor thread.
     * A missing entry is only logged at debug level, and the handler is never called.
     */
    public final void invokeCallback(DeviceCallback deviceCallback, DeviceConnection.ClientCallback clientCallback) { 
        CallbackConnection callbackConnection;
      
        callbackConnection = getConnection(deviceCallback);
        if (callbackConnection != null)
            try {
                callbackConnection.executor.execute(new CallbackInvoker<>(
                    deviceCallback, clientCallback, callbackConnection));
            } catch (RejectedExecutionException rejectedexecutionexception) {
                Logger.debug(
                    TAG,
                    (new StringBuilder())
                        .append("couldn't invoke callback on executor. reason: ")
                        .append(rejectedexecutionexception.getMessage())
                        .toString(), null);
            }
        else
            Logger.debug(
                    TAG,
                    (new StringBuilder())
                            .append("No callback data found when trying to invoke callback: ")
                            .append(ConnectionClickListener.describeCallback(deviceCallback)).toString(),
                    null);
    }

    /**
     * A non-local or invalid callback is ignored here instead of raising IllegalArgumentException,
     * so the failure handlers can call this with any callback.
     */
    public final void removeConnection(DeviceCallback deviceCallback) {
        if (isHostedLocally(deviceCallback)) {
            removeConnectionById(getServiceId(deviceCallback));
        }
    }

    /**
     * Removes the map entry and the registry callbacks under the write lock and tears down the
     * entry after releasing it. An unknown id is logged and still passed to
     * registry.removeCallbacks.
     */
    public final void removeConnectionById(String serviceId) {
        CallbackConnection callbackconnection;
        lock.writeLock().lock();
        try {
            callbackconnection = connections.remove(serviceId);
            Logger.debug(
                    TAG,
                    (new StringBuilder())
                            .append(callbackconnection != null ? "Removing callback connection for: " : "No callback entry found for: ")
                            .append(serviceId).toString(), null);
            registry.removeCallbacks(serviceId);
        } finally {
            lock.writeLock().unlock();
        }
        if (callbackconnection != null) {
            // Blocks while an invoker holds this monitor to connect, so the flag changes only
            // after that connect attempt has finished.
            synchronized (callbackconnection) {
                callbackconnection.active = false;
            }
            callbackconnection.client.close();
            // Tasks already queued still run but see active false and skip connecting; new
            // submissions are rejected.
            callbackconnection.executor.shutdown();
        }
    }
}
