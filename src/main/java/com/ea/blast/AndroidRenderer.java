/*
 * Forwards GLSurfaceView renderer callbacks, which arrive on the GL rendering thread, to native
 * code: surface creation, surface size changes and the drawing of each frame. The first time a
 * surface is created, it installs an uncaught-exception handler on that thread, and that handler
 * ends the whole process.
 */
package com.ea.blast;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class
AndroidRenderer
implements GLSurfaceView.Renderer
{

    private MainActivity mActivity;
    /**
     * Guards the handler so it is installed only once, even though onSurfaceCreated runs again
     * whenever the surface is recreated; the handler sets it back to false.
     */
    private boolean mExceptionSet = false;

    public AndroidRenderer(MainActivity activity)
    {
        mActivity = activity;
    }

    @Override
    public void
    onDrawFrame(GL10 gl)
    {
        // Called once per frame on the GL thread; all drawing happens in native code.
        NativeOnDrawFrame();
    }

    @Override
    public void
    onSurfaceChanged(GL10 gl, int width, int height)
    {
        Log("onSurfaceChanged(gl, " + width + ", " + height + ")");
        NativeOnSurfaceChanged(width, height);
    }

    @Override
    public void
    onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Log("onSurfaceCreated(gl, config)");

        // Setup Exception Handler to thread, called only once.
        if (!mExceptionSet)
        {
            // Set this thread's uncaught exception handler
            Thread.currentThread().setUncaughtExceptionHandler(
                    new GLExceptionHandler());
            mExceptionSet = true;
        }
        NativeOnSurfaceCreated();
    }

    private static final String DEBUG_LOG_TAG = "EAMCore/AndroidRenderer";

    private static final boolean DEBUG_LOG_ENABLED = false;

    private void Log(String s)
    {
        // DEBUG_LOG_ENABLED is a compile-time false, so Log does nothing.
        if (DEBUG_LOG_ENABLED)
        {
            Log.d(DEBUG_LOG_TAG, s);
        }
    }

    public class GLExceptionHandler
    implements  Thread.UncaughtExceptionHandler
    {
        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            // Any uncaught throwable on the GL thread ends the process with status 0 rather than
            // letting it crash.
            mExceptionSet = false;
            System.exit(0);
        }
 
    }

    public native void NativeOnSurfaceCreated();

    public native void NativeOnDrawFrame();

    public native void NativeOnSurfaceChanged(int width, int height);

};
