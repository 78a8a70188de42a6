/*
 * Immutable set view over an immutable map's keys, backed by an ArrayBackedList. contains asks the
 * map and treats a null lookup as absent, while iteration, copying and asList all go through the
 * list. size is read from the map, which must be an ArrayImmutableMap or size throws
 * ClassCastException.
 */
package app.cast2;

import java.util.Iterator;

public final class ImmutableMapKeySet extends ImmutableSet {
    public final transient ImmutableMap map;
    public final transient ImmutableList list;

    public ImmutableMapKeySet(ImmutableMap map, ArrayBackedList arrayBackedList) {
        this.map = map;
        this.list = arrayBackedList;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        return this.list.copyIntoArray(objArr);
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.get(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final UnmodifiableListIterator listIterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final int size() {
        return ((ArrayImmutableMap) this.map).size;
    }

    @Override
    public final ImmutableList asList() {
        return this.list;
    }

    protected boolean isPartialView() {
        throw new AbstractMethodError();
    }
}
