/*
 * Declares one method that reports an integer priority.
 */
package transport;

public interface Prioritized {
    int getPriority();
}
