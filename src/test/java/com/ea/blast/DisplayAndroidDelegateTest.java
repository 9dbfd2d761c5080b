/*
 * Robolectric tests for DisplayAndroidDelegate on a running game activity. SetStdOrientation turns
 * engine orientation codes into the activity's requested orientation, based on the screen's
 * natural orientation and on a device check that swaps the two landscapes.
 * GetDisplayOrientationLock reads the accelerometer rotation setting, and AttachView, BringToFront
 * and DetachView manage views placed after the GL view in the activity's relative layout. Each
 * test starts the game through MainActivityTest.startGame, and the landscape test builds a fresh
 * delegate after it sets the rotation so that the new rotation is seen.
 */
package com.ea.blast;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DisplayAndroidDelegateTest
{
    private MainActivity activity;
    private DisplayAndroidDelegate delegate;

    @Before
    public void startGame() throws Exception
    {
        // startGame resolves the game intent and runs the full setup, so mGLView and
        // mRelativeLayout already exist for the view test.
        activity = (MainActivity) MainActivityTest.startGame().get();
        delegate = new DisplayAndroidDelegate();
    }

    // The requested orientations for normal, upside down, rotated right, rotated left and unknown.
    private void assertOrientations(int... expected)
    {
        // The five engine codes are listed in the same order as the expected array.
        int[] engine = {
            DisplayAndroidDelegate.NativeGetOrientationNormal(), DisplayAndroidDelegate.NativeGetOrientationUpsideDown(),
            DisplayAndroidDelegate.NativeGetOrientationRotatedRight(), DisplayAndroidDelegate.NativeGetOrientationRotatedLeft(),
            DisplayAndroidDelegate.NativeGetOrientationUnknown() };
        int[] requested = new int[engine.length];
        for (int i = 0; i < engine.length; i++)
        {
            // Each call sets the activity's requested orientation, which is read back at once
            // before the next code is tried.
            delegate.SetStdOrientation(engine[i]);
            requested[i] = activity.getRequestedOrientation();
        }
        assertArrayEquals(expected, requested);
    }

    @Test
    public void orientationsOnAPortraitDeviceSwapLandscapeOnKindleFire()
    {
        assertOrientations(SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT,
            SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_REVERSE_LANDSCAPE, SCREEN_ORIENTATION_UNSPECIFIED);

        // The delegate built before this change now swaps the two landscape values, so the device
        // check happens on each call and not only in the constructor.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "amazon");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "KFTHWI");
        assertOrientations(SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT,
            SCREEN_ORIENTATION_REVERSE_LANDSCAPE, SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Test
    @Config(qualifiers = "land")
    public void orientationsOnALandscapeDevice()
    {
        // "land" turns a portrait screen by 90 degrees; at rotation 0 it is a landscape screen.
        Shadows.shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // Built after the rotation is set, this delegate sees a screen that is landscape at
        // rotation 0. Normal then maps to landscape and rotated right maps to reverse portrait.
        delegate = new DisplayAndroidDelegate();
        assertOrientations(SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
            SCREEN_ORIENTATION_REVERSE_PORTRAIT, SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Test
    public void lockStateFollowsAccelerometerRotation()
    {
        // Before any value is put, the setting is missing.
        int[] lock = { delegate.GetDisplayOrientationLock(), 0, 0, 0 };
        // Settings 0, 1 and 2 are put in turn. 0 reads as locked and 1 as unlocked, while 2 and
        // the missing setting both read as unknown.
        for (int setting = 0; setting < 3; setting++)
        {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, setting);
            lock[setting + 1] = delegate.GetDisplayOrientationLock();
        }

        int unknown = DisplayAndroidDelegate.NativeGetDisplayOrientationLockUnknown();
        assertArrayEquals(new int[] { unknown, DisplayAndroidDelegate.NativeGetDisplayOrientationLocked(),
            DisplayAndroidDelegate.NativeGetDisplayOrientationUnlocked(), unknown }, lock);
    }

    @Test
    public void viewsAttachAboveTheGlViewComeToFrontAndDetach()
    {
        View first = new View(activity);
        View second = new View(activity);
        delegate.AttachView(first, 0);
        delegate.AttachView(second, 0);
        // Even though both calls pass index 0, the views follow the GL view in the order they were
        // attached.
        assertChildren(activity.mGLView, first, second);

        // BringToFront moves the view to the end of the layout's children, so it is drawn last.
        delegate.BringToFront(first);
        assertChildren(activity.mGLView, second, first);

        delegate.DetachView(second);
        assertChildren(activity.mGLView, first);
    }

    /**
     * Checks that the relative layout holds exactly these children in this order; callers pass the
     * GL view first.
     */
    private void assertChildren(View... expected)
    {
        assertEquals(expected.length, activity.mRelativeLayout.getChildCount());
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(expected[i], activity.mRelativeLayout.getChildAt(i));
        }
    }
}
