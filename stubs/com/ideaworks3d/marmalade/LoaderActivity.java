/*
 * Stand-in for com.ideaworks3d.marmalade.LoaderActivity, the Marmalade engine's host activity.
 * Plain: it holds the engine view's frame, which the engine (not here) fills.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity {
    public FrameLayout m_FrameLayout;
}
