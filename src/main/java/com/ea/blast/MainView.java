package com.ea.blast;

import android.opengl.GLSurfaceView;

/**
 * The engine's GL view. Its GL thread renders through AndroidRenderer.
 */
public class MainView extends GLSurfaceView
{
    public MainView(MainActivity activity)
    {
        super(activity);
        setRenderer(new AndroidRenderer(activity));
    }

    public void onDestroy()
    {
        // Nothing to release: the GL thread ends when the view leaves its window.
    }
}
