package app.device2;

/**
 * The token of one discovery session; the registrar's stop starts a new one.
 */
public final class DiscoveryState {
}
