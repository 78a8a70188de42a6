/*
 * Mirrors lifecycle start and stop into the f field of a saved-state registry: the field is set
 * true at ON_START and false at ON_STOP.
 */
package app.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public final class SavedStateObserver implements LifecycleEventObserver {

    public final SavedStateRegistry owner;

    public SavedStateObserver(SavedStateRegistry registry) {
        this.owner = registry;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Other events, such as ON_RESUME or ON_DESTROY, leave the field as it is, and the source
        // owner is not consulted.
        SavedStateRegistry registry = this.owner;
        // the registry's flag follows the start/stop events
        if (event == Lifecycle.Event.ON_START) {
            registry.f = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.f = false;
        }
    }
}
