package app.compat

import app.util.errors.ThrowableHelper

/**
 * A [ThrowableHelper] implementation which uses compatibility features supported by the version
 * of the platform on which it will run.
 */
open class ThrowableCompat : ThrowableHelper() {

    /**
     * Appends the specified exception to the exceptions that were suppressed in order
     * to deliver this exception.
     *
     * Under the hood this will call through to [Throwable.addSuppressed] method if the SDK
     * version is unknown or 19 or higher, otherwise the superclass's implementation will be called.
     *
     * @param cause the exception that the suppressed [exception] should be added to
     * @param exception the suppressed exception to append
     */
    final override fun addSuppressedException(cause: Throwable, exception: Throwable) {
        // Read once when SdkIntHolder is first initialized, so every call sees the same value.
        val sdkInt = SdkIntHolder.sdkInt
        when {
            // A null SDK level means the Android Build class could not be read, so the platform
            // method is used directly.
            sdkInt == null || sdkInt >= 19 -> cause.addSuppressed(exception)
            else -> super.addSuppressedException(cause, exception)
        }
    }

    /**
     * Holds the platform's [android.os.Build.VERSION.SDK_INT], read via reflection.
     * It is null when the field can't be read or isn't positive.
     */
    object SdkIntHolder {
        /**
         * Exposed as a plain static field so Java callers can read it without a getter.
         */
        @JvmField
        val sdkInt: Int? = runCatching {
            // The class is looked up by name so this compiles and runs where the Android Build
            // class is absent; any failure yields null.
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }
}
