/*
 * Two-argument callable whose call(p1, p2) maps contravariant inputs to a covariant R.
 */
package com.fentalin.functions

public interface BinaryFunction<in P1, in P2, out R> : Function<R> {
    public fun call(p1: P1, p2: P2): R
}
