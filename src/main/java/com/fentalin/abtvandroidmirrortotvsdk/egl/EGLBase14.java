/*
 * Sets up one EGL display and one GLES 2 context at construction, then hands out IEglSurface
 * windows and pbuffers bound to that display, config and context. Drawing needs a surface made
 * current on the drawing thread, and swap posts each frame with its timestamp. Surfaces use the
 * outer display, so they are released before release terminates it.
 */
package com.fentalin.abtvandroidmirrortotvsdk.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/** An EGL14 display and GLES 2 context whose config can render into a MediaCodec input surface. */
public final class EGLBase14 {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private final EGLDisplay display;
    private final EGLConfig config;
    private EGLContext context;

    public EGLBase14(EGLContext sharedContext) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Writes the EGL major and minor version into version[0] and version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        // Key/value pairs ended by EGL_NONE; alpha and depth are not asked for, so a config of any
        // size for them matches.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is requested; a count of 0 means none met the list.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            throw new RuntimeException("no EGL config");
        }
        config = configs[0];
        // With a shared context, textures made in one context can be used in the other; null gives
        // a context that shares nothing.
        context = EGL14.eglCreateContext(display, config, sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
    }

    /** A window surface drawing into the given Surface, e.g. an encoder's input. */
    public IEglSurface createFromSurface(Surface surface) {
        return new IEglSurface(EGL14.eglCreateWindowSurface(display, config, surface, new int[] {EGL14.EGL_NONE}, 0));
    }

    /**
     * A pbuffer lets the context be current without a window, as EglTask does with a 1x1 one.
     */
    public IEglSurface createOffscreen(int width, int height) {
        return new IEglSurface(EGL14.eglCreatePbufferSurface(display, config,
                new int[] {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0));
    }

    public void release() {
        // The context is unbound from this thread first, since EGL defers destroying a context
        // that is still current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
        context = EGL14.EGL_NO_CONTEXT;
    }

    /** One EGL surface of this context. */
    public final class IEglSurface {
        private EGLSurface surface;

        IEglSurface(EGLSurface surface) {
            this.surface = surface;
        }

        public void makeCurrent() {
            EGL14.eglMakeCurrent(display, surface, surface, context);
        }

        /** Posts the frame with its presentation time in ns. */
        public void swap(long presentationTimeNs) {
            // Sets the timestamp the frame carries into an encoder fed by this surface; it has to
            // come before the swap that posts the frame.
            EGLExt.eglPresentationTimeANDROID(display, surface, presentationTimeNs);
            EGL14.eglSwapBuffers(display, surface);
        }

        public void release() {
            EGL14.eglDestroySurface(display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
    }
}
