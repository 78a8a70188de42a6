/*
 * Holds parallel tag and value arrays, a mutability flag and a cached size. EMPTY is an immutable
 * instance with zero-length arrays.
 */
package app.cast2;

public final class UnknownFieldSetLite {
    public static final UnknownFieldSetLite EMPTY = new UnknownFieldSetLite(new int[0], new Object[0], false);
    public boolean isMutable;
    public int[] tags;
    public Object[] values;
    /**
     * The cached size starts at -1, a value no real size can take.
     */
    public int memoizedSize = -1;

    public UnknownFieldSetLite() {
        // Each array starts with 8 slots, and the set starts mutable.
        this(new int[8], new Object[8], true);
    }

    // Instances are compared by type only.
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any two instances are equal whatever their contents, and null is never equal.
        if (obj != null) {
            return obj instanceof UnknownFieldSetLite;
        }
        return false;
    }

    public UnknownFieldSetLite(int[] iArr, Object[] objArr, boolean z) {
        this.tags = iArr;
        this.values = objArr;
        this.isMutable = z;
    }

    // Fixed hash, consistent with equals.
    @Override // java.lang.Object
    public final int hashCode() {
        // A constant hash keeps instances that are equal hashing alike.
        return 506991;
    }
}
