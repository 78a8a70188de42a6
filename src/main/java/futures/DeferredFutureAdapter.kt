/*
 * Exposes a Deferred as a ListenableFuture, letting CallbackToFutureAdapter build the future from
 * a DeferredResolver over this Deferred.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Deferred

fun <T> Deferred<T>.asListenableFuture(): ListenableFuture<T> {
    return CallbackToFutureAdapter.getFuture(
        DeferredResolver(this, "Deferred.asListenableFuture")
    )
}
