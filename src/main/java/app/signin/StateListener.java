/*
 * Turns each boolean state change into message 1 on the owner's handler I, so that handler's
 * thread processes it.
 */
package app.signin;

import android.os.Handler;

public final class StateListener implements b_2.a_2
{
	public final e_2 owner;

	public StateListener(e_2 owner)
	{
		this.owner = owner;
	}

	@Override
	public final void a(boolean state)
	{
		Handler handler = owner.I;
		handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(state)));
	}
}
