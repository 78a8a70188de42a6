/*
 * Passes a finished Deferred's outcome to a future Completer: a CancellationException cancels the
 * future, any other throwable fails it, and a null cause delivers the Deferred's value.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

class FutureCompletionHandler(
    val completer: CallbackToFutureAdapter.Completer<Any>,
    val future: Deferred<Any>,
) : Function1<Throwable?, Unit> {

    override fun invoke(e: Throwable?) {
        if (e != null) {
            if (e is CancellationException) {
                completer.setCancelled()
            } else {
                completer.setException(e)
            }
        } else {
            // getCompleted throws if the Deferred has not completed, so this branch depends on
            // being called only after a normal finish.
            completer.set(future.getCompleted())
        }
    }
}
