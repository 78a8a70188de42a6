/*
 * Sends a sign-in request once its client connects and reports a failure if the remote call
 * throws. Results reach H, which hands them to callbacks, and R disconnects the client. The client
 * and callbacks fields are never set in this class, so they must be assigned before these methods
 * run.
 */
package app.signin;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * A client for interacting with the Google Sign-In service through the instance of
 * {@link g9.f_2}.
 */
public final class SignInClient extends h9.d_2 implements com.google.android.gms.common.api.c_2.a_2,
		com.google.android.gms.common.api.c_2.b_2
{
	public static final g9.b_2 DEFAULT_CLOCK = g9.e_2.a;
	public final Context context;
	public final Handler handler;
	public g9.f_2 client;
	public final h8.c_2 settings;
	public final g9.b_2 clock;
	public ResultCallbacks callbacks;

	/**
	 * Scopes taken from the client settings.
	 */
	public final Set<Scope> scopes;

	public SignInClient(Context context, Handler handler, h8.c_2 settings)
	{
		super();
		this.context = context;
		this.handler = handler;
		this.settings = settings;
		this.clock = DEFAULT_CLOCK;
		Set<Scope> scopeSet = settings.b;
		this.scopes = scopeSet;
	}

	@Override
	public final void onConnected()
	{
		h9.a_2 signInClient = (h9.a_2) client;

		try {
			Account account = signInClient.k.a;
			// With no account on the client, a placeholder named "<<default account>>" of type
			// com.google stands in.
			if(account == null) {
				account = new Account("<<default account>>", "com.google");
			}

			GoogleSignInAccount signInAccount = null;
			// A stored GoogleSignInAccount is loaded only for the placeholder name; a real account
			// sends null.
			if("<<default account>>".equals(account.name)) {
				signInAccount = c8.a_2.a(signInClient.getContext()).b();
			}

			Integer id = signInClient.u;
			h8.m_2.h(id);
			h8.b0_2 request = new h8.b0_2(2, account, id, signInAccount);
			((h9.g) signInClient.getService()).H(new h9.j_2(1, request), this);
		} catch (RemoteException e) {
			// The failure is not rethrown but reported as a response with status 8, posted to the
			// handler so it is delivered later on that handler's thread.
			Log.w("SignInClientImpl", "Remote service probably died when signIn is called");

			try {
				// Keeps the RemoteException handler below valid for the compiler.
				if (false) {
					throw (RemoteException) null;
				}
				d8.b_2 failure = new d8.b_2(8, null);
				h9.l_2 response = new h9.l_2(1, failure, null);
				this.handler.post(new v0_2(this, response, 0));
			} catch (RemoteException e1) {
				Log.wtf(
						"SignInClientImpl",
						"ISignInCallbacks#onSignInComplete should be executed from the same process, unexpected RemoteException.",
						e);
			}

		}
	}

	@Override
	public final void H(d8.b_2 result)
	{
		// Throws ClassCastException unless callbacks holds a g0_2, and NullPointerException if it
		// was never set.
		ResultCallbacks callbacks = this.callbacks;
		((g0_2) callbacks).b(result);
	}

	/**
	 * The int argument is ignored; the client is disconnected for every value.
	 */
	@Override
	public final void R(int i)
	{
		((h8.b_2)this.client).disconnect();
	}
}
