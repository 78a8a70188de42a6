/*
 * Exposes the entries of an ImmutableMapEntrySet as a read-only, indexed list, building each entry
 * on demand from the set's flat array.
 */
package app.cast2;

import java.util.AbstractMap;
import java.util.Objects;

public final class MapEntryList extends ImmutableListBase {
    public final ImmutableMapEntrySet map;

    public MapEntryList(ImmutableMapEntrySet immutableMapEntrySet) {
        this.map = immutableMapEntrySet;
    }

    @Override
    public final Object get(int i) {
        // The bound is the set's entry count, not the array length, which is twice as long.
        IndexChecks.checkElementIndex(i, this.map.size);
        // Keys and values are stored alternately in one array.
        return new AbstractMap.SimpleImmutableEntry<>(Objects.requireNonNull(this.map.entries[i + i]), Objects.requireNonNull(this.map.entries[i + i + 1]));
    }

    @Override
    public final int size() {
        return this.map.size;
    }

    @Override
    public final boolean isImmutable() {
        return true;
    }
}
