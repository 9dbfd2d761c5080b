/*
 * Robolectric tests that the game intent opens the game screen and that a rotation keeps the same
 * activity. startGame, shared with DisplayAndroidDelegateTest, looks up the activity class through
 * the package manager, so the tests follow whichever class the manifest names. It then clears the
 * static activityExists flag and runs the full setup lifecycle.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    // Starts the activity that the PVZ_F2P intent resolves to, as ObbActivity's startActivity does.
    static ActivityController<? extends Activity> startGame() throws Exception
    {
        Intent intent = new Intent("android.intent.action.PVZ_F2P");
        // The class is resolved rather than named, since the manifest maps the action to a class
        // in another package, and the first test pins that name.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        // activityExists outlives the activity; a second onCreate in one process would kill it.
        MainActivity.activityExists = false;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    @Test
    public void pvzF2pOpensTheGameScreen() throws Exception
    {
        Activity activity = startGame().get();

        assertEquals("com.valvizo.pvz_na.PvZActivity", activity.getClass().getName());
        assertSame(activity, MainActivity.instance);
        // The expected view tree is content, then a FrameLayout, then a RelativeLayout whose first
        // child is the MainView.
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout frame = (FrameLayout) content.getChildAt(0);
        RelativeLayout relative = (RelativeLayout) frame.getChildAt(0);
        assertTrue(relative.getChildAt(0) instanceof MainView);
    }

    // Unless the manifest lets the activity handle rotation itself, the activity is recreated:
    // its onDestroy exits the process.
    @Test
    public void rotationKeepsTheScreen() throws Exception
    {
        ActivityController<? extends Activity> controller = startGame();
        Activity activity = controller.get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        SecurityManager old = System.getSecurityManager();
        // This security manager allows everything but exit, which becomes an exception, so a
        // recreate that ends the process fails the test instead of stopping the JVM.
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission permission) {}

            @Override
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try
        {
            // Getting the same instance back shows that the configuration change was handled in
            // place rather than by recreating the activity.
            assertSame(activity, controller.configurationChange(landscape).get());
        }
        finally
        {
            // Restored in finally, so later tests in the same JVM run without the exit guard.
            System.setSecurityManager(old);
        }
    }
}
