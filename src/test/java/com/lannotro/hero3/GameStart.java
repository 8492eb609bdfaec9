/*
 * A runnable walkthrough rather than a set of assertions. start installs a billing service for the
 * store, launches MainActivity from the launcher's intent, gives its render view a surface, waits,
 * and then prints whether FTTIAP's client became ready, everything the engine was told, and its
 * step count. giveSurface is also used by CoreTest, whose render loop test needs the same surface
 * handoff.
 */
package com.lannotro.hero3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.IBinder;
import android.os.Looper;
import android.view.Surface;

import com.android.vending.billing.InAppBillingService;
import com.lannotro.ftt.FTTIAP;
import com.lannotro.ftt.RenderSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

import engine.NativeEngine;

/**
 * The game's start with the host's part only: the store installed, MainActivity from the launcher's
 * intent through its lifecycle, a surface for the render view, then whether the store connection is
 * ready and what the engine stand-in was told. Run: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * Hands the view a width x height surface as the window system does (created, then changed).
     * The host's holder has no surface or frame, so one with both takes its place.
     */
    public static void giveSurface(RenderSurfaceView view, int width, int height) throws Exception {
        // A Surface over a new SurfaceTexture gives the holder a real, non-null surface object.
        Surface surface = new Surface(new SurfaceTexture(false));
        // Only the frame and the surface are overridden; the frame's size comes from the captured
        // width and height.
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, width, height);
            }

            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // fakeSurfaceHolder is a private field of the view's shadow, so reflection puts this
        // holder in place of the shadow's own.
        Field field = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
        field.setAccessible(true);
        field.set(Shadow.extract(view), holder);
        // Called in the window system's order, created and then changed with the size, both with
        // the same holder.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
    }

    /** Installs the Play Store's billing service stand-in, as a device has the store. */
    public static void installStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The component sits in the com.android.vending package. Adding it together with the BIND
        // intent filter lets an implicit bind with that action resolve to it.
        ComponentName store = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        // bindService hands this binder, taken from the service's onBind, to whatever connects to
        // the store component.
        IBinder binder = Robolectric.buildService(InAppBillingService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(store, binder);
    }

    @Test
    public void start() throws Exception {
        MainActivity.loadNativeLibraries();
        NativeEngine.reset();
        installStore();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().start().resume();
        // Runs work posted to the main thread during launch, which can include the store
        // connection's callback.
        shadowOf(Looper.getMainLooper()).idle();
        giveSurface(game.get().lifecycleListener, 1080, 1920);
        // Gives the render thread 200 ms to take steps before the game is torn down.
        Thread.sleep(200);
        System.out.println("store connection ready: " + FTTIAP.clientReady);
        game.pause().stop().destroy();
        System.out.print(NativeEngine.told());
        System.out.println("steps: " + NativeEngine.steps());
    }
}
