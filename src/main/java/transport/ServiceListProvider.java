/*
 * Declares one accessor that returns an array of transport channels.
 */
package transport;

public interface ServiceListProvider {
    TransportChannel[] getTransports();
}
