package app.registry;

/**
 * Binary search over the first size entries of a sorted int array.
 */
public final class OkClickListener {
    private OkClickListener() {
    }

    /**
     * Returns the index of key, or the complement (~) of the index where it would be inserted.
     */
    public static int binarySearch(int size, int key, int[] keys) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            int value = keys[mid];
            if (value < key) {
                lo = mid + 1;
            } else if (value > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // A missing key gives a negative result: insertion at index 2 returns -3; size 0 returns
        // -1.
        return ~lo;
    }
}
