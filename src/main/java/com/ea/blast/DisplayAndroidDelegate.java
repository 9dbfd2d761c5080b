/*
 * Serves the native engine's display queries and view changes on Android: display size, DPI,
 * current rotation, system rotation lock, requested orientation, and adding, removing and raising
 * views in the activity's RelativeLayout. Each view change is posted to the UI thread, and the
 * calling thread then blocks on a shared lock for up to WAIT_DURATION_MS until the posted runnable
 * signals completion. Orientation and lock constants are fetched from native code in the static
 * initializer, so the values exchanged match the native enums. The constructor reads
 * MainActivity.instance, so the activity must be created first.
 */
package com.ea.blast;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

class DisplayAndroidDelegate
{
    // Called from the UI thread to notify the engine thread that
    // the currently running UI thread operation has been completed.
    public void notifyUiThreadOperationCompleted() 
    {
        // Runs inside the posted runnable, so it can only take mLock after the engine thread's
        // wait has released it.
        synchronized (mLock)
        {
            Log("DisplayAndroidDelegate.notify()");
            mLock.notifyAll();
        }
    }

    // Called from the engine thread to run an operation on the UI
    // thread and wait for the operation to be completed.
    public void runOnUiThreadAndWait(Runnable runnable)
    {
        // Holding mLock while posting means the runnable's notifyAll cannot run until wait()
        // releases the lock, so the completion signal cannot arrive before the wait starts.
        synchronized (mLock)
        {
            // Run the UI operation
            MainActivity.instance.runOnUiThread(runnable);

            // Wait for the operation to be completed
            try
            {
                // On the UI thread, runOnUiThread has already run the runnable synchronously, and
                // waiting there would block the thread that has to do the work, so the wait is
                // skipped.
                if (Thread.currentThread() != Looper.getMainLooper().getThread())
                {
                    Log("DisplayAndroidDelegate.wait()...");
                    // The wait is bounded: after 150 ms the caller continues even if the UI
                    // operation has not finished, and an interrupt is swallowed by the empty
                    // catch.
                    mLock.wait(WAIT_DURATION_MS);
                    Log("...DisplayAndroidDelegate.wait()");
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public void SetStdOrientation(int stdOrientation) 
    {
        // Maps an engine orientation to an Android request, using the device's natural
        // orientation. Example: on a portrait-natural device, kOrientationRotatedRight gives
        // SCREEN_ORIENTATION_LANDSCAPE, or REVERSE_LANDSCAPE on the listed inverted models. Any
        // value outside the four known orientations, kOrientationUnknown included, gives
        // UNSPECIFIED.
        int androidOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;

        // Ensure portrait or landscape
        if (stdOrientation == kOrientationNormal)
        {
            androidOrientation = mPortraitByDefault 
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT 
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            Log("Request kOrientationNormal");
        }
        else if (stdOrientation == kOrientationUpsideDown)
        {
            androidOrientation = mPortraitByDefault 
                ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            Log("Request kOrientationUpsideDown");
        }
        else if (stdOrientation == kOrientationRotatedRight)
        {
            if (isLandscapeConventionInverted())
            {
                androidOrientation = mPortraitByDefault 
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE 
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            else
            {
                androidOrientation = mPortraitByDefault 
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            Log("Request kOrientationRotatedRight");
        }
        else if (stdOrientation == kOrientationRotatedLeft)
        {
            if (isLandscapeConventionInverted())
            {
                androidOrientation = mPortraitByDefault 
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            else
            {
                androidOrientation = mPortraitByDefault 
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE 
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            Log("Request kOrientationRotatedLeft");
        }
        else
        {
            androidOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            Log("Request invalid orientation");
        }

        // Set new orientation if necessary
        MainActivity.instance.setRequestedOrientation(androidOrientation);
    }

    public Object GetGLView()
    {
        // Returned as Object so callers get the view without a compile-time dependency on
        // MainView.
        return MainActivity.instance.mGLView;
    }

    public int GetCurrentWidth() 
    {
        // Reports the frame layout's current size, which is 0 until the layout exists.
        return MainActivity.instance.getDisplayWidth();
    }

    public int GetCurrentHeight() 
    {
        return MainActivity.instance.getDisplayHeight();
    }

    public float GetDpiX()
    {
        // Fixed at construction from the display metrics; later density changes are not reflected.
        return mDpiX;
    }

    public float GetDpiY()
    {
        return mDpiY;
    }

    public int GetStdOrientation()
    {
        // Reads the live display rotation on each call; for example, ROTATION_90 maps to
        // kOrientationRotatedRight.
        switch (mDisplay.getRotation())
        {
            case Surface.ROTATION_0:   return kOrientationNormal;
            case Surface.ROTATION_90:  return kOrientationRotatedRight;
            case Surface.ROTATION_180: return kOrientationUpsideDown;
            case Surface.ROTATION_270: return kOrientationRotatedLeft;
            default: return kOrientationUnknown;
        }
    }

    public int GetDisplayOrientationLock()
    {
        final String kAccelerometerRotationSetting = Settings.System.ACCELEROMETER_ROTATION;
        final ContentResolver contentResolver = MainActivity.instance.getContentResolver();

        int lockState;
        try
        {
            // ACCELEROMETER_ROTATION is 1 when auto-rotate is on and 0 when it is off; a missing
            // setting throws, which is reported as unknown.
            lockState = Settings.System.getInt(contentResolver, kAccelerometerRotationSetting);
        }
        catch (Exception e)
        {
            return kDisplayOrientationLockUnknown;
        }

        switch (lockState)
        {
            // Auto-rotate off means the user has locked the display orientation.
            case 0: return kDisplayOrientationLocked;
            case 1: return kDisplayOrientationUnlocked;
            default: return kDisplayOrientationLockUnknown;
        }
    }

    public void AttachView(final View view, int layer)
    {
        Log("DisplayAndroidDelegate.AttachView()");
        if (view != null)
        {
            Runnable uiThreadRunnable = new Runnable() 
            {
                public void run()
                {
                    Log("DisplayAndroidDelegate.AttachView().run()");
                    // Passing getChildCount() as the index appends the view, placing it above
                    // every existing child, including the GL view.
                    MainActivity.instance.mRelativeLayout.addView(view, MainActivity.instance.mRelativeLayout.getChildCount());
                    notifyUiThreadOperationCompleted();
                }
            };

            // A null view posts nothing and does not wait.
            runOnUiThreadAndWait(uiThreadRunnable);
        }
    }
        
    public void DetachView(final View view)
    {
        Log("DisplayAndroidDelegate.DetachView()");
        if (view != null)
        {
            Runnable uiThreadRunnable = new Runnable() 
            {
                public void run()
                {
                    Log("DisplayAndroidDelegate.DetachView().run()");
                    // The runnable signals completion even if the view was not a child of the
                    // layout.
                    MainActivity.instance.mRelativeLayout.removeView(view);
                    notifyUiThreadOperationCompleted();
                }
            };

            runOnUiThreadAndWait(uiThreadRunnable);
        }
    }

    public void BringToFront(final View view)
    {
        Log("DisplayAndroidDelegate.BringToFront()");
        if (view != null)
        {
            Runnable uiThreadRunnable = new Runnable() 
            {
                public void run()
                {
                    Log("DisplayAndroidDelegate.BringToFront().run()");
                    // bringChildToFront moves the view to the end of the child list, so it draws
                    // above its siblings.
                    MainActivity.instance.mRelativeLayout.bringChildToFront(view);
                    notifyUiThreadOperationCompleted();
                }
            };
            runOnUiThreadAndWait(uiThreadRunnable);
        }
    }

    /**
     * True when the natural orientation is portrait; it decides which pair of Android constants
     * each engine orientation maps to.
     */
    private final boolean mPortraitByDefault;
    private final float mDpiX;
    private final float mDpiY;
    /**
     * The monitor shared by the waiting engine thread and the notifying UI runnables.
     */
    private Object mLock = new Object();

    // Amazon Kindle Fire models whose landscape directions are swapped
    private boolean isLandscapeConventionInverted()
    {
        boolean isKindleBrand = Build.MANUFACTURER.equalsIgnoreCase("Amazon");
        boolean isKindleFire =
            Build.MODEL.equalsIgnoreCase("KFAPWA") ||
            Build.MODEL.equalsIgnoreCase("KFAPWI") ||
            Build.MODEL.equalsIgnoreCase("KFTHWA") ||
            Build.MODEL.equalsIgnoreCase("KFTHWI") ||
            Build.MODEL.equalsIgnoreCase("KFSOWI") ||
            Build.MODEL.equalsIgnoreCase("KFJWA") ||
            Build.MODEL.equalsIgnoreCase("KFJWI");
        return isKindleBrand && isKindleFire;
    }

    private void Log(String s)
    {
    }

    /**
     * Captured once at construction; GetStdOrientation queries its rotation afresh on every call.
     */
    private Display mDisplay;

    private static final boolean
    DEBUG_LOG_ENABLED
    = false;

    private static final long
    WAIT_DURATION_MS
    = 150;

    private static final boolean
    WAIT_FOR_UI_THREAD_COMPLETION
    = true;

    /**
     * Assigned only by the static initializer from native getters, so the Java and native sides
     * share the same values.
     */
    private static final int
    kDisplayOrientationLockUnknown,
    kDisplayOrientationLocked,
    kDisplayOrientationUnlocked,
    kOrientationNormal,
    kOrientationUpsideDown,
    kOrientationRotatedLeft,
    kOrientationRotatedRight,
    kOrientationUnknown;

	public static native int NativeGetOrientationNormal();
	public static native int NativeGetOrientationUpsideDown();
	public static native int NativeGetOrientationRotatedLeft();
	public static native int NativeGetOrientationRotatedRight();
	public static native int NativeGetOrientationUnknown();
	public static native int NativeGetDisplayOrientationLockUnknown();
	public static native int NativeGetDisplayOrientationLocked();
	public static native int NativeGetDisplayOrientationUnlocked();

    DisplayAndroidDelegate()
    {
        // MainActivity.instance must already be set; otherwise these calls throw a
        // NullPointerException.
        MainActivity mainActivity = MainActivity.instance;
        WindowManager windowManager = mainActivity.getWindowManager();
        mDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);
        mDpiX = metrics.xdpi;
        mDpiY = metrics.ydpi;
        // getNaturalOrientation compares the current rotation with the pixel aspect ratio, so the
        // result does not depend on how the device is held.
        mPortraitByDefault = mainActivity.getNaturalOrientation() == Configuration.ORIENTATION_PORTRAIT;
        Log("mPortraitByDefault = " + mPortraitByDefault);
    }

    static 
    {
        // These native methods run during class initialization, so the library that provides them
        // must be loaded before this class is first used.
        kOrientationNormal = NativeGetOrientationNormal();
        kOrientationUpsideDown  = NativeGetOrientationUpsideDown();
        kOrientationRotatedLeft = NativeGetOrientationRotatedLeft();
        kOrientationRotatedRight = NativeGetOrientationRotatedRight();
        kOrientationUnknown = NativeGetOrientationUnknown();
        kDisplayOrientationLockUnknown = NativeGetDisplayOrientationLockUnknown();
        kDisplayOrientationLocked = NativeGetDisplayOrientationLocked();
        kDisplayOrientationUnlocked = NativeGetDisplayOrientationUnlocked();
    }
};
