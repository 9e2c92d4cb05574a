package com.ralleria.buticard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import game.ButiCardGame;
import game.PlatformServices;

/**
 * Starts MainActivity under Robolectric, as a phone starts the app, and counts what the platform
 * tells a listener. The game's create() never runs here: there is no GL surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public abstract class AndroidHost {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    PlatformServices platform;
    /** How often the listener heard success, error and cancel. */
    final int[] heard = new int[3];
    final PlatformServices.Listener2 listener = new PlatformServices.Listener2() {
        @Override
        public void onSuccess() {
            heard[0]++;
        }

        @Override
        public void onError() {
            heard[1]++;
        }

        @Override
        public void onCancel() {
            heard[2]++;
        }
    };

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        platform = ButiCardGame.getPlatform();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what was posted to the game's render thread (no frame is ever drawn here). */
    void runGameThread() {
        for (Runnable runnable : activity.getRunnables())
            runnable.run();
        activity.getRunnables().clear();
    }

    /** The sign-in screen that the activity opened answers, and its result comes back to the activity. */
    @SuppressWarnings("unchecked")
    void answerSignIn() throws ClassNotFoundException {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(request.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(screenClass, request).create().get();
        shadow.receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }
}
