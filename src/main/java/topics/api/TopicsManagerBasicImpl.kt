package topics.api

import android.adservices.topics.TopicsManager
import android.annotation.SuppressLint
import android.content.Context

// Uses the request conversion of the base class unchanged.
@SuppressLint("NewApi", "ClassVerificationFailure")
class TopicsManagerBasicImpl(context: Context) : TopicsManagerBase(
    context.getSystemService(TopicsManager::class.java)
)
