/*
 * Draws an angle meter as a ring, a dot whose offset and fill show two angles, and a pointer on
 * the rim turned by the third, and requests a reset when tapped. The hasX flag disables both
 * drawing and input handling. handleTouch follows a single pointer through touchId and touching.
 * touching switches draw to a blended colour, and a release inside the widget calls requestReset.
 * onTouch always declines, so input arrives only through handleTouch.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import com.synofen.remotexy2.element.AngleMeter;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.TouchEvent;

public class PointerWidget extends ElementPainter {
    /**
     * True while the tracked pointer is over the widget; draw blends the colour by 0.4 in that
     * state.
     */
    private boolean touching = false;
    private int touchId = 0;

    public PointerWidget(Element element, DeviceView metrics) {
        super(element, metrics);
    }

    @Override
    public void draw(Canvas canvas) {
        AngleMeter i = (AngleMeter)element;
        if (i.hasX) {
            return;
        }
        CanvasPainter pt = new CanvasPainter(canvas);
        RectD r = this.getBounds();
        ArgbColor c = ArgbColor.fromIndex(i.colorIndex);
        if (touching) {
            c = c.blend(0.4);
        }
        double x = 0;
        double y = 0;
        double z = 0;
        // All three components are needed; otherwise every angle stays 0, which centres the dot
        // and points the pointer straight up.
        if (i.xComp != null && i.yComp != null && i.zComp != null) {
            x = i.xComp.asDouble();
            y = i.yComp.asDouble();
            z = i.zComp.asDouble();
        }
        // The ring stroke is 5% of half the smaller side, and the oval is inset by that amount.
        double m1 = r.minHalfSize() * 0.05;
        pt.setColor(c);
        pt.setStrokeWidth(m1);
        pt.strokeOval(r.inflate(-m1, -m1));

        RectD r2 = r.scaled(0.3);
        double xx = 0;
        double yy = 0;
        int inside;
        // angles beyond +-pi/2 are folded back and flip the side flag
        if (y > -1.57079632675 && y < 1.57079632675) {
            xx = -y / 3.1415926535;
            inside = 1;
        } else {
            inside = 0;
            xx = (y < -1.57079632675) ? (y + 3.1415926535) : (y - 3.1415926535);
            xx /= 3.1415926535;
        }
        if (x > -1.57079632675 && x < 1.57079632675) {
            yy = -x / 3.1415926535;
        } else {
            inside = (inside == 0) ? 1 : 0;
            yy = (x < -1.57079632675) ? (x + 3.1415926535) : (x - 3.1415926535);
            yy /= 3.1415926535;
        }
        // With xx and yy in -0.5..0.5, the dot moves at most 35% of the bounds' width or height
        // from centre.
        r2 = r2.translate(xx * r.width() * 0.7, yy * r.height() * 0.7);
        // The dot is filled when inside is set and drawn as an outline otherwise.
        if (inside != 0) {
            pt.fillOval(r2);
        } else {
            pt.strokeOval(r2);
        }
        // The pointer is a four-point shape: rim tips at z ± 0.25 rad, a point at z, and a notch
        // at 75% of the radius. z = 0 points up, and positive z turns it toward the left.
        double x1 = r.centerX();
        double y1 = r.centerY();
        double m2 = r.minHalfSize() * 0.99;
        pt.beginPath();
        pt.lineTo(x1 - m2 * Math.sin(z + 0.25), y1 - m2 * Math.cos(z + 0.25));
        pt.lineTo(x1 - m2 * Math.sin(z), y1 - m2 * Math.cos(z) * 0.99);
        pt.lineTo(x1 - m2 * Math.sin(z - 0.25), y1 - m2 * Math.cos(z - 0.25));
        pt.lineTo(x1 - m2 * Math.sin(z) * 0.75, y1 - m2 * Math.cos(z) * 0.75);
        pt.fillPath();
    }

    @Override
    public boolean onTouch(float x, float y, int action, int pointerId) {
        return false;
    }

    @Override
    public boolean handleTouch(TouchEvent e) {
        AngleMeter i = (AngleMeter)element;
        if (i.hasX) {
            return false;
        }
        // A press counts only if it starts on the widget, and it becomes the tracked pointer.
        if (e.action == TouchEvent.TouchAction.TOUCH_DOWN) {
            if (hitTest(0, e.x, e.y)) {
                touchId = e.pointerId;
                touching = true;
                return true;
            }
        } else if (e.action == TouchEvent.TouchAction.TOUCH_MOVE) {
            // A move returns true only when the tracked pointer crosses the widget edge, which is
            // when the highlight changes.
            if (e.pointerId == touchId) {
                boolean limit = hitTest(0, e.x, e.y);
                if (limit != touching) {
                    touching = limit;
                    return true;
                }
            }
        } else if (e.action == TouchEvent.TouchAction.TOUCH_UP) {
            // Releasing the tracked pointer always ends tracking; the reset is requested only if
            // the release lands on the widget.
            if (e.pointerId == touchId) {
                touchId = 0;
                touching = false;
                if (hitTest(0, e.x, e.y)) {
                    i.requestReset();
                }
                return true;
            }
        }
        return false;
    }
}
