package app.cast2;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;

public abstract class TaskExecutorService extends AbstractExecutorService implements FutureExecutorService {
   @Override
   public final RunnableFuture newTaskFor(Runnable runnable, Object o) {
      return new CallableFutureTask(Executors.callable(runnable, o));
   }

   @Override
   public final Future submit(Runnable runnable) {
      return (eb.CompletionFuture)super.submit(runnable);
   }

   @Override
   public final RunnableFuture newTaskFor(Callable callable) {
      return new CallableFutureTask(callable);
   }

   @Override
   public final Future submit(Runnable runnable, Object o) {
      return (eb.CompletionFuture)super.submit(runnable, o);
   }

   @Override
   public final Future submit(Callable callable) {
      return (eb.CompletionFuture)super.submit(callable);
   }
}
