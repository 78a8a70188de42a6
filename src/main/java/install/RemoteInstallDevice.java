/*
 * Wraps one discovered device as a FlingClient whose install and version queries run
 * asynchronously. Each call builds a ServiceCallTask around an action and submits it to the
 * device's SerialExecutor. The executor wraps tasks in InstallFuture, so the returned future can
 * notify a listener on completion. Identity is the device uuid, so wrappers built for the same
 * device at different times are equal.
 */
package install;

import com.amazon.whisperplay.service.install.InstallException;

import app.discovery.Device2;

import installer.FlingClient;

import installservice.InstallClient;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;

public final class RemoteInstallDevice implements FlingClient {

    public Device2 device;
    /**
     * One executor per wrapper, so calls on one instance run in order; separate wrappers for the
     * same device have separate executors.
     */
    public SerialExecutor executor;

    public RemoteInstallDevice(Device2 device) {
        this.device = device;
        this.executor = new SerialExecutor();
    }

    @Override
    public String getId() {
        return this.device.uuid;
    }

    @Override
    public String getName() {
        return this.device.friendlyName;
    }

    @Override
    public FlingClient.FlingFuture install() {
        // The cast holds because SerialExecutor.newTaskFor makes every task created by submit an
        // InstallFuture.
        return (FlingClient.FlingFuture) this.executor.submit(new ServiceCallTask(this, new InstallPackageAction(), "Cannot install product from remote install service"));
    }

    @Override
    public FlingClient.FlingFuture getInstalledVersion() {
        return (FlingClient.FlingFuture) this.executor.submit(new ServiceCallTask(this, new PackageVersionAction(this), "Cannot get installed package version from remote install service"));
    }

    @Override
    public void handleMissingReceiverApp() {
        // The receiver app is missing: the TV is asked to open its install page.
        install();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to any FlingClient with the same id, not only to a RemoteInstallDevice; hashCode
        // uses the same uuid to stay consistent.
        return (obj instanceof FlingClient) && this.device.uuid.equals(((FlingClient) obj).getId());
    }

    @Override
    public int hashCode() {
        return this.device.uuid.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder().append(this.device.friendlyName).append(" (").append(this.device.uuid).append(")").toString();
    }

    public final class InstallFuture<T> extends FutureTask<T> implements FlingClient.FlingFuture<T> {

        public FlingClient.FlingCallback<T> listener;

        public InstallFuture(Callable<T> callable) {
            super(callable);
        }

        public InstallFuture(Runnable runnable, T result) {
            super(runnable, result);
        }

        @Override
        public final synchronized void done() {
            if (this.listener != null) {
                this.listener.onComplete(this);
            }
        }

        // Notifies at once when the task has already finished
        @Override
        public final synchronized void addListener(FlingClient.FlingCallback<T> flingCallback) {
            if (isDone()) {
                flingCallback.onComplete(this);
            } else {
                // Only one listener is held; a second registration before completion replaces the
                // first.
                this.listener = flingCallback;
            }
        }
    }

    public static final int defaultCode = 0;


    /**
     * Signals that the remote service returned no version; ServiceCallTask reports it as
     * "PACKAGE_NOT_INSTALLED".
     */
    public static final class VersionNotFoundException extends Exception {
        public VersionNotFoundException(TApplicationException inner) {
            super("NotFoundInstalledPackageVersionException", inner);
        }
    }

    // Single-threaded executor so that remote calls run one after another
    public final class SerialExecutor extends ThreadPoolExecutor {
        @Override
        public final <T> RunnableFuture<T> newTaskFor(Callable<T> thread) {
            // Returning InstallFuture here is what makes submit hand out FlingFuture instances.
            return new InstallFuture(thread);
        }

        @Override
        public final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T result) {
            return new InstallFuture(runnable, result);
        }

        @Override
        public final <T> java.util.concurrent.Future<T> submit(Callable<T> callable) {
            return super.submit((Callable<T>) callable);
        }

        public SerialExecutor() {
            // One core thread and one maximum thread over an unbounded queue means tasks run in
            // submission order and are never rejected for capacity. The idle thread ends, since a
            // live worker keeps its pool reachable.
            super(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue());
            allowCoreThreadTimeOut(true);
        }

        @Override
        public final void finalize() {
            shutdown();
        }
    }

    public interface ServiceCall<T> {
        /**
         * Runs one request against a connected client; ServiceCallTask supplies the client and
         * maps the declared exceptions.
         */
        T execute(InstallClient flingClient) throws InstallException, TException, VersionNotFoundException;
    }
}
