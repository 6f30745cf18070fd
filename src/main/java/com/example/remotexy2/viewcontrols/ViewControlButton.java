/*
 * Draws a push button, round or rectangular by drawType, in the palette row chosen by the
 * control's color. Pointer presses inside its area set a true value, which is held until the same
 * pointer lifts. draw reads that value to darken every part while the button is pressed, and
 * touchEvent sets the value and remembers which pointer index owns the press.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlButton;

public class ViewControlButton extends ViewControl {
    private int touchindex=0;

    public ViewControlButton (Control control, DeviceView view) {
        super(control, view);
    }

    @Override
    public void draw(Canvas canvas) {

        ControlButton control = (ControlButton) this.control;
        int left = control.left;
        int top = control.top;
        int width = control.width;
        int height = control.height;

        int[] colorarray = TableColors[control.color];

        // Centre and radii are in pixels. width/2 is integer division in model units before
        // scaling, so a width of 11 gives 5.
        float cx = view.x0 + (width / 2 + left) * view.scalex;
        float cy = view.y0 + (height / 2 + top) * view.scaley;
        float rx = width / 2 * view.scalex;
        float ry = height / 2 * view.scaley;
        float rt = Math.min(rx, ry);

        RectF rect = new RectF();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // A pressed button is drawn 20% darker in every layer and in its text; white, for example,
        // becomes 204 per channel.
        float kcolor;
        if (control.getValue()) {
            kcolor = -0.2f;
        } else {
            kcolor = 0;
        }

        // The round style draws a shadow ellipse, an outer ring at 95%, and then the 85% inner
        // face as two half-wedges split along a line tilted 34 degrees: colorarray[2] sweeps
        // clockwise over the lower half and colorarray[3] sweeps back over the upper half.
        if (control.drawType == 0) {
            //рисуем круглую кнопку
            //рисуем тень кнопки
            paint.setColor(MoveColor(colorarray[0], kcolor));
            rect.set(cx-rx, cy-ry, cx+rx, cy+ry);
            canvas.drawArc(rect, 0, 360, true, paint);
            //рисуем наружное кольцо кнопки
            paint.setColor(MoveColor(colorarray[1], kcolor));
            rect.set(cx-rx*0.95f, cy-ry*0.95f, cx+rx*0.95f, cy+ry*0.95f);
            canvas.drawArc(rect, 0, 360, true, paint);
            //рисуем внутреннее кольцо кнопки
            paint.setColor (MoveColor(colorarray[2], kcolor));
            rect.set(cx-rx*0.85f, cy-ry*0.85f, cx+rx*0.85f, cy+ry*0.85f);
            canvas.drawArc(rect, -34, 180, true, paint);
            paint.setColor(MoveColor(colorarray[3], kcolor));
            canvas.drawArc(rect, -34, -180, true, paint);
        } else {
            //рисуем прямоугольную кнопку
            float x = view.x0+left*view.scalex;
            float y = view.y0+top*view.scaley;
            float w = width*view.scalex;
            float h = height*view.scaley;
            // k rescales the vertical corner radius so corners stay round when the x and y scales
            // differ. The insets use the smaller side br, so the frame is equally thick on every
            // edge.
            float k = view.scaley/view.scalex;
            float br = Math.min(w, h);
            //рисуем тень кнопки
            paint.setColor(MoveColor(colorarray[0], kcolor));
            rect.set(x, y, x+w, y+h);
            float cr = (float) (Math.min(rect.width(), rect.height())*0.1);
            canvas.drawRoundRect(rect, cr, cr*k, paint);
            //рисуем наружную рамку кнопки
            paint.setColor(MoveColor(colorarray[1], kcolor));
            rect.set(x+br*0.025f, y+br*0.025f, x+w-br*0.025f, y+h-br*0.025f);
            cr = (float) (Math.min(rect.width(), rect.height())*0.1);
            canvas.drawRoundRect(rect, cr, cr*k, paint);
            //рисуем внутреннюю рамку кнопки
            paint.setColor (MoveColor(colorarray[2], kcolor));
            rect.set(x+br*0.075f, y+br*0.075f, x+w-br*0.075f, y+h-br*0.075f);
            cr = (float) (Math.min(rect.width(), rect.height())*0.1);
            canvas.drawRoundRect(rect, cr, cr*k, paint);
            // The inner height is saved before rect.bottom is cut down, because the polygon below
            // spans 20% to 80% of the full face.
            float rh=rect.height ();
            paint.setColor(MoveColor(colorarray[3], kcolor));
            // colorarray[3] covers a top strip two corner radii high, plus a slanted polygon that
            // falls from 20% of the height on the right to 80% on the left. This leaves
            // colorarray[2] showing below the diagonal.
            rect.bottom=rect.top+2*cr*k;
            canvas.drawRoundRect(rect, cr, cr*k, paint);
            Path polygon = new Path ();
            polygon.moveTo(rect.left, rect.top+cr*k);
            polygon.lineTo(rect.right, rect.top+cr*k);
            polygon.lineTo(rect.right, rect.top+0.2f*rh);
            polygon.lineTo(rect.left, rect.top+0.8f*rh);
            canvas.drawPath(polygon, paint);
        }

        paint.setColor(MoveColor(0xFFFFFFFF, kcolor));
        //рисуем текст на кнопке
        String text=control.text;
        float ts;
        // A single character gets 1.5 times rt, and longer text shrinks with its length; for
        // example, rt 40 with "ON" gives 40/2*1.8 = 36.
        if (text.length()==1)
            ts=rt * 1.5f;
        else
            ts=rt / text.length() * 1.8f;
        paint.setTextSize(ts);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
        // The text is centred horizontally on cx, and the baseline is lowered by 0.36 of the size
        // so the glyphs sit near the vertical centre.
        canvas.drawText(text, cx, cy+ts*0.36f,paint);
    }

    @Override
    public boolean touchEvent(final float touch_x, final float touch_y, final int action, final int index) {
        ControlButton control=(ControlButton)this.control;
        int left = control.left;
        int top = control.top;
        int width = control.width;
        int height = control.height;
        //поиск подходящего нажатия
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ) {
            if (control.drawType == 0) {
                //поиск для кнопки круглой
                float dx = (width / 2 + left - touch_x);
                float dy = (height / 2 + top - touch_y);
                float r = (width / 2);
                float dr = (float) Math.sqrt(dx * dx + dy * dy);
                if (dr <= r) {
                    control.setValue(true);
                    // Storing the pointer index means only a release from this same pointer clears
                    // the press. Move events and releases from other pointers fall through and
                    // return false.
                    touchindex = index;
                    return true;
                }
            } else {
                //поиск для кнопки прямоугольной
                if (left <= touch_x && (left + width) >= touch_x && top <= touch_y && (top + height) >= touch_y) {
                    control.setValue(true);
                    touchindex = index;
                    return true;
                }
            }
        } else {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                if (touchindex == index) {
                    control.setValue(false);
                    touchindex = 0;
                    return true;
                }
            }
        }
        return false;
    }
}
