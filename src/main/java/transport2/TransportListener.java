package transport2;

/**
 * Told by a transport factory about its channel; the factories here tell it nothing yet.
 */
public interface TransportListener {
}
