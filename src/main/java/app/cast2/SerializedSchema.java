/*
 * Serializable base whose subclasses expose one value through getValue.
 */
package app.cast2;

import java.io.Serializable;

public abstract class SerializedSchema implements Serializable {
    public abstract Object getValue();
}
