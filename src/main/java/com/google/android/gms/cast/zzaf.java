/*
 * Remote-display callback stub whose five callbacks all throw UnsupportedOperationException; the
 * constructor takes a zzae owner but keeps no reference to it.
 */
package com.google.android.gms.cast;

import android.os.RemoteException;
import android.view.Surface;

import app.cast2.CastRemoteDisplayCallbacksStub;

class zzaf extends CastRemoteDisplayCallbacksStub {
    public zzaf(zzae owner) {
    }

    @Override
    public void zzb(int first, int second, Surface surface) throws RemoteException {
        // Being unchecked, this exception, not the declared RemoteException, is what reaches the
        // caller of any of these callbacks.
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzc() throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzd(int value) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zze(boolean flag) throws RemoteException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void zzf() throws RemoteException {
        throw new UnsupportedOperationException();
    }
}
