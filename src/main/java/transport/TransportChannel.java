/*
 * Channel with a name, properties, availability and start and stop calls, comparable to other
 * channels.
 */
package transport;

public interface TransportChannel extends Comparable<TransportChannel> {
    String getName();

    TransportProperties getProperties();

    boolean isAvailable();

    void start();

    void stop();
}
