/*
 * Routes content committed by an input method to the target view's receive-content handling,
 * falling back to the wrapped connection otherwise. commitContent may request read permission,
 * then copies the caller's extras with the content info added. It packs the content URI into a
 * ContentInfoCompat and offers it to the view. Only content the view consumes completely counts as
 * handled.
 */
package app.input;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener;

public final class ContentCommitConnection extends InputConnectionWrapper {
	public final OnCommitContentListener target;

	public ContentCommitConnection(final InputConnection connection, final ViewContentCommitListener target) {
		super(connection, false);
		this.target = target;
	}

	@Override
	public final boolean commitContent(final InputContentInfo content_,
			final int flags, final Bundle bundle) {
		final OnCommitContentListener target = this.target;
		final InputContentInfoCompat content = content_ == null ? null
				: new InputContentInfoCompat(new InputContentInfoCompat.Api25Impl(content_));
		final View view = ((ViewContentCommitListener) target).view;
		boolean result = false;
		do {
			Bundle b;
			// Flag bit 1 is InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION. If
			// requestPermission throws, break leaves the do-while and the call falls through to
			// super.commitContent.
			if ((flags & 1) != 0) {
				try {
					((InputContentInfoCompat.Api25Impl) content.impl).requestPermission();
				} catch (final Exception cause) {
					Log.w("InputConnectionCompat",
							"Can't insert content from IME; requestPermission() failed",
							cause);
					break;
				}
				final InputContentInfo info = (InputContentInfo) ((InputContentInfoCompat.Api25Impl) content.impl)
						.getInfo();
				if (bundle == null) {
					b = new Bundle();
				} else {
					// Copying leaves the caller's Bundle unchanged while the info is added.
					b = new Bundle(bundle);
				}
				b.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",
						info);
			} else {
				b = bundle;
			}
			final ContentInfoCompat.Builder builder;
			final ClipData clip = new ClipData(
					((InputContentInfoCompat.Api25Impl) content.impl).info.getDescription(),
					new ClipData.Item(((InputContentInfoCompat.Api25Impl) content.impl).info.getContentUri()));
			// Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD.
			builder = new ContentInfoCompat.Builder(clip, 2);
			builder.setLinkUri(((InputContentInfoCompat.Api25Impl) content.impl).info.getLinkUri());
			builder.setExtras(b);
			// performReceiveContent returns whatever part the view did not consume. Null means it
			// took everything; any remainder sends the original arguments on to the wrapped
			// connection.
			if (ViewCompat.performReceiveContent(view, builder.build()) == null)
				result = true;
		} while (false);
		return result ? true : super.commitContent(content_, flags, bundle);
	}
}
