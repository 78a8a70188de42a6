/*
 * Keeps one shared instance; each zza call returns rb_2.k.a.zza(), cast to sb_2, passed through
 * zzb().
 */
package app.registry;

import a9.rb_2;
import a9.sb_2;

import java.util.List;

public final class SingletonGetterAlt implements r2_2
{
	public static final SingletonGetterAlt INSTANCE;

	static
	{
		INSTANCE = new SingletonGetterAlt();
	}

	@Override
	public final Object zza()
	{
		// Read only so that t2_2 gets initialized.
		List values = t2_2.a_5;
		// A value from rb_2.k.a.zza() that is not an sb_2 throws ClassCastException here.
		return ((sb_2) rb_2.k.a.zza()).zzb();
	}
}
