/*
 * Gives each thread its own ThreadState, created on that thread's first get.
 */
package app.cast2;

public final class SessionThreadLocal extends ThreadLocal {
    @Override
    public final Object initialValue() {
        return new ThreadState();
    }
}
