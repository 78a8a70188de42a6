package app.input;

import android.view.inputmethod.InputContentInfo;

/**
 * Helper for accessing features in {@link InputContentInfo}.
 */
public final class InputContentInfoCompat {
	public interface InputContentInfoImpl {
	}

	public static final class Api25Impl implements InputContentInfoImpl {
		public final InputContentInfo info;

		/**
		 * The argument is cast at once, so anything but an InputContentInfo throws
		 * ClassCastException here.
		 */
		public Api25Impl(final Object inputContentInfo) {
			info = (InputContentInfo) inputContentInfo;
		}

		public final void requestPermission() {
			info.requestPermission();
		}

		public final Object getInfo() {
			return info;
		}
	}

	public final InputContentInfoImpl impl;

	/**
	 * Create a new wrapper for the specified input content information.
	 */
	public InputContentInfoCompat(final Api25Impl content) {
		impl = content;
	}
}
