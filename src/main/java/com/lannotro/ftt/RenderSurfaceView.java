/*
 * Runs a dedicated render thread for a surface view and keeps it in step with the UI thread's
 * surface and lifecycle callbacks. The RenderThread flags are read and written under the static
 * renderLock monitor. Each UI-side method sets a flag, wakes the thread, then blocks until the
 * thread acknowledges the change or has finished. The thread reports surface loss and acquisition
 * to native code, hands the surface over again after a resize, calls onRenderSurfaceEvent outside
 * the lock, then updates ad support and loops. Detaching from the window stops the thread, and
 * reattaching starts a new one.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public class RenderSurfaceView extends TouchSurfaceView implements SurfaceHolder.Callback
{
    /**
     * Static, so every view and render thread shares one monitor. markThreadDone synchronizes on
     * this same object.
     */
    public static final RenderMonitor renderLock = new RenderMonitor();
    public final WeakReference<RenderSurfaceView> selfRef = new WeakReference<RenderSurfaceView>(this);
    public RenderThread renderThread;
    public boolean detached;

    public RenderSurfaceView(Context activity)
    {
        super(activity);
        getHolder().addCallback(this);
        // Started here so the thread exists before the first surface callback. onAttachedToWindow
        // starts a new one only after a detach.
        renderThread = new RenderThread(selfRef);
        renderThread.start();
    }
    
    @Override
    public final void finalize() throws Throwable
    {
        try
        {
            if (renderThread != null)
            {
                renderThread.requestExit();
            }
        }
        finally
        {
            super.finalize();
        }
    }
    
    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Only a view that was detached earlier needs a new thread. The first attach reuses the
        // thread from the constructor, and onDetachedFromWindow has already stopped the old one.
        if (detached)
        {
            renderThread = new RenderThread(selfRef);
            renderThread.start();
        }
        detached = false;
    }
    
    @Override
    public final void onDetachedFromWindow()
    {
        if (renderThread != null)
        {
            renderThread.requestExit();
        }
        detached = true;
        super.onDetachedFromWindow();
    }
    
    /**
     * Blocks until the thread has entered the paused state or finished. The paused state is only
     * taken inside the locked wait loop, so no pass is running when this returns.
     */
    public final void pauseRendering()
    {
        RenderThread thread = renderThread;
        synchronized (renderLock)
        {
            thread.pauseRequested = true;
            renderLock.notifyAll();
            while (!thread.threadFinished && !thread.pausedState)
            {
                try
                {
                    renderLock.wait();
                }
                catch (InterruptedException ex)
                {
                    ex.toString();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    /**
     * Clears renderComplete first so that only an acknowledgement made after this call ends the
     * wait. Returns once the thread leaves the paused state, sets renderComplete, or finishes.
     */
    public final void resumeRendering()
    {
        RenderThread thread = renderThread;
        synchronized (renderLock)
        {
            thread.pauseRequested = false;
            thread.renderComplete = false;
            renderLock.notifyAll();
            while (!thread.threadFinished && thread.pausedState && !thread.renderComplete)
            {
                try
                {
                    renderLock.wait();
                }
                catch (InterruptedException ex)
                {
                    ex.toString();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    /**
     * Empty hook called on the render thread outside renderLock, with the size the thread last
     * saw. It is called once with surfaceCreated true after the surface is acquired, and with
     * sizeChanged true after an acquisition or a handled resize.
     */
    public void onRenderSurfaceEvent(int width, int height, boolean surfaceCreated, boolean sizeChanged)
    {
    }

    /**
     * Records the new size and waits for the thread to handle it. The wait ends early when
     * rendering is paused, the surface is invalid or the size is not positive, because the thread
     * would not act on the resize then. For example, a change to 1080 by 1920 on a running surface
     * makes the thread hand the surface over again if that size differs from the last one. It then
     * calls onRenderSurfaceEvent with sizeChanged and sets renderComplete on its next pass, which
     * ends this wait.
     */
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        RenderThread thread = renderThread;
        synchronized (renderLock)
        {
            thread.surfaceWidth = width;
            thread.surfaceHeight = height;
            thread.sizeDirty = true;
            thread.renderComplete = false;
            renderLock.notifyAll();
            while (!thread.threadFinished)
            {
                if (thread.pausedState || thread.renderComplete)
                {
                    break;
                }
                if (thread.pausedState || (!thread.surfaceValid || thread.surfaceWidth <= 0 || thread.surfaceHeight <= 0))
                {
                    break;
                }
                try
                {
                    renderLock.wait();
                }
                catch (InterruptedException ex)
                {
                    ex.toString();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Waits until the thread has passed the new surface to native code and cleared surfaceLost.
     */
    public final void surfaceCreated(SurfaceHolder holder)
    {
        RenderThread thread = renderThread;
        synchronized (renderLock)
        {
            thread.surfaceValid = true;
            renderLock.notifyAll();
            while (thread.surfaceLost && !thread.threadFinished)
            {
                try
                {
                    renderLock.wait();
                }
                catch (InterruptedException ex)
                {
                    ex.toString();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    /**
     * Waits until the thread has reported the loss to native code, so native code is told before
     * the surface may no longer be used once this returns.
     */
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        RenderThread thread = renderThread;
        synchronized (renderLock)
        {
            thread.surfaceValid = false;
            renderLock.notifyAll();
            while (!thread.surfaceLost && !thread.threadFinished)
            {
                try
                {
                    renderLock.wait();
                }
                catch (InterruptedException ex)
                {
                    ex.toString();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public static final class RenderMonitor
    {
        public final synchronized void markThreadDone(RenderThread thread)
        {
            thread.threadFinished = true;
            notifyAll();
        }
    }

    public static final class RenderThread extends Thread {
        public final WeakReference<RenderSurfaceView> ownerRef;
        public boolean exitRequested;
        public boolean threadFinished;
        
        public boolean pausedState;
        /**
         * Takes the safe-mode flag at construction, so in safe mode the thread starts paused until
         * resumeRendering.
         */
        public boolean pauseRequested = FTTMainActivity.safeMode;
        public boolean renderComplete;
        
        public boolean surfaceValid;
        public boolean sizeDirty = true;
        public int surfaceWidth = 0;
        public int surfaceHeight = 0;
        public boolean surfaceLost = true;
        
        public RenderThread(WeakReference<RenderSurfaceView> owner)
        {
            ownerRef = owner;
        }

        /**
         * Each outer pass waits under the lock until rendering can run. It then does its
         * callbacks, a short sleep and the ad-support update without holding the lock.
         */
        public final void renderLoop() throws InterruptedException
        {
            boolean sizeChanged = false;
            boolean surfaceJustAcquired = false;
            // set after a resize has been handled, acknowledged to waiters on the next pass
            boolean renderCompletePending = false;
            int lastW = 0;
            int lastH = 0;
            while (true)
            {
                synchronized (renderLock)
                {
                    while (true)
                    {
                        if (exitRequested)
                        {
                            return;
                        }
                        // Copies the request and wakes pauseRendering or resumeRendering, which
                        // wait on pausedState.
                        if (pausedState != pauseRequested)
                        {
                            pausedState = pauseRequested;
                            renderLock.notifyAll();
                        }
                        // The surface went away, so native code is told once and surfaceDestroyed
                        // is released.
                        if (!surfaceValid && !surfaceLost)
                        {
                            if (!surfaceLost)
                            {
                                surfaceLost = true;
                                FTTJNI.onSurfaceLost(true);
                            }
                            renderLock.notifyAll();
                        }
                        // A new surface is handed to native code, and its frame becomes the last
                        // known size, so a later resize to that same size does not hand it over
                        // again.
                        if (surfaceValid && surfaceLost)
                        {
                            SurfaceHolder holder = ownerRef.get().getHolder();
                            FTTJNI.onSurfaceAcquired(holder.getSurface(), FTTMainActivity.instance, true);
                            surfaceLost = false;
                            Rect rect = holder.getSurfaceFrame();
                            lastW = rect.right;
                            lastH = rect.bottom;
                            surfaceJustAcquired = true;
                            renderLock.notifyAll();
                        }
                        // Set one pass after a resize was handled, which is after its sizeChanged
                        // callback below has run. This is what surfaceChanged waits for.
                        if (renderCompletePending)
                        {
                            renderComplete = true;
                            renderLock.notifyAll();
                            renderCompletePending = false;
                        }
                        // Running needs no pause, a valid surface and a positive size from
                        // surfaceChanged. Otherwise the thread waits here until a UI method or
                        // requestExit notifies it.
                        boolean running = !pausedState && surfaceValid && surfaceWidth > 0 && surfaceHeight > 0;
                        if (running)
                        {
                            if (sizeDirty)
                            {
                                int currentW = surfaceWidth;
                                int currentH = surfaceHeight;
                                // Only a real size change makes native code drop and take the
                                // surface again. sizeChanged and the completion flag are set
                                // either way.
                                if (lastW != currentW || lastH != currentH)
                                {
                                    lastW = currentW;
                                    lastH = currentH;
                                    FTTJNI.onSurfaceLost(true);
                                    FTTJNI.onSurfaceAcquired(ownerRef.get().getHolder().getSurface(), FTTMainActivity.instance, true);
                                }
                                sizeDirty = false;
                                sizeChanged = true;
                                renderCompletePending = true;
                            }
                            renderLock.notifyAll();
                            break;
                        }
                        renderLock.wait();
                    }
                }
                if (surfaceJustAcquired)
                {
                    RenderSurfaceView owner = ownerRef.get();
                    if (owner != null)
                    {
                        owner.onRenderSurfaceEvent(lastW, lastH, true, false);
                    }
                    sizeChanged = true;
                }
                if (sizeChanged)
                {
                    RenderSurfaceView owner = ownerRef.get();
                    if (owner != null)
                    {
                        owner.onRenderSurfaceEvent(lastW, lastH, false, true);
                    }
                }
                // Zero milliseconds plus 300000 nanoseconds, a 0.3 ms pause between passes.
                sleep(0L, 300000);
                FTTMainActivity.updateAdSupport();
                surfaceJustAcquired = false;
                sizeChanged = false;
            }
        }
        
        /**
         * Blocks the caller until run has finished and markThreadDone has set threadFinished. A
         * thread waiting in the render loop is woken so that it sees exitRequested.
         */
        public final void requestExit()
        {
            synchronized (renderLock)
            {
                exitRequested = true;
                renderLock.notifyAll();
                while (!threadFinished)
                {
                    try
                    {
                        renderLock.wait();
                    }
                    catch (InterruptedException ex)
                    {
                        ex.toString();
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        @Override
        public final void run()
        {
            setName("VkThread " + getId());
            try
            {
                renderLoop();
            }
            catch (InterruptedException ex)
            {
                ex.toString();
            }
            finally
            {
                // In finally so that waiters are released however renderLoop ends.
                renderLock.markThreadDone(this);
            }
        }
    }
}
