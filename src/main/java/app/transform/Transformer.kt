/*
 * A two-argument function that is also a KProperty and yields a stage with matching type
 * parameters.
 */
package app.transform

import kotlin.reflect.KProperty as Emitter

interface Transformer<D, E, V> : Function2<D, E, V>, Emitter<V> {
  fun getStage(): TransformerStage<D, E, V>

  interface TransformerStage<D, E, V> : Function2<D, E, V>, ResultCallback<V>
}
