/*
 * Paints an indicator lamp, round or rectangular by drawType, whose fill comes from the control's
 * red, green and blue values, set over a fixed dark body with a lighter highlight. It takes no
 * input, because touchEvent always returns false.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlDiode;

public class ViewControlDiode extends ViewControl {
    public ViewControlDiode(Control control, DeviceView view) {
        super(control, view);
    }

    @Override
    public void draw(Canvas canvas) {
        ControlDiode control=(ControlDiode)this.control;
        int left=control.left;
        int top=control.top;
        int width=control.width;
        int height=control.height;
        // Each channel is masked to its low 8 bits and packed with full alpha, so a channel value
        // of 256 shows as 0.
        int color = 0xFF000000+((control.getValue_r() & 0xFF) << 16)+((control.getValue_g() & 0xFF) << 8)+(control.getValue_b() & 0xFF);

        RectF rect=new RectF();
        Paint smallPaint=new Paint();
        smallPaint.setAntiAlias(true);
        smallPaint.setStyle(Paint.Style.FILL);

        if (control.drawType==0) {
            //рисуем круглый диод
            float x=view.x0+(width/2+left)*view.scalex;
            float y=view.y0+(height/2+top)*view.scaley;
            float rx=width/2*view.scalex;
            float ry=height/2*view.scaley;
            //рисуем корпус диода
            smallPaint.setColor(0xFF333333);
            rect.set(x-rx, y-ry, x+rx, y+ry);
            canvas.drawArc(rect, 0, 360, true, smallPaint);
            //рисуем основу цвета диода
            rect.set(x-rx*0.9f, y-ry*0.9f, x+rx*0.9f, y+ry*0.9f);
            smallPaint.setColor(color);
            canvas.drawArc(rect, 0, 360, true, smallPaint);
            //рисуем блик
            smallPaint.setColor(MoveColor(color,0.25f));
            canvas.drawArc(rect, 200, 90, false, smallPaint);
        } else {
            //рисуем прямоугольный диод
            float x = view.x0+left*view.scalex;
            float y = view.y0+top*view.scaley;
            float w = width*view.scalex;
            float h = height*view.scaley;
            float k = view.scaley/view.scalex;
            float br = Math.min(w, h);
            //рисуем корпус диода
            smallPaint.setColor(0xFF333333);
            rect.set(x, y, x+w, y+h);
            float cr = (float) ( Math.min(rect.width(), rect.height())* 0.1);
            canvas.drawRoundRect(rect, cr, cr*k, smallPaint);
            //рисуем основу цвета диода
            rect.set(x+br*0.04f, y+br*0.04f, x+w-br*0.04f, y+h-br*0.04f);
            cr = (float) ( Math.min(rect.width(), rect.height())* 0.1);
            smallPaint.setColor(color);
            canvas.drawRoundRect(rect, cr, cr*k, smallPaint);
            //рисуем блик
            smallPaint.setColor( MoveColor(color,0.25f));
            // The face size is saved before rect shrinks to the top-left corner box, 2cr by 2cr*k.
            // The polygon then reaches 70% across the top and 30% down the left side, forming a
            // corner glint.
            float rhx = rect.width();
            float rhy = rect.height();
            rect.right = rect.left+2*cr;
            rect.bottom = rect.top+2*cr*k;
            canvas.drawRoundRect(rect, cr, cr*k, smallPaint);
            Path polygon = new Path();
            polygon.moveTo(rect.left + rhx*0.7f, rect.top);
            polygon.lineTo(rect.left, rect.top + 0.3f* rhy);
            polygon.lineTo(rect.left, rect.top + cr*k);
            polygon.lineTo(rect.left + cr, rect.top);
            canvas.drawPath(polygon, smallPaint);
        }
    }

    @Override
    public boolean touchEvent(final float touch_x, final float touch_y, final int action, final int index) {
        return false;
    }
}
