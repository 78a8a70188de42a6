/*
 * Holds one target object and an int kind fixed at construction, and implements many callback
 * interfaces. Each method casts target to the type it expects, and several choose a branch by
 * kind. With the no-argument constructor, target is a HashMap from service name to MdnsRecord.
 * findRecord, getRecord and replaceRecord use that map under the wrapper's own lock and take each
 * record's lock to read its fields. Other methods forward calls to the target, pause and resume a
 * scheduled future, or run a one-time flag setup from shared preferences.
 */
package mdns;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.internal.ads.zzdif;
import com.google.android.gms.internal.ads.zzfev;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import n7.r;

import org.json.JSONException;
import org.json.JSONObject;

import s8.ac_2;
import s8.bi;
import s8.bk0;
import s8.dd1;
import s8.ej0;
import s8.fk0;
import s8.g51;
import s8.gf1;
import s8.ho1;
import s8.hw0;
import s8.id0;
import s8.ik;
import s8.j4_2;
import s8.l91;
import s8.lk;
import s8.mk;
import s8.mm0;
import s8.mu1;
import s8.mz;
import s8.n01;
import s8.nk;
import s8.oa0;
import s8.ok;
import s8.ot1;
import s8.qz;
import s8.rk;
import s8.rm;
import s8.t70;
import s8.u60;
import s8.ue1;
import s8.v51;
import s8.wh0;
import s8.wr;
import s8.xr0;
import s8.ze0;

