/*
 * Callback interface with one method, onUpdate, taking nothing and returning nothing.
 */
package app.cast2;

public interface UpdateListener {
    void onUpdate();
}
