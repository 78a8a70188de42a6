/*
 * Holds a static int set to zero; the static block also creates one instance, whose constructor
 * calls Collections.emptyMap().
 */
package app.cast2;

import java.util.Collections;

public final class ConstantHolder {
    public static final int CONSTANT_ZERO;

    static {
        CONSTANT_ZERO = 0;
        new ConstantHolder();
    }

    public ConstantHolder() {
        Collections.emptyMap();
    }
}
