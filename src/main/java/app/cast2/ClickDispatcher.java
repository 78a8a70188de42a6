/*
 * Forwards a view click to every ClickListener in the owner's clickListeners list, in list order.
 */
package app.cast2;

import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ClickDispatcher implements View.OnClickListener {
    public final ClickListenerHost owner;

    public ClickDispatcher(ClickListenerHost clickListenerHost) {
        this.owner = clickListenerHost;
    }

    @Override
    public final void onClick(View view) {
        // Iteration runs over a snapshot of the CopyOnWriteArrayList, so listeners added or
        // removed during dispatch cause no ConcurrentModificationException.
        for (ClickListener callback : (CopyOnWriteArrayList<ClickListener>) this.owner.clickListeners) {
            callback.handleClick();
        }
    }
}
