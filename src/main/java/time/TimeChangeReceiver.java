/*
 * Receives a broadcast, logs its action and calls onTimeChanged on every TimeListener in the
 * EventManager's listener set. It holds the set's monitor while it iterates.
 */
package time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.ServiceLocator;

import events.EventManager;

import transport2.Logger;

import listener.TimeListener;

import java.util.Set;

public final class TimeChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.info("TimeChangeListener", "onReceive Intent : " + intent.getAction(), null);
        EventManager eventManager = ServiceLocator.getInstance().eventManager;
        synchronized ((Set) eventManager.listeners) {
            for (TimeListener listener : (Set<TimeListener>) eventManager.listeners) {
                try {
                    // Each exception is logged and the loop goes on, so one failing listener does
                    // not stop the rest.
                    listener.onTimeChanged();
                } catch (Exception e) {
                    Logger.error("EventManager", "Exception when calling listener :" + listener, null);
                }
            }
        }
    }
}
