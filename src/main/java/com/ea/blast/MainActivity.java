/*
 * Hosts the native engine in an Android activity. On the first creation in a process it sets
 * window preferences, starts the helper libraries by reflection, notifies native code, builds a
 * FrameLayout holding a RelativeLayout holding the GL view, and registers an SD-card unmount
 * receiver. A second creation in the same process instead tells native code to exit and kills the
 * process, so the engine is set up only once per process. Lifecycle, focus, memory, key, touch,
 * back and orientation events are forwarded to native code or to input helpers, while static
 * fields expose the instance and its run state to other classes. onDestroy shuts down in roughly
 * the reverse order of setup and exits the process with the code supplied by native code.
 */
package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
    /**
     * Set only on the first onCreate; DisplayAndroidDelegate reaches the layouts, the window
     * manager and the GL view through it.
     */
    public static MainActivity instance;
    public MainView mGLView;
    public RelativeLayout mRelativeLayout;
    /**
     * Static and volatile, so a layout assigned on the UI thread is visible to other threads that
     * read the display size through getDisplayWidth and getDisplayHeight.
     */
    public static volatile FrameLayout mFrameLayout;
    private PhysicalKeyboardAndroid mPhysicalKeyboard;
    private MotionEventAndroid mMotionEvent;
    /**
     * Starts as undefined, so the first configuration change that carries a real orientation
     * always notifies native code.
     */
    private int mConfigurationOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Each NDEF message from a discovery intent is appended here in order, across resumes.
     */
    public static List<Object> mPendingNFCList;

    private static final String DEBUG_LOG_TAG = "EAMCore/MainActivity";
    private static final boolean DEBUG_LOG_ENABLED = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log("onCreate...");

        // activityExists is static, so it survives activity recreation within the same process and
        // is reset only when the process restarts.
        if (activityExists)
        {
            NativeOsExit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            // Must run before setContentView, because Android only accepts requestWindowFeature
            // before any content is added.
            SetCommonPreferences();

            instance = this;

            // Make sure getRequestedOrientation() returns a valid orientation
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            {
                // Pins the orientation to the natural one when none is declared, so later
                // getRequestedOrientation calls never return UNSPECIFIED.
                setRequestedOrientation(getNaturalOrientation());
            }

            /** Init the EAThread Library */
            initEAThread();

            /** Init the EAIO Library */
            initEAIO();

            /** Init the EAMIO Library */
            initEAMIO();

            /** Handle Application lifecycle notifications. */
            NativeOnCreate();

            // Created after the helper libraries and NativeOnCreate. The GL view is the first
            // child of the RelativeLayout, so views attached later by DisplayAndroidDelegate draw
            // above it.
            mGLView = new MainView(this);
            mGLView.setFocusable(true);
            mGLView.setFocusableInTouchMode(true);

            mRelativeLayout = new RelativeLayout(this);
            mRelativeLayout.addView(mGLView);

            // The outermost layout; its width and height are what getDisplayWidth and
            // getDisplayHeight report.
            mFrameLayout = new FrameLayout(this);
            mFrameLayout.addView(mRelativeLayout);

            setContentView(mFrameLayout);

            // Broadcast handler for mount and unmount of sdcard
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount intents carry a file URI, so without the "file" scheme and a wildcard
            // authority this filter would match none of them.
            intentFilter.addDataScheme("file");
            intentFilter.addDataAuthority("*", null);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            registerReceiver(mBroadcastReceiver, intentFilter);

            mPhysicalKeyboard = new PhysicalKeyboardAndroid();
            mMotionEvent = new MotionEventAndroid();

            // Set only after setup completes; from then on, any further onCreate in this process
            // takes the exit branch.
            activityExists = true;
        }
        Log("...onCreate");
    }

    private enum LifeCycleState
    {
        Running, Suspended, Stopped
    };
    protected static boolean activityExists;
    protected static LifeCycleState activityState;

    /**
     * Read by other classes to learn whether the activity is paused or stopped.
     */
    public boolean IsActivitySuspended() { return activityState == LifeCycleState.Suspended; }
    public boolean IsActivityStopped() { return activityState == LifeCycleState.Stopped; }

    /**
     * The class probe loads the shared C++ runtime only when the marker class is present;
     * otherwise Class.forName throws, the catch logs it, and loading continues without that
     * library.
     */
    static 
    { 
        try 
        {
            Class.forName("com.ea.blast.LibGnuStlSharedEnabled");
            Log.d(DEBUG_LOG_TAG, "Loading the GNU stdc++ library.");
            System.loadLibrary("gnustl_shared"); 
        }  
        catch(Exception e) 
        {  
            Log.d(DEBUG_LOG_TAG, "The GNU stdc++ library is not enabled in the build.");
        }  

        // Reset for each new process, which means the first activity in a process takes the full
        // setup path in onCreate.
        activityExists = false;
        activityState = LifeCycleState.Running;
        mPendingNFCList = new ArrayList<Object>();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Stores the new intent so that ProcessNearFieldCommunicationIntent, which reads
        // getIntent() in the following onResume, sees it.
        setIntent(intent);
    }

    /**
     * Acts only on API level 14 or higher and only on NDEF_DISCOVERED intents; each message is
     * queued in mPendingNFCList. The intent is cleared only when it carried messages, so the same
     * messages are not queued again on a later resume.
     */
    protected void ProcessNearFieldCommunicationIntent()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            if (getIntent() != null)
            {
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()))
                {
                    Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                    if (rawMsgs != null)
                    {
                        final int numOfMsg = rawMsgs.length;
                        NdefMessage[] msgs = new NdefMessage[numOfMsg];
                        for (int i = 0; i < numOfMsg; i++) 
                        {
                            // The NDEF messages extra holds NdefMessage objects, so each
                            // Parcelable is cast directly.
                            msgs[i] = (NdefMessage)rawMsgs[i];
                            mPendingNFCList.add(msgs[i]);
                        }

                        // Prevent android reusing this intent when launched from start menu
                        setIntent(null); 
                    }
                }
            }
        }
    }

    @Override
    protected void
    onResume()
    {
        Log("onResume...");
		System.out.println("........... PVZ mainactivity onResume() ........ ");
        super.onResume();
        // NFC messages are queued before native code is told the app has resumed.
        ProcessNearFieldCommunicationIntent();

        /** Handle Application lifecycle notifications. */
        activityState = LifeCycleState.Running;
        // The state is updated before this call, so IsActivitySuspended already returns false
        // while native code handles the resume.
        NativeOnResume(hasWindowFocus());

        /** Wake the entire graphics thread. */
        mGLView.onResume();

        Log("...onResume");
    }

    @Override
    protected void
    onPause()
    {
        Log("onPause...");
		System.out.println("........... PVZ mainactivity onPause() ........ ");
        /** Handle Application lifecycle notifications. */
        activityState = LifeCycleState.Suspended;
        // Hides the soft keyboard before native code and the GL thread pause.
        ForceHideVirtualKeyboard();
        NativeOnPause();

        /** Pause the entire graphics thread. */
        mGLView.onPause();

        // Android requires onPause to call super; here it runs last, after native code and the GL
        // thread have been paused.
        super.onPause();
        Log("...onPause");
    }

    @Override
    public void onStop()
    {
        Log("onStop...");
        // Marked stopped before the superclass runs and before native code is notified.
        activityState = LifeCycleState.Stopped;
        super.onStop();

        /** Handle Application lifecycle notifications. */
        NativeOnStop();
        Log("...onStop");
    }

    @Override
    protected void
    onDestroy()
    {
        Log("onDestroy...");
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        // Native exit comes first, then the helper libraries shut down in the reverse order of
        // their startup (EAMIO, then EAIO), with EAThread last, after the GL view.
        NativeOsExit();
        shutdownEAMIO();
        shutdownEAIO();
        mGLView.onDestroy();
        shutdownEAThread();
        super.onDestroy();
        Log("...onDestroy");
        // Ends the process with the native exit code, so no state from this activity carries into
        // the next launch.
        System.exit(NativeGetExitCode());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        Log("onWindowFocusChanged");
        NativeOnWindowFocusChanged(hasFocus);
    }

    @Override
    public void onLowMemory()
    {
        Log("onLowMemory");
        NativeOnLowMemory();
    }

    // Force the virtual keyboard to not show up.
    private void ForceHideVirtualKeyboard()
    {
        // The IME is hidden only when a view has focus, but the window's soft-input mode is set to
        // always hidden in every case.
        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // indicate whether the app is installed on the external storage or
    // internal one by using the app info flags
    public boolean IsAppInstalledOnSdCard()
    {
        boolean installedOnSdCard = false;
        PackageManager packageManager = getPackageManager();
        try
        {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            // Tests the external-storage bit of the app flags; if the package lookup fails, the
            // result stays false.
            if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
            {
                installedOnSdCard = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return installedOnSdCard;
    }

    // Receive broadcast intent for mount and unmounting of sdcard
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Mount events are ignored; only an unmount while the app itself is on the SD card
            // ends the process, with status 1.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED))
            {
                if (IsAppInstalledOnSdCard())
                {
                    // If we are on the sdcard when it is unmounted, then exit.
                    System.exit(1);
                }
            }
        }
    };

    @Override
    public boolean
    onKeyDown(int keyCode, KeyEvent event)
    {
        super.onKeyDown(keyCode, event);
        // The superclass's result is discarded; the keyboard helper's return value decides whether
        // the key is consumed.
        return mPhysicalKeyboard.OnKeyDown(keyCode, event);
    }

    @Override
    public boolean
    onKeyUp(int keyCode, KeyEvent event)
    {
        super.onKeyUp(keyCode, event);
        return mPhysicalKeyboard.OnKeyUp(keyCode, event);
    }

    @Override
    public void
    onBackPressed()
    {
        // super is not called, so the default finish-on-back is replaced entirely by native
        // handling.
        NativeOnBackPressed();
    }

    @Override
    public boolean
    onTouchEvent(MotionEvent event)
    {
        mMotionEvent.onTouchEvent(event);
        // Every touch is reported as consumed.
        return true;
    }

    public boolean
    onGenericMotionEvent(MotionEvent event)
    {
        mMotionEvent.onGenericMotionEvent(event);
        // Generic motion events go to the helper first, and the superclass still decides the
        // return value.
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void
    onSaveInstanceState(Bundle outState)
    {
        // super is not called, so the bundle receives no view-hierarchy state.
        Log("onSaveInstanceState");
    }

    @Override
    public void
    onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log("onConfigurationChanged");

        // Update the keyboard state
        mPhysicalKeyboard.onConfigurationChanged(newConfig);

        // Is the orientation changed?
        if (mConfigurationOrientation != newConfig.orientation)
        {
            mConfigurationOrientation = newConfig.orientation;
            NativeOnOrientationChanged();
        }
    }

    private void
    Log(String s)
    {
        if (DEBUG_LOG_ENABLED)
        {
            Log.d(DEBUG_LOG_TAG, s);
        }
    }

    public int
    getDisplayWidth()
    {
        // Stays 0 until the frame layout has been created.
        int width = 0;
        if (mFrameLayout != null)
        {
            width = mFrameLayout.getWidth();
        }
        Log("Current display width = " + width);
        return width;
    }

    public int
    getDisplayHeight()
    {
        // For models whose name contains the matched string, height comes from the full display
        // metrics instead of the layout; on other devices it is the frame layout height, or 0
        // before the layout exists.
        int height = 0;
        // SM-N915 reads its height from the display metrics
        if (Build.MODEL.toUpperCase().contains("SM-N915"))
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            height = metrics.heightPixels;
        }
        else if (mFrameLayout != null)
        {
            height = mFrameLayout.getHeight();
        }
        Log("Current display height= " + height);
        return height;
    }

    public int
    getNaturalOrientation()
    {
        // Combines the current rotation with the pixel aspect ratio. Example: a device held
        // sideways at ROTATION_90 with width greater than height makes
        // pixelOrientationFromWidthAndHeight false and displayIsLandscape true, so the result is
        // portrait. At ROTATION_0 with width greater than height, the result is landscape. A
        // square display counts as portrait because of the >= test.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayOrientation = display.getRotation();
        boolean displayIsLandscape = (displayOrientation == Surface.ROTATION_90) || (displayOrientation == Surface.ROTATION_270);
        boolean pixelOrientationFromWidthAndHeight = (displayMetrics.heightPixels >= displayMetrics.widthPixels);

        if ((pixelOrientationFromWidthAndHeight && !displayIsLandscape) || (!pixelOrientationFromWidthAndHeight && displayIsLandscape))
        {
            // Natural orientation is portrait
            Log("The device natural orientation is portrait.");
            return Configuration.ORIENTATION_PORTRAIT;
        }
        else
        {
            // Natural orientation is landscape
            Log("The device natural orientation is landscape.");
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    private void SetCommonPreferences()
    {
        // No title bar and full screen; the volume keys control the music stream, and the soft
        // keyboard stays hidden.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static MainActivity
    GetInstance()
    {
        return instance;
    }

    //
    // The EAThread library wrappers.
    //
    private void initEAThread()
    {
        try 
        {
            // Calls the static no-argument Init by reflection; if the class or method is missing,
            // the error is only logged and startup continues.
            Class.forName("com.ea.EAThread.EAThread")
                .getMethod("Init")
                .invoke(null);
        } 
        catch(Exception e) 
        {  
            Log("Unable to initialize EAThread using reflexion.");
            e.printStackTrace();
        } 
    }

    private void shutdownEAThread()
    {
    }

    //
    // The EAIO library wrappers.
    //
    private void initEAIO()
    {
        try 
        {
            // Passes this activity to the static Startup(Activity) method; failures are logged and
            // do not stop onCreate.
            Class.forName("com.ea.EAIO.EAIO")
                .getMethod("Startup", Activity.class)
                .invoke(null, MainActivity.this);
        } 
        catch(Exception e) 
        {  
            Log("Unable to initialize EAIO using reflexion.");
            e.printStackTrace();
        } 
    }

    private void shutdownEAIO()
    {
        try 
        {
            // Called from onDestroy; if the class is absent, the error is only logged and shutdown
            // continues.
            Class.forName("com.ea.EAIO.EAIO")
                .getMethod("Shutdown")
                .invoke(null);
        }  
        catch(Exception e) 
        {  
            Log("Exception: Unable to shutdown EAIO using reflexion.");
            e.printStackTrace();
        }  
    }

    //
    // The EAMIO library wrappers.
    //
    private void initEAMIO()
    {
        try 
        {
            // Same reflective pattern as initEAIO, applied to the storage directory class.
            Class.forName("com.ea.EAMIO.StorageDirectory")
                .getMethod("Startup", Activity.class)
                .invoke(null, MainActivity.this);
        } 
        catch(Exception e) 
        {  
            Log("Exception: Unable to initialize EAMIO using reflexion.");
            e.printStackTrace();
        } 
    }

    private void shutdownEAMIO()
    {
        try 
        {
            // Called before shutdownEAIO in onDestroy.
            Class.forName("com.ea.EAMIO.StorageDirectory")
                .getMethod("Shutdown")
                .invoke(null);
        }  
        catch(Exception e)
        {  
            Log("Exception: Unable to shutdown EAMIO using reflexion.");
            e.printStackTrace();
        }  
    }

    /**
     * Implemented in native code; each is called from the matching lifecycle or input callback
     * above.
     */
    public native void NativeOnCreate();
    public native void NativeOnBackPressed();
    public native void NativeOnLowMemory();
    public native void NativeOnOrientationChanged();
    public native void NativeOnPause();
    public native void NativeOnResume(boolean hasWindowFocus);
    public native void NativeOnWindowFocusChanged(boolean hasWindowFocus);
    public native void NativeOnStop();
    public native void NativeOsExit();
    public native int  NativeGetExitCode();

};
