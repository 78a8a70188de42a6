/*
 * When the dialog for a renderer is cancelled, stores ALLOWED_ON_TV as true unless the renderer's
 * manufacturer matches one of the two literals checked below.
 */
package app.home;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.cast.RemoteRenderer;
import preferences.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class RendererCancelListener implements DialogInterface.OnCancelListener {
	public final RemoteRenderer renderer;

	@Override
	public final void onCancel(final DialogInterface dialogInterface) {
		final RemoteRenderer renderer = this.renderer;
		final int ZERO_INDEX = HomeFragment.DEFAULT_INDEX;
		Intrinsics.checkNotNullParameter(renderer, "$renderer");
		// The first literal is compared case-sensitively and the second after toLowerCase in the
		// default locale, so only the second also excludes capitalised spellings. A null
		// manufacturer matches neither, and the flag is set.
		if (!Intrinsics.areEqual(renderer.manufacturer, "roku")
				&& !Intrinsics.areEqual(
								renderer.manufacturer != null ? renderer.manufacturer
										.toLowerCase()
										: null,
								"amazon")) {
			final SharedPreferences preferences = AppPreferences.prefs;
			SharedPreferences.Editor editor = null;
			if (preferences != null) {
				final SharedPreferences.Editor edit = preferences.edit();
				if (edit != null)
					editor = edit.putBoolean("ALLOWED_ON_TV", true);
			}
			// commit writes synchronously; a null prefs or editor leaves the flag unchanged.
			if (editor != null)
				editor.commit();
		}
	}

	public RendererCancelListener(final RemoteRenderer renderer) {
		this.renderer = renderer;
	}
}
