package com.ea.blast;

import android.view.MotionEvent;

/**
 * Hands touch and generic motion (hover, scroll, joystick) pointer data to the engine.
 */
public class MotionEventAndroid
{
    public void onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        // A down or up event concerns the pointer at the action index; move and cancel concern
        // every pointer.
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL || i == event.getActionIndex())
            {
                NativeOnTouch(action, event.getPointerId(i), event.getX(i), event.getY(i));
            }
        }
    }

    public void onGenericMotionEvent(MotionEvent event)
    {
        NativeOnGenericMotion(event.getActionMasked(), event.getX(), event.getY());
    }

    private native void NativeOnTouch(int action, int pointerId, float x, float y);
    private native void NativeOnGenericMotion(int action, float x, float y);
}
