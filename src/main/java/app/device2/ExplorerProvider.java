/*
 * Supplies the array of explorers used for discovery.
 */
package app.device2;

public interface ExplorerProvider {
    Explorer[] getExplorers();
}
