/*
 * Keeps one shared instance; each zza call returns ib_2.k.a.zza(), cast to jb_2, passed through
 * zzb().
 */
package app.registry;

import a9.ib_2;
import a9.jb_2;

import java.util.List;

public final class SingletonGetter implements r2_2
{
	public static final SingletonGetter INSTANCE;

	static
	{
		INSTANCE = new SingletonGetter();
	}

	@Override
	public final Object zza()
	{
		// Read only so that t2_2 gets initialized.
		List values = t2_2.a_5;
		// A value from ib_2.k.a.zza() that is not a jb_2 throws ClassCastException here.
		return ((jb_2) ib_2.k.a.zza()).zzb();
	}
}
