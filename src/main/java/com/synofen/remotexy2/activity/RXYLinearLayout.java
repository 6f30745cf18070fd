/*
 * Gives a linear layout a solid background colour and a touch listener that switches it to a
 * second colour while a pointer is down, then back when a pointer lifts or the gesture is
 * cancelled.
 */
package com.synofen.remotexy2.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class RXYLinearLayout extends LinearLayout {

    public RXYLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call installs a new listener in place of any earlier one, and that listener keeps both
     * colours.
     */
    public void setBackgroundAndTouchColors(final int backgroundColor, final int touchColor) {
        setBackgroundColor(backgroundColor);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int touchColorValue = backgroundColor;
                boolean process = false;
                // Moves and any other actions leave process false, so the colour stays as it is.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchColorValue = backgroundColor;
                        process = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        touchColorValue = touchColor;
                        process = true;
                        break;
                }
                if (process) {
                     v.setBackgroundColor(touchColorValue);
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }
}
