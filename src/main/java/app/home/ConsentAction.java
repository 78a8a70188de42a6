/*
 * Runs as a SyncGuard section that stores one transport event and schedules work for its target.
 * The three Object fields are cast in execute(), so they must hold an EventScheduler, a
 * TransportTarget and a TransportEvent, or a ClassCastException follows.
 */
package app.home;

import consent.ConsentInfo;
import scheduling.EventScheduler;
import sync.SyncGuard;
import transport.TransportEvent;
import transport.TransportTarget;

public final class ConsentAction implements ConsentInfo.UpdateListener, SyncGuard.Section {

    public final Object owner;

    public final Object target;

    public final Object payload;

    public ConsentAction(Object obj, Object obj2, Object obj3) {
        this.owner = obj;
        this.target = obj2;
        this.payload = obj3;
    }

    @Override
    public final Object execute() {
        EventScheduler scheduler = (EventScheduler) this.owner;
        TransportTarget transportTarget = (TransportTarget) this.target;
        TransportEvent event = (TransportEvent) this.payload;

        // The event is stored before scheduling, with 1 passed on as given.
        scheduler.eventStore.persist(transportTarget, event);
        scheduler.workScheduler.schedule(transportTarget, 1);
        // The section yields no value.
        return null;
    }
}
