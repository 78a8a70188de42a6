/*
 * Holds a non-null failure, because getClass on a null argument throws NullPointerException before
 * the field is set.
 */
package app.cast2;

public final class FailureHolder {
   public final Throwable failure;

   static {
      // Returning this from fillInStackTrace skips recording a stack trace.
      new FailureHolder(new Throwable("Failure occurred while trying to finish a future.") {
         @Override
         public final synchronized Throwable fillInStackTrace() {
            return this;
         }
      });
   }

   public FailureHolder(Throwable failure) {
      failure.getClass();
      this.failure = failure;
   }
}
