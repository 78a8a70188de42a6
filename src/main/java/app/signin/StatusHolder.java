package app.signin;

/**
 * Pairs a listener with the Boolean result that will report its status.
 */
public final class StatusHolder
{
	public final i9.h_2<Boolean> statusResult;

	public final a_2<?> listener;

	public StatusHolder(a_2<?> listener)
	{
		statusResult = new i9.h_2<>();
		this.listener = listener;
	}
}
