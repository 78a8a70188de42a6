/*
 * Presents a ReadOnlyMap's entries as a fixed-size read-only set. Iteration, array copying and the
 * typed list iterator all go through the list from asList, which createAsList builds as an
 * EntrySetList over this set.
 */
package app.cast2;

import java.util.Iterator;
import java.util.Map;

public final class ImmutableMapEntrySet extends ReadOnlySet {
   public final transient ReadOnlyMap map;
   public final transient Object[] entries;
   public final transient int size;

   public ImmutableMapEntrySet(ReadOnlyMap map, Object[] entries, int size) {
      this.map = map;
      this.entries = entries;
      this.size = size;
   }


   @Override
   public final ReadOnlyList createAsList() {
      return new EntrySetList(this);
   }

   @Override
   public final int copyIntoArray(Object[] objects) {
      ReadOnlyList list = this.asList();
      return list.copyIntoArray(objects);
   }



   @Override
   public final ReadOnlyListIterator typedListIterator() {
      ReadOnlyList list = this.asList();
      return list.listIterator(0);
   }

   @Override
   public final boolean contains(Object object) {
      if (object instanceof Map.Entry) {
         Map.Entry entry = (Map.Entry) object;
         Object key = entry.getKey();
         Object value = entry.getValue();
         // An entry matches only when its value is non-null and equals the map's value for its
         // key. An entry with a null value never matches.
         if (value != null && value.equals(this.map.get(key))) {
            return true;
         }
      }
      return false;
   }

   protected boolean isPartialView() {
		throw new AbstractMethodError();
   }

   @Override
   public final Iterator iterator() {
      ReadOnlyList list = this.asList();
      return list.listIterator(0);
   }

   @Override
   public final int size() {
      // Returns the count passed to the constructor. It does not measure the entries array.
      return this.size;
   }
}
