/*
 * Wraps an existing ExecutorService and passes execution, shutdown and termination calls straight
 * to it, so the TaskExecutorService base works on a delegate that owns the threads. toString adds
 * the delegate's description in brackets after the base description.
 */
package app.cast2;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ForwardingExecutorService extends TaskExecutorService {
    public final ExecutorService executor;

    public ForwardingExecutorService(ExecutorService executorService) {
        // getClass() is called only so that a null delegate fails at once with a
        // NullPointerException, before the field is assigned.
        executorService.getClass();
        this.executor = executorService;
    }

    @Override // java.util.concurrent.ExecutorService
    public final boolean awaitTermination(long j, TimeUnit timeUnit) throws InterruptedException {
        return executor.awaitTermination(j, timeUnit);
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override // java.util.concurrent.ExecutorService
    public final boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override // java.util.concurrent.ExecutorService
    public final boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override // java.util.concurrent.ExecutorService
    public final void shutdown() {
        executor.shutdown();
    }

    @Override // java.util.concurrent.ExecutorService
    public final List shutdownNow() {
        return executor.shutdownNow();
    }

    @Override
    public final String toString() {
        return super.toString() + "[" + executor + "]";
    }
}
