/*
 * Declares a readiness check, isReady, and an empty nested NoOpResult type.
 */
package transport;

public interface Checkable {
    final class NoOpResult {
    }

    boolean isReady();
}
