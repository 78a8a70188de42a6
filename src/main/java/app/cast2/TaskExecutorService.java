/*
 * Adapts AbstractExecutorService into a Guava ListeningExecutorService. newTaskFor wraps every
 * runnable and callable in a ListenableFutureTask, so the inherited submit methods build
 * listenable tasks. The submit overrides can therefore cast their results to ListenableFuture.
 * Subclasses still supply execute and the shutdown methods.
 */
package app.cast2;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;

public abstract class TaskExecutorService extends AbstractExecutorService implements ListeningExecutorService {
   @Override
   public final RunnableFuture newTaskFor(Runnable runnable, Object o) {
      // The runnable is turned into a callable that returns the given result once it has run.
      return ListenableFutureTask.create(Executors.callable(runnable, o));
   }

   @Override
   public final ListenableFuture submit(Runnable runnable) {
      // The cast holds because AbstractExecutorService.submit returns the task created by
      // newTaskFor above.
      return (ListenableFuture)super.submit(runnable);
   }

   @Override
   public final RunnableFuture newTaskFor(Callable callable) {
      return ListenableFutureTask.create(callable);
   }

   @Override
   public final ListenableFuture submit(Runnable runnable, Object o) {
      return (ListenableFuture)super.submit(runnable, o);
   }

   @Override
   public final ListenableFuture submit(Callable callable) {
      return (ListenableFuture)super.submit(callable);
   }
}
