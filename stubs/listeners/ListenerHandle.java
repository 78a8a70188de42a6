// Stand-in for the key a listener is registered under in the Firebase components runtime (not served).
package listeners;

public final class ListenerHandle {
}
