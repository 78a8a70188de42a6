/*
 * Runs a suspend block on a given receiver as a continuation carrying the given context; the label
 * makes the first call start the block and the second return its result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContextCoroutine(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: suspend Any?.() -> Any?,
    private val receiver: Any?
) :
    ContinuationImpl(completion, context) {

    private var label: Int = 0

    override fun invokeSuspend(res: Result<Any?>): Any? {
        return when (this.label) {
            0 -> {
                // Set before starting, so a resumption after suspension lands in branch 1 and any
                // later call throws.
                this.label = 1
                res.getOrThrow()
                block.startCoroutineUninterceptedOrReturn(
                    receiver, this
                )
            }

            1 -> {
                this.label = 2
                res.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed".toString())
        }
    }
}
