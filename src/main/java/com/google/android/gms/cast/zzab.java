/*
 * Client builder for a Cast Api: buildClient casts the options to Api.ApiOptions.c_2, then returns
 * a CastClientImpl made from the context, looper, client settings and both connection callbacks.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import common.ClientSettings;

import castinternal.CastClientImpl;

final class zzab extends Api.AbstractClientBuilder {
    public zzab() {}

    @Override // com.google.android.gms.common.api.Api.AbstractClientBuilder
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // Options of any other type fail here with ClassCastException.
        Api.ApiOptions.c_2 apiOptions = (Api.ApiOptions.c_2) options;
        return new CastClientImpl(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
