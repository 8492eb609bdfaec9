/*
 * Plain holders with no behavior: a view that owns one render thread, the flags that thread
 * exposes, and the EGL objects its helper keeps.
 */
package com.lannotro.ftt;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * GL renderer state as FTTMainActivity reads it: the render thread's pause handshake, under
 * threadManager's lock, and its EGL surfaces and contexts by screen index.
 */
public class GlSurfaceView {
    public static final GlThreadManager threadManager = new GlThreadManager();
    public GlThread renderThread;

    /**
     * Has no members, so only its identity counts, as the shared lock object.
     */
    public static final class GlThreadManager {
    }

    public static final class GlThread extends Thread {
        public EglHelper eglHelper;
        public boolean requestPaused;
        public boolean paused;
        public boolean exited;
        public boolean requestRender;
        public boolean renderComplete;
    }

    public static final class EglHelper {
        public EGL10 egl;
        public EGLDisplay eglDisplay;
        /**
         * Parallel arrays: the surface and the context for one screen share the same index.
         */
        public EGLSurface[] eglSurfaces;
        public EGLContext[] eglContexts;
    }
}
