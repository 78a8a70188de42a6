/*
 * Empty subclass of BaseGlyphView; it adds no behaviour.
 */
package app.cast2;

public class GlyphView extends BaseGlyphView {
}
