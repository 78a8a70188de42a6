package app.util.errors

import java.lang.reflect.Method

/** Information for handling [Throwable]-s. */
open class ThrowableHelper {
  /** Appends [exception] to list of to be suppressed exceptions for [cause]. */
  open fun addSuppressedException(cause: Throwable, exception: Throwable) {
    // Does nothing when the platform Throwable has no addSuppressed method, leaving cause
    // unchanged.
    AddSuppressedHolder.addSuppressedMethod?.invoke(cause, exception)
  }

  /**
   * Method lookups are resolved once, by reflection, when the object is first used.
   */
  object AddSuppressedHolder {
    /**
     * Matches only the one-argument overload taking Throwable.
     */
    val addSuppressedMethod: Method? = Throwable::class.java.methods.find {
      it.name == "addSuppressed" &&
          it.parameterTypes.let { parameters ->
            parameters.size == 1 && parameters[0] == Throwable::class.java
          }
    }

    val getSuppressMethod: Method? = Throwable::class.java.methods.find {
      it.name == "getSuppressed"
    }
  }
}