/** A wrapper class for different classes. */
public final class ActionWrapper implements
        ho1,
        r7.b_2,
        fk0,
        m7.j_2,
        ot1,
        mm0,
        t70,
        v51,
        dd1,
        l91,
        qb.a_2 {

    /** The type of wrapped object, could be of different classes. */
    public final int kind;

    /**
     * Its runtime type must match what the called method casts it to; a mismatch fails with
     * ClassCastException.
     */
    public Object target;

    public ActionWrapper(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public ActionWrapper(wr wrVar) {
        this(2, wrVar);
    }

    public ActionWrapper() {
        this(0, new HashMap());
    }

    /**
     * Returns null when n8.a_2.i holds for either argument. Otherwise scans every record and
     * returns the first whose uuid and sid both equal the arguments, in the map's iteration order.
     */
    public final synchronized MdnsRecord findRecord(String sid, String uuid) {
        if (n8.a_2.i(uuid) || n8.a_2.i(sid)) {
            return null;
        }
        for (MdnsRecord record : ((Map<String, MdnsRecord>) this.target).values()) {
            String uuid2 = null;
            synchronized (record) {
                uuid2 = record.uuid;
            }
            if (uuid.equals(uuid2)) {
                String sid2 = null;
                synchronized (record) {
                    sid2 = record.sid;
                }
                if (sid.equals(sid2)) {
                    return record;
                }
            }
        }
        return null;
    }

    public final synchronized MdnsRecord getRecord(String mdnsName) {
        return ((Map<String, MdnsRecord>) this.target).get(mdnsName);
    }

    /**
     * Removes the entry under the old record's name, then stores the new record under its own
     * name; when both names match, this only swaps the value.
     */
    public final synchronized void replaceRecord(MdnsRecord oldMdnsRecord, MdnsRecord newMdnsRecord) {
        String oldMdnsName = null;
        synchronized (oldMdnsRecord) {
            oldMdnsName = oldMdnsRecord.name;
        }
        ((Map<String, MdnsRecord>) this.target).remove(oldMdnsName);
        String newMdnsName = null;
        synchronized (newMdnsRecord) {
            newMdnsName = newMdnsRecord.name;
        }
        ((Map<String, MdnsRecord>) this.target).put(newMdnsName, newMdnsRecord);
    }

    @Override
    public final void c(Object obj) {
        // Kind 6 hands obj to the target's c.v0; every other kind treats target as the holder of a
        // D slot.
        switch (this.kind) {
            case 6:
                ((hw0) this.target).c.v0((ue1) obj);
                return;
            default:
                g51 holder = (g51) this.target;
                id0 listener = (id0) obj;
                // Under the holder's lock, the previous D, if any, gets H0 with a new ac_2 before
                // the slot is replaced and the new listener's a() runs. zza_3 clears D under the
                // same lock, so the two cannot interleave.
                synchronized (holder) {
                    ze0 previous = ((g51) this.target).D;
                    if (previous != null) {
                        previous.c.H0(new ac_2(2, null));
                    }
                    Object current = this.target;
                    ((g51) current).D = listener;
                    ((g51) current).D.a();
                }
                return;
        }
    }

    @Override
    public final void b(Object obj) {
        try {
            switch (this.kind) {
                case 3:
                    ((bk0) obj).s0((bi) this.target);
                    return;
                default:
                    ((qz) obj).R0((mz) this.target);
                    return;
            }
        } catch (Throwable undeclared) {
            // Rethrows any throwable unchanged, checked ones included, even though b declares
            // none.
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final Object zza_5() {
        ik flags = ok.a;
        nk flagSource = r.d.c;
        Context context = (Context) this.target;
        // Double-checked setup: c is tested again while holding flagSource.a, so only one thread
        // fills flagSource, and d is set while it runs.
        if (!flagSource.c) {
            synchronized (flagSource.a) {
                if (!flagSource.c) {
                    if (!flagSource.d) {
                        flagSource.d = true;
                    }
                    if (context.getApplicationContext() != null) {
                        context = context.getApplicationContext();
                    }
                    flagSource.g = context;
                    try {
                        // A missing package or a NullPointerException during the lookup leaves f
                        // unchanged, and setup goes on.
                        flagSource.f = n8.c_2.a(context).a(128, flagSource.g.getPackageName()).metaData;
                    } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                    }
                    try {
                        Context flagContext = flagSource.g;
                        AtomicBoolean remoteFlag = d8.h_2.a;
                        Context remoteContext = null;
                        try {
                            remoteContext = flagContext.createPackageContext("com.google.android.gms", 3);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        // Prefer the Play services context, else fall back to the application context
                        if (remoteContext != null || flagContext == null
                                || (remoteContext = flagContext.getApplicationContext()) != null) {
                            flagContext = remoteContext;
                        }
                        // Returns here when both the Play services context and the application
                        // context are unavailable. The finally block still clears d and opens b,
                        // but c stays false, so a later call repeats the setup.
                        if (flagContext == null) {
                            return null;
                        }
                        lk flagRegistry = r.d.b;
                        SharedPreferences sharedPreferences = flagContext.getSharedPreferences("google_ads_flags", 0);
                        flagSource.e = sharedPreferences;
                        if (sharedPreferences != null) {
                            sharedPreferences.registerOnSharedPreferenceChangeListener(flagSource);
                        }
                        SharedPreferences preferences = flagSource.e;
                        mk preferenceReader = new mk(preferences);
                        rm.a.set(preferenceReader);
                        SharedPreferences storedPreferences = flagSource.e;
                        if (storedPreferences != null) {
                            try {
                                // Reads the stored flags JSON through rk.a; malformed JSON leaves
                                // h unchanged, and c is set true either way.
                                String json = (String) rk.a(new mu1(3, storedPreferences));
                                flagSource.h = new JSONObject(json);
                            } catch (JSONException e) {
                            }
                        }
                        flagSource.c = true;
                    } finally {
                        flagSource.d = false;
                        flagSource.b.open();
                    }
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public final void k(Throwable th) {
    }

    @Override
    public final void e(Object obj, j4_2 info) {
        oa0 item = (oa0) obj;
    }

    @Override
    public final void f(Bundle bundle) {
        ((jb.a_2) this.target).b("clx", "_ae", bundle);
    }

    @Override
    public final void d() {
        // Pauses only while A is false. A running future is cancelled and x keeps u minus s.b();
        // otherwise x = -1 records that there is nothing to resume.
        ej0 state = ((xr0) this.target).g;
        synchronized (state) {
            if (!state.A) {
                Future future = state.B;
                if (future != null && !future.isCancelled()) {
                    state.B.cancel(true);
                    state.x = state.u - state.s.b();
                } else {
                    state.x = -1L;
                }
                state.A = true;
            }
        }
    }

    @Override
    public final void t() {
        // Resumes only after a pause, and calls J0 with x only if a positive remainder was saved
        // and the future was cancelled; A is cleared in either case.
        ej0 state = ((xr0) this.target).g;
        synchronized (state) {
            if (state.A) {
                if (state.x > 0 && state.B.isCancelled()) {
                    state.J0(state.x);
                }
                state.A = false;
            }
        }
    }

    @Override
    public final void zza_3() {
        switch (this.kind) {
            case 8:
                ((u60) this.target).E();
                return;
            default:
                synchronized ((g51) this.target) {
                    ((g51) this.target).D = null;
                }
                return;
        }
    }

    @Override
    public final void p(boolean z, Context context, wh0 wh0Var) {
        // Calls c(z) and then d2 on the gf1 delegate. A throwable from d2 is wrapped in zzfev, any
        // zzfev is rethrown as zzdif with its cause, and everything else passes through unchanged.
        try {
            n01 adapter = (n01) this.target;
            try {
                ((gf1) adapter.b).c(z);
                gf1 delegate = (gf1) adapter.b;
                try {
                    delegate.a.d2(new o8.b_2<>(context));
                } catch (Throwable e) {
                    throw new zzfev(e);
                }
            } catch (zzfev e) {
                throw new zzdif(e.getCause());
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) to end a branch.
        throw (T) thrown;
    }
}
