/*
 * Adds to Searchable a getter for the Endpoint that describes the discoverable item.
 */
package app.device2;

import app.discovery.Endpoint;

public interface Discoverable extends Searchable {
    Endpoint getDescription();
}
