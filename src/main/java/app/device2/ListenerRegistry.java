/*
 * Holds a static shared-instance slot and two raw HashMaps; the shown code neither fills nor reads
 * them.
 */
package app.device2;

import java.util.HashMap;

public final class ListenerRegistry {
    public static ListenerRegistry instance;
    public HashMap servicesByName = new HashMap<>();
    public HashMap servicesById = new HashMap<>();
}
