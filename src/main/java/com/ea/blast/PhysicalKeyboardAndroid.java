package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Hands hardware key presses and the hardware keyboard's presence to the engine.
 */
public class PhysicalKeyboardAndroid
{
    // Returns whether the engine consumed the key.
    public boolean OnKeyDown(int keyCode, KeyEvent event)
    {
        return NativeOnKeyDown(keyCode, event.getUnicodeChar());
    }

    public boolean OnKeyUp(int keyCode, KeyEvent event)
    {
        return NativeOnKeyUp(keyCode, event.getUnicodeChar());
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        NativeSetKeyboardPresent(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
    }

    private native boolean NativeOnKeyDown(int keyCode, int unicodeChar);
    private native boolean NativeOnKeyUp(int keyCode, int unicodeChar);
    private native void NativeSetKeyboardPresent(boolean present);
}
