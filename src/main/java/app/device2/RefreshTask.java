/*
 * Runnable that has the registrar announce its discovery records; its only constructor fixes
 * forceRefresh to false.
 */
package app.device2;

public final class RefreshTask implements Runnable {
    public final RegistrarService target;
    public final boolean forceRefresh;

    public RefreshTask(RegistrarService target) {
        this.target = target;
        this.forceRefresh = false;
    }

    @Override
    public final void run() {
        target.announceDiscoveryRecords(this.forceRefresh);
    }
}
