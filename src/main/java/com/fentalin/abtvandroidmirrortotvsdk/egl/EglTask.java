package com.fentalin.abtvandroidmirrortotvsdk.egl;

import android.opengl.EGLContext;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread body that owns an EGL context (current on a 1x1 pbuffer) and runs queued events on it
 * until releaseSelf.
 */
public abstract class EglTask implements Runnable {
    private static final String TAG = "EglTask";
    private final EGLContext sharedContext;
    private final int flags;
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private volatile boolean released;
    private EGLBase14 egl;
    private EGLBase14.IEglSurface dummySurface;

    public EglTask(EGLContext sharedContext, int flags) {
        this.sharedContext = sharedContext;
        this.flags = flags;
    }

    public abstract void onStart();

    public abstract void onStop();

    /** Returns true to end the task. */
    public abstract boolean onError(Exception e);

    public abstract Object processRequest(int request, int arg1, int arg2, Object obj);

    public EGLBase14 getEgl() {
        return egl;
    }

    public void queueEvent(Runnable event) {
        queue.offer(event);
    }

    /** Makes the task's own context current again, on its pbuffer. */
    public void makeCurrent() {
        // Works only on the task's thread once run() has made the pbuffer; before that
        // dummySurface is null.
        dummySurface.makeCurrent();
    }

    public void releaseSelf() {
        released = true;
        // The empty event wakes a waiting take(), so the loop sees released and ends.
        queue.offer(() -> { });
    }

    @Override
    public void run() {
        egl = new EGLBase14(sharedContext);
        dummySurface = egl.createOffscreen(1, 1);
        dummySurface.makeCurrent();
        try {
            onStart();
            // Events still queued once released is seen are dropped.
            while (!released) {
                Runnable event = queue.take();
                try {
                    event.run();
                } catch (Exception e) {
                    Log.w(TAG, e);
                    // A failing event ends the task only when onError returns true; otherwise the
                    // next event runs.
                    if (onError(e)) {
                        break;
                    }
                }
            }
        } catch (InterruptedException ignored) {
            // ends the task
        } finally {
            // onStop runs on every exit, errors included, before the pbuffer and EGL are released.
            onStop();
            dummySurface.release();
            egl.release();
        }
    }
}
