/*
 * Builds and starts a NetworkUtils for the given context on a three-thread fixed pool. The pool is
 * passed through unchanged when it already is a ListeningExecutor, and otherwise wrapped in a
 * decorator chosen by whether it is a ScheduledExecutorService. start() is called only after utils
 * has been assigned.
 */
package app.cast2;

import android.content.Context;

import com.google.android.gms.cast.internal.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class NetClientHolder {
    public final NetworkUtils utils;

    public NetClientHolder(Context context) {
        ExecutorService service = Executors.newFixedThreadPool(3);
        // Wrap the pool so it can be handed over as a listening executor
        NetworkUtils networkUtils = new NetworkUtils(context,
                service instanceof ListeningExecutor ? (ListeningExecutor) service
                : service instanceof ScheduledExecutorService ? new ScheduledListeningDecorator((ScheduledExecutorService) service)
                : new ListeningDecorator(service));
        new Logger("BaseNetUtils");
        this.utils = networkUtils;
        networkUtils.start();
    }
}
