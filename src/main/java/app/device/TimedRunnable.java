/*
 * Runnable that captures an owner and a start and end time, then passes that same pair to
 * owner.onTimeRange on every run.
 */
package app.device;

public final class TimedRunnable implements Runnable{
    public final TimedTarget owner;
    public final long startTime;
    public final long endTime;

    public TimedRunnable(TimedTarget owner, long startTime, long endTime) {
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public final void run() {
       this.owner.onTimeRange(this.startTime, this.endTime);
    }
}
