/*
 * Turns a plain two-argument function into a suspend lambda that runs inside a CoroutineScope.
 * invoke makes a fresh copy bound to the caller's continuation and starts it. That copy calls
 * block once with input and returns whatever block returns, or the value delivered later if block
 * suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package datastore

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class NewDataSuspendLambda(
    val input: Any?,
    continuation: Continuation<Any?>?,
    val block: (Any?, Continuation<Any?>) -> Any?
) : SuspendLambda(2, continuation), (CoroutineScope, Continuation<Any?>) -> Any? {
    var label = 0

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Any?>): Any? {
        return (create(scope, continuation) as NewDataSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                // Rethrows a failure delivered before the first step, so block never runs in that
                // case.
                result.getOrThrow()
                // label changes before block is called, so a resume after block suspends takes
                // case 1 and just returns the resumed value.
                this.label = 1
                block(input, this)
            }
            1 -> result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /**
     * Each copy gets input and block but starts with label 0, so concurrent invocations never
     * share step state.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return NewDataSuspendLambda(input, completion as Continuation<Any?>, block)
    }
}
