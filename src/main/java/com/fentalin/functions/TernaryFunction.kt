/*
 * Three-argument callable whose call(p1, p2, p3) maps contravariant inputs to a covariant R.
 */
package com.fentalin.functions

public interface TernaryFunction<in P1, in P2, in P3, out R> : Function<R> {
    public fun call(p1: P1, p2: P2, p3: P3): R
}
