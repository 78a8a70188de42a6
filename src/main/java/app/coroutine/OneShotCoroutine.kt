/*
 * Uses the same two-step label machine as the context-carrying variant, but built on the
 * restricted continuation base, whose constructor here takes only the completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal class OneShotCoroutine(
    private val receiver: Any?,
    completion: Continuation<Any?>, private val block: suspend Any?.() -> Any?) :
    RestrictedContinuationImpl(completion) {
        private var label : Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (this.label
        ) {
            0 -> {
                label = 1
                result.getOrThrow()
                // Returns the block's value at once, or the suspended marker, after which the
                // block resumes this object with its result.
                return block.startCoroutineUninterceptedOrReturn(receiver, this)
            }
            1 -> {
                label = 2
                return result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed".toString())
        }
    }
}
