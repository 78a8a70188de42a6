/*
 * Declares the binder calls a remote Cast service exposes. Each call passes wrapped handles,
 * options or listeners across the process boundary and returns a remote interface, so any call can
 * throw RemoteException if the link fails.
 */
package app.cast2;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.internal.zzi;
import com.google.android.gms.cast.framework.media.internal.zzk;
import com.google.android.gms.cast.framework.zzac;
import com.google.android.gms.cast.framework.zzaj;
import com.google.android.gms.cast.framework.zzam;
import com.google.android.gms.cast.framework.zzau;
import com.google.android.gms.cast.framework.zzw;
import com.google.android.gms.cast.framework.zzz;

import java.util.Map;

public interface ICastContextProxy extends IInterface
{
    zzz createCastContext(app.dynamic.WrappedHandle wrapper, CastOptions options, CastContextListener listener, Map map) throws RemoteException;

    com.google.android.gms.cast.framework.zzaj createDiscoveryManager(app.dynamic.WrappedHandle wrapper, app.dynamic.WrappedValue first, app.dynamic.WrappedValue second) throws RemoteException;

    /**
     * The two ints follow the params argument and are passed through to the remote side as given.
     */
    zzi createImageDownloader(app.dynamic.WrappedHandle wrapper, zzk params, int w, int h) throws RemoteException;

    zzam createMediaRouteProvider(String s, String s1, zzau provider) throws RemoteException;

    zzac createSessionManager(CastOptions options, app.dynamic.WrappedValue value, zzw listener) throws RemoteException;
}
