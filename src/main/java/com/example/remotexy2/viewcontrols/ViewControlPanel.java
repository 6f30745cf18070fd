/*
 * Draws a flat or bevelled rectangular panel for a ControlPanel and ignores all touches. draw
 * fills the scaled rectangle with the control's background colour. It then derives two darker and
 * two lighter shades from that colour with MoveColor and outlines the rectangle according to
 * drawType.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlPanel;

public class ViewControlPanel extends ViewControl {

    public ViewControlPanel(Control control, DeviceView view){ // конструктор
        super(control, view);
        zIndex = 0;
    }

    public boolean touchEvent(float touch_x, float touch_y, int action, int index){
       return false;
    }

    public void draw(Canvas canvas){ // процедура рисования компонента
        ControlPanel control = (ControlPanel)this.control;

        int left = control.left;
        int top = control.top;
        int width = control.width;
        int height = control.height;

        float x = view.x0 + left * view.scalex;
        float y = view.y0 + top * view.scaley;
        float w = width * view.scalex;
        float h = height * view.scaley;

        Paint mPaint=new Paint();
        mPaint.setAntiAlias(true);

        mPaint.setStyle(Paint.Style.FILL);
        int color = BackgroundColors[control.color];
        mPaint.setColor(color);
        canvas.drawRect(x, y, x+w, y+h, mPaint);
        int color_d1 = MoveColor(color,-0.7f);
        int color_d2 = MoveColor(color,-0.4f);
        int color_l1 = MoveColor(color,0.7f);
        int color_l2 = MoveColor(color,0.4f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.0f);
        // drawType 0 gives a single darker outline. drawType 1 gives a raised bevel with light top
        // and left edges over dark right and bottom ones, and any other value gives the sunken
        // inverse.
        if(control.drawType == 0) {
            mPaint.setColor(color_d2);
            canvas.drawRect(x, y, x+w, y+h, mPaint);
        } else {
            int c1,c2,c3,c4;
            if(control.drawType == 1) {
                c1 = color_l2;  c2 = color_l1;  c3 = color_d1;  c4 = color_d2;
            } else {
                c1 = color_d2;  c2 = color_d1;  c3 = color_l1;  c4 = color_l2;
            }
            // Both full outlines are drawn first, then the right and bottom sides are redrawn in
            // c3 and c4, so only the top and left keep c1 and c2. Drawing the outlines last would
            // cover the bevel.
            mPaint.setColor(c1);
            canvas.drawRect(x + 1f, y + 1f, x+w - 1f, y+h - 1f, mPaint);
            mPaint.setColor(c2);
            canvas.drawRect(x, y, x+w, y+h, mPaint);
            mPaint.setColor(c3);
            canvas.drawLine(x+w-1f, y+1f, x+w-1f, y+h-1f, mPaint);
            canvas.drawLine(x+w-1f, y+h-1f, x+1f, y+h-1f, mPaint);
            mPaint.setColor(c4);
            canvas.drawLine(x+w, y, x+w, y+h, mPaint);
            canvas.drawLine(x+w, y+h, x, y+h, mPaint);
        }
    }
}
