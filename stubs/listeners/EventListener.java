// Stand-in for the Firebase components runtime's event handler interface (not served).
package listeners;

import events.Event;

public interface EventListener {
    void onEvent(Event event);
}
