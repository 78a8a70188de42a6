package app.work;

import androidx.work.ListenableWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import concurrent.ResultFuture;

/**
 * Sets the future of the {@link ConstraintTrackingWorker} under its lock, either to a fixed result
 * or to the given future.
 */
public final class ConstraintTrackingRunnable implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final ResultFuture completer;

    public ConstraintTrackingRunnable(
            ConstraintTrackingWorker worker,
            ResultFuture future) {
        this.worker = worker;
        this.completer = future;
    }

    @Override
    public void run() {
        // Holding the worker's lock keeps the flag check and the completion of its future one
        // atomic step.
        synchronized (worker.B) {
            if (worker.C) {
                // When the flag is set, the future gets a fixed result instead of the given
                // future.
                worker.D.j(new ListenableWorker.a_2.b_2());
            } else {
                worker.D.l(completer);
            }
        }
    }
}
