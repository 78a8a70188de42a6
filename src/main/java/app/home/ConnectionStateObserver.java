/*
 * Watches a Boolean connection flag and shows the allow-connection-on-TV message each time the
 * value arrives as false.
 */
package app.home;

import androidx.lifecycle.Observer;

import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.firetv.R;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionStateObserver implements Observer<Object> {
	public final HomeActivity activity;

	@Override
	public final void onChanged(final Object value) {
		HomeActivity activity = this.activity;
		Boolean bool = (Boolean) value;
		final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
		Intrinsics.checkNotNullParameter(activity, "this$0");
		// areEqual tolerates null, so null and TRUE are ignored; a non-Boolean value fails the
		// cast above with a ClassCastException.
		if (Intrinsics.areEqual(bool, Boolean.FALSE)) {
			final String string = activity.getString(R.string.please_allow_connection_on_tv);
			Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
			activity.showMessageDialog(string);
		}
	}

	public ConnectionStateObserver(final HomeActivity activity) {
		this.activity = activity;
	}
}
