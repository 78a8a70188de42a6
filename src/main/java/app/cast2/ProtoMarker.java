/*
 * Empty interface, used as the declared type of StringMessage's entry converter field.
 */
package app.cast2;

public interface ProtoMarker {
}
