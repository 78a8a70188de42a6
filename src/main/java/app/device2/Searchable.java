/*
 * Interface for items that have a name and an id and can be refreshed.
 */
package app.device2;

public interface Searchable {
    String getName();

    void refresh();

    String getId();
}
