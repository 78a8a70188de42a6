/*
 * Fixed-length read-only list that views part of an array and reports itself as a partial view.
 */
package app.cast2;

public final class ArrayBackedList extends ImmutableList<Object> {
    public final transient int length;
    public final transient Object[] elements;
    public final transient int offset;

    public ArrayBackedList(int offset, int length, Object[] elements) {
        this.elements = elements;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object get(int i) {
        Preconditions.checkElementIndex(i, this.length);
        // Reads slot 2*i + offset, so only every second slot is seen; e.g. offset 1, i 2 reads
        // elements[5]. A null slot throws NullPointerException at getClass().
        Object obj = this.elements[(i + i) + this.offset];
        obj.getClass();
        return obj;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }
}
