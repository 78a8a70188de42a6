package app.cast2;

import sun.misc.Unsafe;

public final class UnsafeCas {
    // Retries while the field still holds the expected value, so only a real change makes it fail.
    public static boolean casObject(Unsafe unsafe, Object object, long offset, Object expect, Object update) {
        do {
            if (unsafe.compareAndSwapObject(object, offset, expect, update)) {
                return true;
            }
        } while (unsafe.getObject(object, offset) == expect);

        return false;
    }
}
