/*
 * Stores the suspended state of SingleProcessDataStore.handleUpdate between resumptions. The
 * file-level suppression is what lets this code read Result.value and extend ContinuationImpl.
 * Each resume records the delivered value in result and calls handleUpdate again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package datastore

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.Continuation

class HandleUpdateContinuation(
    val store: SingleProcessDataStore<Any>,
    continuation: Continuation<HandleUpdateContinuation>
) : ContinuationImpl(continuation as Continuation<Any?>) {
    var collector: ae.p_2<*>? = null
    var currentStore: SingleProcessDataStore<Any>? = null
    var data: Any? = null
    var result: Any? = null
    var stateFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the top bit of stateFlags before handleUpdate receives this continuation again.
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return store.handleUpdate(null, this)
    }
}
