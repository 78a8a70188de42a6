/*
 * Shows a loaded consent form as a full-screen translucent dialog on the main thread. Any error,
 * or the form's dismissal, is reported to a ConsentResultHandler. That handler records consent in
 * preferences and sets the fragment's initialized flag back to false. This listener sets
 * initialized to true when the form loads.
 */
package app.home;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.internal.consent_sdk.zzi;

import consent.ConsentInfo;
import consent.FormLoadListener;
import consentimpl.ConsentFormImpl;
import consentimpl.FormLifecycleCallbacks;
import consentimpl.MainThread;
import kotlin.jvm.internal.Intrinsics;

public final class ConsentFormLoadedListener implements FormLoadListener {

    public final FragmentActivity activity;

    public final ConsentInfo consentInformation;

    public final HomeFragment fragment;

    public ConsentFormLoadedListener(HomeFragment homeFragment, FragmentActivity fragmentActivity, ConsentInfo consentInfo) {
        this.fragment = homeFragment;
        this.activity = fragmentActivity;
        this.consentInformation = consentInfo;
    }

    @Override
    public final void onConsentFormLoaded(ConsentFormImpl consentForm) {
        HomeFragment homeFragment = this.fragment;
        FragmentActivity fragmentActivity = this.activity;
        ConsentInfo consentInfo = this.consentInformation;
        int defaultIndex = HomeFragment.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Intrinsics.checkNotNullParameter(fragmentActivity, "$it");
        Log.d("HomeFragment", "consent form loaded");
        homeFragment.initialized = true;
        // If the fragment is no longer attached, nothing is shown and initialized stays true.
        if (homeFragment.isAdded()) {
            ConsentResultHandler consentResultHandler = new ConsentResultHandler(consentInfo, homeFragment);
            Handler handler = MainThread.handler;
            // This check runs before showCalled is claimed, so a call from the wrong thread throws
            // and leaves the form still showable.
            if (Looper.myLooper() != Looper.getMainLooper())
                throw new IllegalStateException("Method must be call on main thread.");
            // the form may only be shown once
            if (!consentForm.showCalled.compareAndSet(false, true)) {
                // A repeated call reports an error to the handler instead; the message depends on
                // whether this is a privacy options form.
                consentResultHandler.onConsentUpdate(new zzi(3, true != consentForm.privacyOptionsForm ? "ConsentForm#show can only be invoked once." : "Privacy options form is being loading. Please try again later.").a());
                return;
            }
            // The callbacks are registered on the application and also kept on the form, next to
            // the activity held for it.
            FormLifecycleCallbacks lifecycleCallbacks = new FormLifecycleCallbacks(consentForm, fragmentActivity);
            consentForm.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            consentForm.lifecycleCallbacks.set(lifecycleCallbacks);
            consentForm.activityHolder.activity = fragmentActivity;
            Dialog dialog = new Dialog(fragmentActivity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(consentForm.formView);
            // The dialog is not cancelable, so the back key does not dismiss it.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            // On a null window the handler gets an error, but the callbacks registered above stay
            // registered and showCalled stays true.
            if (window == null)
                consentResultHandler.onConsentUpdate(new zzi(3, "Activity with null windows is passed in.").a());
            else {
                // -1 is MATCH_PARENT for width and height, and ColorDrawable(0) is fully
                // transparent, so the form view covers the whole screen.
                window.setLayout(-1, -1);
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setFlags(16777216, 16777216);
                // The dismiss listener is set before show(), so the handler is in place once the
                // dialog is visible.
                consentForm.dismissListener.set(consentResultHandler);
                dialog.show();
                consentForm.dialog = dialog;
                // The form view is told it was presented only after the dialog is shown and
                // stored.
                consentForm.formView.sendEvent("UMP_messagePresented", "");
            }
        }
    }
}
