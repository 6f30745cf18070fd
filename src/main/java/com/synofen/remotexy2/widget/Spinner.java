/*
 * Draws a filled six-point outline with up to four concentric arcs to its right for a Button2
 * element, animating while the element's input is positive; touches are never handled. While
 * active the outline blinks to white, the arcs drift outward, and each draw posts a refresh 50 ms
 * later, so animation runs only while draws keep seeing an active input.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.os.Handler;
import com.synofen.remotexy2.element.Button2;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;

public class Spinner extends ElementPainter {
    /**
     * Created without a Looper argument, so redrawTask runs on the thread that built the painter.
     */
    Handler handler = new Handler();
    Runnable redrawTask = new Runnable() {
        public void run() {
            // draw can post this task up to four times per pass; removing pending copies first
            // makes each batch cause one refresh.
            handler.removeCallbacks(redrawTask);
            refresh();
        }
    };

    public Spinner(Element element, DeviceView metrics) {
        super(element, metrics);
    }

    @Override
    public void draw(Canvas canvas) {
        Button2 soundElement = (Button2) element;
        // oneShot elements draw nothing.
        if (soundElement.oneShot) {
            return;
        }
        CanvasPainter painter = new CanvasPainter(canvas);
        RectD r = getBounds();
        int value = soundElement.input.asInt();
        boolean active = value > 0;
        ArgbColor colorF = ArgbColor.fromIndex(soundElement.colorIndex);
        // Bit 512 of the clock flips every 512 ms, so an active element blinks between its colour
        // and white.
        if (active && (System.currentTimeMillis() & 512) != 0) {
            colorF = ArgbColor.fromRgb(0xffffff);
        }
        painter.setColor(colorF);
        painter.beginPath();
        painter.lineTo(r.lerpX(0.3), r.lerpY(0.3));
        painter.lineTo(r.lerpX(0.5), r.lerpY(0.1));
        painter.lineTo(r.lerpX(0.5), r.lerpY(0.9));
        painter.lineTo(r.lerpX(0.3), r.lerpY(0.7));
        painter.lineTo(r.lerpX(0), r.lerpY(0.7));
        painter.lineTo(r.lerpX(0), r.lerpY(0.3));
        painter.fillPath();
        painter.setStrokeWidth(r.width() * 0.05);
        for (int i = 0; i < 4; i++) {
            double offset = i * 0.13;
            if (active) {
                long t = System.currentTimeMillis();
                // Each arc moves outward by up to 0.13, one ring spacing, over 600 ms, so the
                // rings appear to flow in a loop.
                offset += ((double) (t % 600)) / 600 * 0.13;
                handler.postDelayed(redrawTask, 50);
            } else {
                // Fixed offsets 0.2, 0.33, 0.46 and 0.59, so only the first three arcs pass the
                // check below.
                offset += 0.2;
            }
            // Rings are shown only between 0.07 and 0.5 of the width, hiding them as they start
            // and as they reach the bounds.
            if (offset < 0.5 && offset > 0.07) {
                double radius = offset * r.width();
                RectD rw = RectD.ofCenter(r.lerpX(0.5), r.lerpY(0.5), radius, radius);
                // arc of about 126 degrees centred on the right side
                painter.drawArc(rw, -1.0995574287564276, 2.199114857512855);
            }
        }
    }

    @Override
    public boolean onTouch(float x, float y, int action, int actionId) {
        return false;
    }
}
