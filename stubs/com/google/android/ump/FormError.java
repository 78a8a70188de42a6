// Stand-in for the User Messaging Platform's FormError (not served).
package com.google.android.ump;

public final class FormError {
    private final int errorCode;
    public final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
