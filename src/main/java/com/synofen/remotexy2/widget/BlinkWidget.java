/*
 * Draws a shape whose color follows a multi-state value and which can blink. Each draw first calls
 * refreshState. When the state has changed, refreshState resets the phase to shown and restarts
 * the blinkTask chain on the handler. Each run of that task flips visible, asks for a redraw and
 * reposts itself while blinkDelay is positive. draw then picks the color from the state and the
 * phase, and touches are ignored.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.os.Handler;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.ButtonGroup;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;

public class BlinkWidget extends ElementPainter {

    /**
     * Blink phase, true while the shape is shown; every state change sets it back to true so a new
     * state starts visible.
     */
    private boolean visible = true;
    private int lastState = 0;
    private int blinkDelay = 0;
    Handler handler = new Handler();

    Runnable blinkTask = new Runnable() {
        public void run() {
            visible = !visible;
            refresh();

            // Reposting only while blinkDelay is positive keeps the chain going for the current
            // state; a state with no blinking lets it lapse.
            if (blinkDelay > 0) {
                handler.postDelayed(blinkTask, blinkDelay);
            }
        }
    };

    private void refreshState() {
        ButtonGroup w = (ButtonGroup)element;
        int newState = w.keys.asInt();

        if (newState != lastState) {
            lastState = newState;
            // States 1..stateCount index pinsB. The half-period in ms is pinsB * 250 / 2 in integer
            // math, so 3 gives 375 ms shown and 375 ms hidden. Any other state, or a pinsB of 0,
            // means no blinking.
            blinkDelay = (lastState <= w.stateCount && lastState > 0) ? (w.pinsB[lastState - 1] * 250) / 2 : 0;
            visible = true;
            // Drops the pending run of the old state's chain before starting a new one, so the old
            // timer does not keep toggling visible alongside the new one.
            handler.removeCallbacks(blinkTask);
            if (blinkDelay > 0) handler.postDelayed(blinkTask,blinkDelay);
        }
    }

    public BlinkWidget(Element element, DeviceView device) {
        super(element, device);
    }

    @Override
    public void draw(Canvas canvas) {
        refreshState();
        ButtonGroup w = (ButtonGroup) element;
        CanvasPainter painter = new CanvasPainter(canvas);
        int keyValue = w.keys.asInt();
        int color;
        // When the state is 0 or in the hidden phase, offMode 1 draws nothing. Otherwise
        // secondColorIndex is drawn.
        if (keyValue == 0 || !visible) {
            if (w.highBit == 1) {
                return;
            }
            else {
                color = w.secondColorIndex;
            }
        }
        else {
            // State k in 1..stateCount takes its color from pinsA[k - 1], so state 2 uses
            // pinsA[1]; states above stateCount fall back to secondColorIndex.
            if (keyValue <= w.stateCount) {
                color = w.pinsA[keyValue - 1];
            }
            else {
                color = w.secondColorIndex;
            }
        }

        ArgbColor drawColor = ArgbColor.fromIndex(color);
        drawShape(painter,w.mode,w.align,drawColor);

    }

    @Override
    public boolean onTouch(float x, float y, int action, int pointerId) {
        return false;
    }
}
