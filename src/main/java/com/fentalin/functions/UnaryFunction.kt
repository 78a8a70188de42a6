/*
 * Single-argument callable whose call(p1) maps a contravariant P1 to a covariant R.
 */
package com.fentalin.functions

public interface UnaryFunction<in P1, out R> : Function<R> {
    public fun call(p1: P1): R

}
