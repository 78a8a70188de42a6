/*
 * Runs a step with BasePendingResult.zaa set to TRUE and reports any RuntimeException to the
 * owner's handler as message 1. Whether or not that happens, it then clears the flag, calls c1_2.d
 * on the result and calls d() on the owner's client.
 */
package app.signin;

import android.os.Handler;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class CallbackRunnable implements Runnable
{
	public final c1_2 owner;
	public final e8.d_2 result;

	public CallbackRunnable(c1_2 owner, e8.d_2 result)
	{
		this.owner = owner;
		this.result = result;
	}

	@Override
	public final void run()
	{
		try
		{
			BasePendingResult.zaa.set(Boolean.TRUE);

			h8.m_2.h(null);
			throw null;
		}
		catch (RuntimeException runtime)
		{
			Handler handler = owner.f;
			handler.sendMessage(handler.obtainMessage(1, runtime));
		}
		finally
		{
			BasePendingResult.zaa.set(Boolean.FALSE);
			c1_2.d(result);
			// When owner.e.get() returns null, the client's d() call is skipped.
			com.google.android.gms.common.api.c_2 client = (com.google.android.gms.common.api.c_2)owner.e.get();
			if (client != null)
				client.d();
		}
	}
}
