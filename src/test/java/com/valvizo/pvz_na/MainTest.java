/*
 * Robolectric tests for the Main game activity. With the game data unpacked and window focus, the
 * renderer's first surface leads to a licence check whose refusal exits the process. Without
 * focus, that check waits until focus arrives, and without the data the activity finishes and
 * exits. Back finishes the activity. start() installs a security manager that turns System.exit
 * into a SecurityException and sets exited, and restore() puts the previous manager back after
 * each test.
 */
package com.valvizo.pvz_na;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import com.example.unzip.UnzipAssets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final SecurityManager old = System.getSecurityManager();
    private boolean exited;

    private ActivityController<Main> start(boolean content, boolean focus) throws Exception {
        if (content) {
            // Unpacks the bundled data.zip into the external data folder for this package, so the
            // game finds its content.
            UnzipAssets.unZip(RuntimeEnvironment.getApplication(), "data.zip",
                    Environment.getExternalStorageDirectory() + "/Android/data/com.valvizo.pvz_na", false);
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                throw new SecurityException("exit");
            }
        });
        // Whether the window has focus after setup decides whether the licence check can run
        // straight away.
        return Robolectric.buildActivity(Main.class).setup().windowFocusChanged(focus);
    }

    /** Calls the renderer as the GL thread would, then runs the main looper; true when the code exited. */
    private boolean surfaceCreated(Main main) {
        ViewGroup root = main.findViewById(android.R.id.content);
        GLSurfaceView view = (GLSurfaceView) root.getChildAt(0);
        // The renderer is taken from the view by reflection, and its onSurfaceCreated is called
        // directly as the GL thread would.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        try {
            // The exit can happen in this call or in a message it posts to the main looper, and
            // both end in the catch with exited set.
            renderer.onSurfaceCreated(null, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            assertTrue(exited);
        }
        return exited;
    }

    @After
    public void restore() {
        System.setSecurityManager(old);
    }

    @Test
    public void contentThenLicenceRefusalEndsProcess() throws Exception {
        Main main = start(true, true).get();

        assertTrue(surfaceCreated(main));
        // A licence refusal exits without finishing the activity, unlike the missing-data case
        // below.
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutFocusLicenceCheckWaitsForFocus() throws Exception {
        ActivityController<Main> controller = start(true, false);

        assertFalse(surfaceCreated(controller.get()));
        // Focus arriving later runs the deferred check, which exits.
        assertThrows(SecurityException.class, () -> controller.windowFocusChanged(true));
    }

    @Test
    public void withoutContentFinishesAndExits() throws Exception {
        Main main = start(false, true).get();

        assertTrue(surfaceCreated(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFinishes() throws Exception {
        Main main = start(false, true).get();

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
