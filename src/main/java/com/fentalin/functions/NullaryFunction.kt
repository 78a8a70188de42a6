/*
 * No-argument callable whose call() produces a covariant result of type R.
 */
package com.fentalin.functions

public interface NullaryFunction<out R> : Function<R> {
    public fun call(): R
}
