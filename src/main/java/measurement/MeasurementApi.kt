/*
 * Puts suspend functions over the Android measurement API and gives one implementation backed by
 * the system MeasurementManager. Each implemented call suspends inside
 * suspendCancellableCoroutine. It hands the platform method a new ResultReceiverCallback in its
 * executor slot and the continuation adapted by asOutcomeCallback. The coroutine resumes only when
 * the platform reports through that callback.
 */
package measurement

import android.adservices.measurement.MeasurementManager
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.suspendCancellableCoroutine
import outcome.asOutcomeCallback

abstract class MeasurementApi {
    abstract suspend fun getApiStatus(): Int
    abstract suspend fun registerSource(attributionSource: Uri, inputEvent: InputEvent?)
    abstract suspend fun registerTrigger(trigger: Uri)

    @SuppressLint("NewApi", "ClassVerificationFailure")
    class MeasurementManagerApi(context: Context) : MeasurementApi() {
        // Fetched once when the object is built; because the declared type is non-null, a null
        // from getSystemService fails construction right here.
        @JvmField
        val mMeasurementManager: MeasurementManager =
            context.getSystemService(MeasurementManager::class.java)

        // Returns the integer status that the outcome callback resumes the continuation with.
        override suspend fun getApiStatus(): Int {
            return suspendCancellableCoroutine {
                continuation ->
                mMeasurementManager.getMeasurementApiStatus(ResultReceiverCallback(), continuation.asOutcomeCallback())
            }
        }

        // The resumed value is discarded; the call finishes when the callback resumes the
        // coroutine, or throws if it is resumed with an error.
        override suspend fun registerSource(attributionSource: Uri, inputEvent: InputEvent?) {
            suspendCancellableCoroutine<Any> {
                continuation ->
                mMeasurementManager.registerSource(attributionSource, inputEvent, ResultReceiverCallback(), continuation.asOutcomeCallback())
            }
        }

        // Like registerSource, this suspends until the outcome callback resumes the coroutine, and
        // returns nothing.
        override suspend fun registerTrigger(trigger: Uri) {
            suspendCancellableCoroutine<Any> {
                continuation ->
                mMeasurementManager.registerTrigger(trigger, ResultReceiverCallback(), continuation.asOutcomeCallback())
            }
        }

        suspend fun deleteRegistrations(request: DeletionRequest) {
            suspendCancellableCoroutine<Any> {
                android.adservices.measurement.DeletionRequest.Builder()
                throw NullPointerException()
            }
        }

        suspend fun registerWebSource(request: WebSourceRequest) {
            suspendCancellableCoroutine<Any> {
                throw NullPointerException()
            }
        }

        suspend fun registerWebTrigger(request: WebTriggerRequest) {
            suspendCancellableCoroutine<Any> {
                throw NullPointerException()
            }
        }
    }
}
