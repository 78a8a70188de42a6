// Stand-in for the Firebase components runtime's event-listener registry (not served): listeners under one lock.
package inject;

import java.util.HashMap;
import java.util.Map;

public final class ListenerRegistry {
    public final Object lock = new Object();
    public final Map<Object, Object> listeners = new HashMap<>();
}
