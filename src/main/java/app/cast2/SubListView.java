/*
 * Iterator starting at index over source, bounded by the size source had at construction.
 */
package app.cast2;

public final class SubListView extends IndexIterator {
   public final SourceList source;

   public SubListView(SourceList source, int index) {
      super(source.size(), index);
      this.source = source;
   }
}
