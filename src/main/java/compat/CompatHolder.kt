/*
 * Reads the platform SDK level by reflection, once, when SdkVersion is first used.
 */
package compat

import app.compat.ThrowableCompat

class CompatHolder: ThrowableCompat() {
    object SdkVersion {
        val sdkInt: Int? = try {
            val version = Class.forName("android.os.Build\$VERSION")
            val result = version.getField("SDK_INT").get(null)
            // A zero, a negative or a non-Int value gives null, and any lookup failure gives null
            // too.
            if (result is Int && result > 0) result else null
        } catch (throwable: Throwable) {
            null
        }
    }
}
