/*
 * Empty subclass of AbstractGlyphView; it adds no behaviour.
 */
package app.cast2;

public class BaseGlyphView extends AbstractGlyphView {
}
