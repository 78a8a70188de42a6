/*
 * Stores the suspended state of ReadAndInit.updateData. The fields carry values across suspension
 * points. On resume it saves the delivered value in result, sets the top bit of stateFlags and
 * calls updateData again with null and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package datastore

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.Continuation

class UpdateDataContinuation(
    val store: SingleProcessDataStore<Any?>.ReadAndInit,
    continuation: Continuation<UpdateDataContinuation?>
) : ContinuationImpl(continuation as Continuation<Any?>) {
    var currentData: Any? = null
    var dataRef: sd.q_2<*>? = null
    var currentStore: SingleProcessDataStore<Any?>? = null
    var result: Any? = null
    var stateFlags: Int = 0
    var transform: Any? = null
    var value: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        stateFlags = stateFlags or Int.MIN_VALUE
        return store.updateData(null, this)
    }
}
