/*
 * Draws the control's text as a single left-aligned line and ignores touches.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlLabel;

public class ViewControlLabel extends ViewControl {

    public ViewControlLabel(Control control, DeviceView view) {
        super(control, view);
    }

    @Override
    public void draw(Canvas canvas) {

        ControlLabel control=(ControlLabel)this.control;
        int left=control.left;
        int top=control.top;
        int width=control.width;
        int height=control.height;

        // The text starts at the scaled left edge with a size equal to the scaled height. Its
        // baseline sits 0.36 of that size below the vertical centre, so the glyphs appear centred.
        float x= view.x0+left *view.scalex;
        float y= view.y0+(height/2+top)*view.scaley;
        float h= height * view.scaley;
        Paint smallPaint =new Paint();
        smallPaint.setAntiAlias(true);
        smallPaint.setStyle(Paint.Style.FILL);

        smallPaint.setTextSize(h);
        smallPaint.setTextAlign(Paint.Align.LEFT);
        smallPaint.setTypeface(Typeface.create("arial",Typeface.BOLD));
        // The colour comes from BackgroundColors indexed by the control's color, not from the
        // button palette.
        smallPaint.setColor(BackgroundColors[control.color]);
        canvas.drawText(control.text, x, y+h*0.36f,smallPaint);
    }

    @Override
    public boolean touchEvent(float touch_x, float touch_y, int action, int index) {
        return false;
    }
}
