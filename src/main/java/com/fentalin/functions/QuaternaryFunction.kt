/*
 * Function type over four contravariant inputs and a covariant result R.
 */
package com.fentalin.functions

public interface QuaternaryFunction<in P1, in P2, in P3, in P4, out R> : Function<R>
