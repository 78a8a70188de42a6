package ads.topics

import com.google.common.util.concurrent.ListenableFuture
import futures.asListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import topics.api.GetTopicsResponse as TopicsResponse
import topics.api.TopicsRequest
import topics.api.TopicsService

abstract class TopicsManagerFutures {
  class Api33Ext4JavaImpl(
    val topicsService: TopicsService,
  ) : TopicsManagerFutures() {

    /**
     * Fetches the topics for [request] on the main dispatcher and exposes the result as a future.
     */
    fun getTopicsAsync(request: TopicsRequest): ListenableFuture<TopicsResponse> =
        CoroutineScope(Dispatchers.Main).async {
          // The scope has no parent job, so leaving a screen never cancels this call. A failure
          // here completes the deferred exceptionally.
          topicsService.getTopics(request)
        }.asListenableFuture()
  }
}
