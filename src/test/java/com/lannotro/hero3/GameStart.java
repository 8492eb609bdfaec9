package com.lannotro.hero3;

import android.graphics.PixelFormat;
import android.graphics.Rect;

import com.lannotro.ftt.RenderSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

import engine.NativeEngine;

/**
 * The game's start with the host's part only: MainActivity through its lifecycle, a surface for the
 * render view, then what the engine stand-in was told. Run: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * Hands the view a width x height surface as the window system does (created, then changed).
     * The host's holder has no surface frame, so one with the frame takes its place.
     */
    public static void giveSurface(RenderSurfaceView view, int width, int height) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, width, height);
            }
        };
        Field field = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
        field.setAccessible(true);
        field.set(Shadow.extract(view), holder);
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
    }

    @Test
    public void start() throws Exception {
        MainActivity.loadNativeLibraries();
        NativeEngine.reset();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        giveSurface(game.get().lifecycleListener, 1080, 1920);
        Thread.sleep(200);
        game.pause().stop().destroy();
        System.out.print(NativeEngine.told());
        System.out.println("steps: " + NativeEngine.steps());
    }
}
