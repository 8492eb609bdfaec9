/*
 * Forwards touch input to native code as normalized points. x and y are divided by the view's
 * width and height, so the edges map to 0 and 1, and event times in milliseconds are multiplied by
 * 1000 to give microseconds. Press, release and cancel send every pointer, pointer press and
 * release send only the changed pointer, and moves send the batched samples before the current
 * one. Hover, scroll, button and outside events are not consumed.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class TouchSurfaceView extends SurfaceView
{
    public TouchSurfaceView(Context activity) {
        super(activity);
    }
    
    public final boolean onTouchEvent(MotionEvent event) {
        // While the lifecycle is bypassed, events are consumed without reaching native code.
        if (FTTMainActivity.bypassLifecycle)
        {
            return true;
        }
        int action = event.getAction();
        int actionType = action & MotionEvent.ACTION_MASK;
        switch (actionType) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                final int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++)
                {
                    FTTJNI.AddTouch(event.getX(i) / getWidth(), event.getY(i) / getHeight(), actionType, event.getPointerId(i), event.getEventTime() * 1000);
                }

                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:

                // The index of the changed pointer sits in the upper bits of the action. For
                // example, an action of 0x105 is a pointer press at index 1.
                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                FTTJNI.AddTouch(event.getX(index) / getWidth(), event.getY(index) / getHeight(), actionType, event.getPointerId(index), event.getEventTime() * 1000);

                return true;
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_SCROLL:
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_BUTTON_RELEASE:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return false;
            case MotionEvent.ACTION_MOVE:
                int historySize = event.getHistorySize();
                // Batched samples go first, oldest to newest, so native code receives them in time
                // order before the current position.
                for (int i = 0; i < historySize; i++)
                {
                    for (int j = 0; j < event.getPointerCount(); j++)
                    {
                        FTTJNI.AddTouch(event.getHistoricalX(j, i) / getWidth(), event.getHistoricalY(j, i) / getHeight(), actionType, event.getPointerId(j), event.getHistoricalEventTime(i) * 1000);
                    }
                }
                for (int i = 0; i < event.getPointerCount(); i++)
                {
                    FTTJNI.AddTouch(event.getX(i) / getWidth(), event.getY(i) / getHeight(), actionType, event.getPointerId(i), event.getEventTime() * 1000);
                }
                return true;
        }
    }

}
