/*
 * Executor that posts each runnable to the handler, so tasks run later on its thread, in posting
 * order.
 */
package app.signin;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor
{
	public final Handler handler;

	public HandlerExecutor(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void execute(Runnable runnable)
	{
		handler.post(runnable);
	}
}
