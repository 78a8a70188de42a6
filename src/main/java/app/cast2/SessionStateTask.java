/*
 * Passes a pending call and its index to the owner's handleResult while holding the owner's lock,
 * so the call never runs alongside other code that holds that lock.
 */
package app.cast2;

import callbacks.PendingCall;

public final class SessionStateTask implements Runnable {
    public final PromoObserverA owner;
    public final PendingCall request;
    public final int index;

    public SessionStateTask(PromoObserverA owner, PendingCall request, int index) {
        this.owner = owner;
        this.request = request;
        this.index = index;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            this.owner.handleResult(request, index);
        }
    }
}
