/*
 * Stores the suspended state of SingleProcessDataStore.transformAndWrite between resumptions. On
 * resume it saves the delivered value in data and sets the top bit of stateFlags. It then
 * re-enters transformAndWrite with this continuation and null for the other two arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package datastore

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.Continuation

class TransformAndWriteContinuation(
    val store: SingleProcessDataStore<Any>,
    continuation: Continuation<TransformAndWriteContinuation?>
) : ContinuationImpl(continuation as Continuation<Any?>) {
    var newData: Any? = null
    var data: Any? = null
    var stateFlags: Int = 0
    var currentStore: SingleProcessDataStore<Any>? = null
    var transform: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.data = result.value
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return store.transformAndWrite(this, null, null)
    }
}
