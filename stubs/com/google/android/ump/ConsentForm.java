// Stand-in for the User Messaging Platform's ConsentForm (not served): only its dismiss callback is used.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
