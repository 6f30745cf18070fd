/*
 * Draws a display-only level indicator for a ControlLevel in one of five styles picked by
 * drawType: segmented bar, solid bar, arc gauge, linear needle meter and round dial. draw scales
 * the control's layout rectangle to pixels, then turns the value into a coloured span
 * _value1.._value2 according to center. The bar and arc styles colour that span, while the two
 * meters point a needle at _value. The linear meter draws its ticks and needle through
 * DrawPartLine.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlLevel;

public class ViewControlLevel extends ViewControl {

    public ViewControlLevel(Control control, DeviceView view){ // конструктор
        super(control, view);
    }

    /**
     * Always returns false, so touches pass through the indicator.
     */
    public boolean touchEvent(float touch_x, float touch_y, int action, int index){
        return false;
    }

    public void draw(Canvas canvas){ // процедура рисования компонента
        ControlLevel control = (ControlLevel)this.control;

        int left = control.left;
        int top = control.top;
        int width = control.width;
        int height = control.height;
        int drawtype = control.drawType;
        int orientation = control.orientation;
        int[] colorarray = TableColors[control.color];

        float x = view.x0 + left * view.scalex;
        float y = view.y0 + top * view.scaley;
        float w = width * view.scalex;
        float h = height * view.scaley;
        float const_Arc = 1.28f;

        Paint mPaint=new Paint();
        mPaint.setAntiAlias(true);

        // center 0 spans from zero to the value. center 1 maps -1..1 onto 0..1 and spans between
        // the midpoint and the value. center 2 reverses the scale and spans from the value to the
        // end. Any other center leaves all three at 0. Example: center 1 with a value of -0.4
        // gives _value 0.3 and a span of 0.3..0.5.
        float _value = 0f;
        float _value1 = 0f;
        float _value2 = 0f;
        if (control.center == 0) {
            _value = control.getValue();
            _value1 = 0f;
            _value2 = _value;
        } else if (control.center == 1) {
            _value = (control.getValue() + 1.0f) / 2f;
            if(_value > 0.5) { _value1 = 0.5f; _value2 = _value; }
            else { _value1 = _value; _value2 = 0.5f; }
        } else if (control.center == 2) {
            _value = 1.0f - control.getValue();
            _value1 = _value;
            _value2 = 1f;
        }

        if(drawtype==0 || drawtype==1) {
            float dy = h / 10;
            float dx = w / 10;
            float rx, ry;
            int i;
            // The inset is a tenth of one segment's length. It is converted through the scale
            // ratio for the other axis, so both insets equal the same layout distance.
            if(orientation==0) { ry = dy*0.1f; rx = ry/view.scaley*view.scalex; }
            else { rx = dx*0.1f; ry = rx/view.scalex*view.scaley; }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFF535353);
            canvas.drawRect(x, y, x+w, y+h, mPaint);
            if(drawtype==0) {
                // Segment i lights when its midpoint i+0.5 lies strictly inside the span times
                // ten. A span of 0..0.37 gives 3.7 and lights segments 0 to 3, counted from the
                // bottom for orientation 0 and from the left otherwise.
                for(i=0; i<10; i++) {
                    if(i+0.5>10f*_value1 && i+0.5<10f*_value2) mPaint.setColor(colorarray[3]);
                    else mPaint.setColor(0xFF737373);
                    if(orientation==0)
                        canvas.drawRect(x+rx, y+h-dy*0.9f-i*dy, x+w-rx, y+h-dy*0.1f-i*dy, mPaint);
                    else
                        canvas.drawRect(x+rx+i*dx, y+ry, x+dx*0.9f+i*dx, y+h-ry, mPaint);
                }
            } else if(drawtype==1) {
                float y1,y2;
                mPaint.setColor(0xFF737373);
                canvas.drawRect(x+rx, y+ry, x+w-rx, y+h-ry, mPaint);
                mPaint.setColor(colorarray[3]);
                if(orientation==0) {
                    y1 = y+h-ry-(h-ry*2)*_value2;
                    y2 = y+h-ry-(h-ry*2)*_value1;
                    canvas.drawRect(x+rx, y1, x+w-rx, y2, mPaint);
                } else {
                    float x1,x2;
                    x1 = x+rx+(w-rx*2)*_value1;
                    x2 = x+rx+(w-rx*2)*_value2;
                    canvas.drawRect(x1, y+ry, x2, y+h-ry, mPaint);
                }
            }
        } else if(drawtype==2) {
            float a,da=55,s;
            RectF rect;

            // Canvas angles run clockwise from 3 o'clock, so the 250-degree arc starting 55
            // degrees past a leaves its gap centred on the right for orientation 0 and at the
            // bottom otherwise.
            if(orientation==0) {
                w *= const_Arc;
                a = 0;
            } else {
                h *= const_Arc;
                a = 90;
            }
            float dx = w / 10;
            float dy = h / 10;
            rect = new RectF(x+dx, y+dy, x+w-dx, y+h-dy);
            if(orientation==0) s = dy*2;
            else s = dx*2;

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0xFF535353);
            mPaint.setStrokeWidth(s);
            canvas.drawArc(rect, a+da, 360-2*da, false, mPaint);
            // The lighter inner track is thinner and 1.5 degrees shorter at each end, so the dark
            // track shows as a rim. The coloured span uses the same inset start and 247-degree
            // sweep.
            mPaint.setColor(0xFF737373);
            mPaint.setStrokeWidth(s * 0.9f);
            canvas.drawArc(rect, a + da + 1.5f, 360 - 2 * da - 3, false, mPaint);

            mPaint.setColor(colorarray[3]);
            float sa = a + da + 1.5f + (360 - 2 * da - 3) * _value1;
            canvas.drawArc(rect, sa, (a + da + 1.5f + (360 - 2 * da - 3) * _value2)-sa, false, mPaint);
        } else if(drawtype==3) {
            // Lines run from points along one edge toward a pivot max(w,h) away, and k is the
            // fraction of each line that crosses the control. Example: orientation 1 with w 200
            // and h 100 puts the pivot 200 below the top, so k is 0.5 and a major tick ends 80
            // below the top.
            float k,x1=0,x2,y1=0,y2,ww;
            if(orientation==1)
            {
                ww = Math.max(w,h);
                y1 = y;
                x2 = x+w/2;
                y2 = y+ww;
                k = h/ww;
                ww = w*0.02f;
            } else {
                ww = Math.max(w,h);
                x1 = x;
                x2 = x+ww;
                y2 = y+h/2;
                k = w/ww;
                ww = h*0.02f;
            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(colorarray[3]);
            // Steps of 0.5 are exact in float and give 21 ticks. Whole steps are major ticks drawn
            // from the edge, and half steps are thinner minor ticks that start further in. With
            // orientation 0, i counts up from the bottom edge.
            for(float i=0; i<=10; i+=0.5) {
                if(orientation==0) y1 = y+h*(10-i)/10;
                else x1 = x+w*i/10;
                if(i==Math.round(i)) {
                    mPaint.setStrokeWidth(ww);
                    DrawPartLine(canvas,mPaint,x1,y1,x2,y2,0,k*0.8f);
                } else {
                    mPaint.setStrokeWidth(ww/2);
                    DrawPartLine(canvas,mPaint,x1,y1,x2,y2,k*0.3f,k*0.8f);
                }
            }
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(ww);
            // The needle uses _value alone and ignores the span.
            if(orientation==0) y1 = y+h*(1-_value);
            else x1 = x+w*_value;
            DrawPartLine(canvas,mPaint,x1,y1,x2,y2,k*0.2f,k*0.9f);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colorarray[3]);
            // A base strip fills the last tenth on the pivot side and is topped by a thin line in
            // colorarray[1].
            if(orientation==1)
                canvas.drawRect(x, y+h*0.9f, x+w, y+h, mPaint);
            else
                canvas.drawRect(x+w*0.9f, y, x+w, y+h, mPaint);
            mPaint.setColor(colorarray[1]);
            if(orientation==1)
                canvas.drawRect(x, y+h*0.9f, x+w, y+h*0.92f, mPaint);
            else
                canvas.drawRect(x+w*0.9f, y, x+w*0.92f, y+h, mPaint);
        } else if(drawtype==4) {
            // The dial sweeps 244 degrees in 24.4-degree tick steps on an ellipse of half-width rx
            // and half-height ry. Orientation 0 widens it by const_Arc first. Major ticks run from
            // 0.6 to 1.0 of the radius, minor ones to 0.9.
            float a,angle=58,rx,ry,x1,y1,s,z=0.6f,r1;
            RectF rect;
            if(orientation==0) {
                w *= const_Arc;
                a = 0;
                s = w*0.02f;
            } else {
                h *= const_Arc;
                a = 90;
                s = h*0.02f;
            }
            rx = w/2;
            ry = h/2;
            x1 = x + rx;
            y1 = y + ry;

            mPaint.setColor(colorarray[3]);
            for (float i=0; i<=10; i+=0.5) {
                float sa = a + angle + ((360 - 2 * angle) / 10) * i;
                if(i==Math.round(i)) {
                    mPaint.setStrokeWidth(s);
                    r1 = 1.0f;
                } else {
                    mPaint.setStrokeWidth(s / 2);
                    r1 = 0.9f;
                }
                // Dividing degrees by 57.32 approximates the conversion to radians.
                canvas.drawLine((float) (x1 + rx * r1 * Math.cos(sa / 57.32)),
                        (float) (y1 + ry * r1 * Math.sin(sa / 57.32)),
                        (float) (x1 + z * rx * Math.cos(sa / 57.32)),
                        (float) (y1 + z * ry * Math.sin(sa / 57.32)),
                        mPaint);
            }
            mPaint.setColor(Color.BLACK);
            mPaint.setStrokeWidth(s);
            r1 = 0.8f;
            // Example: _value 0.5 with orientation 0 gives 180 degrees, so the needle points left
            // from 0.8 of the radius to the centre.
            float sa = a + angle + (360 - 2 * angle) * _value;
            canvas.drawLine((float)(x1 + rx * r1 * Math.cos(sa / 57.32)),
                    (float)(y1 + ry * r1 * Math.sin(sa / 57.32)),
                    x1, y1, mPaint);

            mPaint.setColor(colorarray[2]);
            // The paint keeps its default fill style, so the 200-to-290-degree arc without centre
            // fills a chord segment on the hub's upper left.
            rect = new RectF(x1-rx*0.3f, y1-ry*0.3f, rx*0.3f+x1, ry*0.3f+y1);
            canvas.drawArc(rect, 0, 360, true, mPaint);
            mPaint.setColor(colorarray[1]);
            canvas.drawArc(rect, 200, 90, false, mPaint);
        }
    }

    /**
     * Draws the part of the segment between fractions z1 and z2 of its length. For example, z1 0.3
     * and z2 0.8 on a length of 100 draws from 30 to 80.
     */
    void DrawPartLine(Canvas canvas, Paint mPaint, float px1, float py1, float px2, float py2,
                      float z1, float z2){
        float x1 = px1 + (px2 - px1)*z1;
        float y1 = py1 + (py2 - py1)*z1;
        float x2 = px1 + (px2 - px1)*z2;
        float y2 = py1 + (py2 - py1)*z2;
        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }
}
