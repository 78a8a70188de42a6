/*
 * Turns a TopicsRequest into the platform GetTopicsRequest for the base class, copying both the
 * SDK name and the observation flag.
 */
package topics.api

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.TopicsManager
import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("NewApi", "ClassVerificationFailure")
class TopicsManagerImpl(context: Context) : TopicsManagerBase(
    context.getSystemService(TopicsManager::class.java)
) {

    // Also passes the shouldRecordObservation flag on to the platform request.
    override fun convertRequest(request: TopicsRequest): GetTopicsRequest {
        // A new platform request is built on every call, and nothing is cached between calls.
        val platformRequest = GetTopicsRequest.Builder()
            .setAdsSdkName((request.adsSdkName))
            .setShouldRecordObservation(request.shouldRecordObservation)
            .build()
        return platformRequest
    }
}
