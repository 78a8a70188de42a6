/*
 * Extends q_2 by keeping the given callback; the other three arguments pass unchanged to the
 * superclass.
 */
package app.signin;

public final class ApiRequest extends q_2
{
	public final q_2.a_2 callback;

	public ApiRequest(q_2.a_2 callback, d8.d_2[] pendingTasks, boolean useSpecialLocks, int lock)
	{
		super(pendingTasks, useSpecialLocks, lock);
		this.callback = callback;
	}
}
