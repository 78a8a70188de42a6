/*
 * Pairs an ApiKey with a new TaskCompletionSource<Boolean> whose task stays pending until a result
 * is set on it.
 */
package app.signin;

public final class StatusHolder
{
	public final com.google.android.gms.tasks.TaskCompletionSource<Boolean> statusResult;

	public final com.google.android.gms.common.api.internal.ApiKey<?> listener;

	public StatusHolder(com.google.android.gms.common.api.internal.ApiKey<?> listener)
	{
		statusResult = new com.google.android.gms.tasks.TaskCompletionSource<>();
		this.listener = listener;
	}
}
