/*
 * Runnable holding an int selector and one object; run either hands the object to Logger.a as a
 * String or queues a ConsentFormTask for it.
 */
package com.connectsdk.service.webos.lgcast.common.utils;

import consent.ConsentFormCallback;
import consent.ConsentFormTask;

public final class c_2 implements Runnable {
    public final int a;
    public final Object k;

    public c_2(int which, Object obj) {
        this.a = which;
        this.k = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                Logger.a((String) this.k);
                return;
            // Any selector other than 0 lands here, so the object must then be a
            // ConsentFormCallback or the cast throws.
            default:
                ConsentFormCallback consentFormCallback = (ConsentFormCallback) this.k;
                consentFormCallback.executor.execute(new ConsentFormTask(consentFormCallback));
                return;
        }
    }
}
