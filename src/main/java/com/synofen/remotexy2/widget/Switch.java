/*
 * Draws a two-position slide switch for a TextElement2 and toggles its boolean output by tap or
 * drag. The track shows hint on the left (false) half and text on the right (true) half; a knob
 * covering one half is placed by the float position field, 0 on the left and 1 on the right.
 * onChanged snaps position to the variable, while onTouch moves it during a drag and on release
 * writes the new state with this as origin, then snaps position itself because that echo is
 * skipped.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.TextElement2;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.variable.BinaryVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

public class Switch extends ElementPainter {
    private int pointerId = 0;
    /**
     * 0 idle, 1 pressed but not yet past the dead zone, 2 dragging.
     */
    private int dragState = 0;
    private float touchStartX;
    private float position = 0f;

    public Switch(Element element, DeviceView metrics) {
        super(element, metrics);
        BinaryVariable variable = ((TextElement2) element).textOutput;
        if (variable != null) {
            onChanged(variable, null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        TextElement2 e = (TextElement2) element;
        CanvasPainter painter = new CanvasPainter(canvas);
        RectD r = getBounds();
        // Used to keep margins and corner radii equal on screen in both axes when cells are not
        // square.
        double deviceAspectRatio = metrics.cellHeight / metrics.cellWidth;
        ArgbColor colorF = ArgbColor.fromIndex(e.colorIndex);
        ArgbColor colorT = ArgbColor.fromIndex(e.secondColorIndex);
        ArgbColor trueColorT = ArgbColor.fromIndex(e.minValue);
        ArgbColor falseColorT = ArgbColor.fromIndex(e.maxValue);
        double margin = Math.min(r.height(), r.width()) * 0.05;
        double marginY = deviceAspectRatio * margin;
        double centerY = r.centerY();
        double rv = r.height() * 0.75;
        double tvr = r.width() * 0.4;
        painter.setTextSize(rv);
        painter.setBold(true);
        painter.setTextAlign(CanvasPainter.TextAlign.CENTER);
        // Fits the wider label into 0.4 of the width: rv 30, tvr 80 and a label 120 wide give 30 *
        // 80 / 120 = 20; the size is never raised above rv.
        double trw = Math.max(painter.measureText(e.text), painter.measureText(e.hint));
        if (trw > 0) {
            double rv2 = tvr * rv / trw;
            if (rv2 > rv) {
                rv2 = rv;
            }
            painter.setTextSize(rv2);
        }
        painter.setColor(colorT);
        // align 0 gives square corners; other values round the track with a radius of 0.45 of the
        // smaller of half the width and the height.
        if (e.align == 0) {
            painter.fillRect(r);
        } else {
            double rx = Math.min(r.width() / 2, r.height()) / 2 * 0.9;
            double saspect = 1;
            double ry;
            double rx2;
            if (deviceAspectRatio < saspect) {
                ry = rx;
                rx2 = ry * deviceAspectRatio;
            } else {
                ry = rx / deviceAspectRatio;
                rx2 = rx;
            }
            painter.fillRoundRect(r, ry, rx2);
        }
        painter.setColor(colorT.adjustBrightness(0.2));
        painter.drawText(e.hint, r.left + r.width() * 0.25, centerY);
        painter.drawText(e.text, r.left + r.width() * 0.75, centerY);

        // position 0 puts the knob over the left half, 1 over the right half.
        double leftX = r.left + position * r.width() / 2;
        RectD rect = RectD.ofSize(leftX, r.top, r.width() / 2, r.height());

        // Inset by two margins on each side, the vertical inset scaled by the aspect ratio.
        RectD knob = rect.inflate(-2 * margin, -2 * marginY);

        painter.setColor(colorF);
        double rx;
        double ryt;
        if (e.align == 0) {
            rx = 1.5 * margin;
            ryt = 1.5 * marginY;
        } else {
            double ryt2 = Math.min(knob.width(), knob.height()) / 2 * 0.9;
            double saspect = 1;
            if (deviceAspectRatio < saspect) {
                rx = ryt2;
                ryt = rx * deviceAspectRatio;
            } else {
                ryt = ryt2;
                rx = ryt / deviceAspectRatio;
            }
        }
        painter.fillRoundRect(knob, rx, ryt);

        String textT;
        // The knob repeats the label of the side it is nearer, in that state's colour index
        // (minValue for true, maxValue for false).
        if (position <= 0.5) {
            painter.setColor(falseColorT);
            textT = e.hint;
        } else {
            painter.setColor(trueColorT);
            textT = e.text;
        }
        painter.drawText(textT, knob.centerX(), knob.centerY());
    }

    @Override
    public void onChanged(final Variable source, VariableListener origin) {
        if (origin != this && ((TextElement2) element).textOutput != null) {
            position = source.asBoolean() ? 1 : 0;
            refresh();
        }
    }

    @Override
    public boolean onTouch(float x, float y, int action, int actionId) {
        TextElement2 e = (TextElement2) element;
        if (e.textOutput == null) {
            return false;
        }
        RectD r = e.getRectangle(metrics.panelSize);
        float xf = (float) r.left;
        float yf = (float) r.top;
        float widthf = (float) r.width();
        float heightf = (float) r.height();

        // Dead zone of 0.1 of the width, at most 1: dx is pulled toward zero by it, so with width
        // 5 the limit is 0.5 and a 0.8 move counts as 0.3, while any move under 0.5 stays 0 and
        // counts as a tap.
        float limit = Math.min(0.1f * widthf, 1);
        float dx = x - touchStartX;
        if (dx > 0) {
            dx -= limit;
            if (dx < 0) {
                dx = 0;
            }
        }
        if (dx < 0) {
            dx += limit;
            if (dx > 0) {
                dx = 0;
            }
        }
        if (action == 0 || action == 5) {
            if (xf <= x && xf + widthf > x && yf <= y && yf + heightf >= y) {
                pointerId = actionId;
                touchStartX = x;
                dragState = 1;
            }
        } else if (action == 2) {
            if (pointerId == actionId) {
                // Once past the dead zone the gesture stays a drag even if the finger comes back.
                if (dx != 0) {
                    dragState = 2;
                }
                if (dragState == 2) {
                    // The drag is relative to the stored state: moving half the width, one knob
                    // travel, changes position by 1, then it is clamped.
                    position = (e.textOutput.asBoolean() ? 1.f : 0.f) + dx / widthf * 2;
                    if (position < 0) {
                        position = 0;
                    }
                    if (position > 1) {
                        position = 1;
                    }
                    return true;
                }
            }
        } else if (action == 1 || action == 6) {
            if (pointerId == actionId) {
                boolean off;
                // A drag decides by where the knob ended; a tap decides by which half was touched,
                // the left half meaning off.
                if (dragState == 2) {
                    position = (e.textOutput.asBoolean() ? 1.f : 0.f) + dx / widthf * 2;
                    off = position <= 0.5f;
                } else {
                    off = x < xf + widthf / 2;
                }
                // Written with this as origin so onChanged skips it; position is snapped here
                // instead.
                e.textOutput.setFromBoolean(!off, this);
                position = off ? 0.f : 1.f;
                pointerId = 0;
                dragState = 0;
                return true;
            }
        }
        return false;
    }
}
