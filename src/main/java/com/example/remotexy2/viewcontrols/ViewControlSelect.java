/*
 * Draws and drives a multi-position selector for a ControlSelect, with positions laid out as a
 * column for orientation 0 or as a row otherwise, each labelled with a letter. A touch down inside
 * the control snaps to the nearest position. Each move shifts curposition by the drag distance in
 * position steps, and release rounds it and writes the whole index into the control. draw paints
 * curposition, which may be fractional mid-drag, so the knob slides between positions. touchEvent
 * works in layout units and draw in pixels, both with the same radius and spacing rule.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlSelect;

public class ViewControlSelect extends ViewControl {
    /**
     * Position i is labelled with the i-th letter.
     */
    private final static String[] SelectChars = new String[]{"A","B","C","D","E","F","G","H","I","J","K",
            "L","M","N","O","P"};

    private float down_touch_x, down_touch_y; // координаты первого нажатия
    private int touchindex = 0; // идентификатор прикосновения
    /**
     * curposition is the knob's place in position steps and is fractional while dragging.
     * downvalue is the whole position picked on touch down and is the base the drag is added to.
     */
    private float curposition = 0;
    int downvalue = 0;


    public ViewControlSelect(Control control, DeviceView view){ // конструктор
        super(control, view);
        curposition = ((ControlSelect)control).getValue();
    }


    public void draw(Canvas canvas){ // процедура рисования компонента
        ControlSelect control = (ControlSelect)this.control;

        int left = control.left;
        int top = control.top;
        int width = control.width;
        int height = control.height;
        int orientation = control.orientation;
        int positions = control.positions;
        int[] colorarray = TableColors[control.color];

        float x = view.x0 + left * view.scalex;
        float y = view.y0 + top * view.scaley;
        float w = width * view.scalex;
        float h = height * view.scaley;
        // r is each position's radius along the layout axis, 0.55 of its share of the length. The
        // other axis's radius is converted through the scale ratio so the discs are round in
        // layout units. k is the distance between the first and last centres divided evenly.
        // Example: h 100 with 4 positions gives r 13.75 and k about 24.17.
        float r,r1,r2,r3,x1,y1,k;
        if(orientation==0) {
            r = h/positions*0.55f;
            r1 = r/view.scaley*view.scalex;
            k = (h - 2*r)/(positions-1);
        } else {
            r = w/positions*0.55f;
            r1 = r;
            r = r1/view.scalex*view.scaley;
            k = (w - 2*r1)/(positions-1);
        }
        x1 = x + r1;
        y1 = y + r;
        r2 = r1*0.7f;
        r3 = r*0.7f;
        float r4 = r1*0.6f;
        float r5 = r*0.6f;
        float r6 = r1*0.8f;
        float r7 = r*0.8f;
        float r8 = r*0.9f;

        RectF rect = new RectF();
        Paint mPaint=new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(r8);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.create("arial", Typeface.BOLD));

        // Each position is three concentric ellipses (dark, then light at 0.7, then dark at 0.6)
        // with its letter on top. The baseline drops by 0.36 of the text size to roughly centre
        // the letter.
        for(int i=0; i<positions; i++) {
            mPaint.setColor(0xFF535353);
            if(orientation==0)
                rect.set(x1-r1, i*k+y1-r, x1+r1, i*k+y1+r);
            else
                rect.set(i*k+x1-r1, y1-r, i*k+x1+r1, y1+r);
            canvas.drawArc(rect, 0, 360, true, mPaint);

            mPaint.setColor(0xFF737373);
            if(orientation==0)
                rect.set(x1-r2, i*k+y1-r3, x1+r2, i*k+y1+r3);
            else
                rect.set(i*k+x1-r2, y1-r3, i*k+x1+r2, y1+r3);
            canvas.drawArc(rect, 0, 360, true, mPaint);

            mPaint.setColor(0xFF535353);
            if(orientation==0)
                rect.set(x1-r4, i*k+y1-r5, x1+r4, i*k+y1+r5);
            else
                rect.set(i*k+x1-r4, y1-r5, i*k+x1+r4, y1+r5);
            canvas.drawArc(rect, 0, 360, true, mPaint);

            mPaint.setColor(0xFF737373);
            if(orientation==0)
                canvas.drawText(SelectChars[i], x1, i*k+y1+r8*0.36f, mPaint);
            else
                canvas.drawText(SelectChars[i], i*k+x1, r8*0.36f+y1, mPaint);
        }
        // The knob, at 0.8 of the radius, is drawn last so it covers the position beneath it.
        mPaint.setColor(colorarray[2]);
        if(orientation==0)
            rect.set(x1-r6, curposition*k+y1-r7, x1+r6, curposition*k+y1+r7);
        else
            rect.set(curposition*k+x1-r6, y1-r7, curposition*k+x1+r6, y1+r7);
        canvas.drawArc(rect, 0, 360, true, mPaint);
        mPaint.setColor(colorarray[1]);
        canvas.drawArc(rect, 200, 90, false, mPaint);
    }


    public boolean touchEvent(float touch_x, float touch_y, int action, int index){
        ControlSelect control = (ControlSelect)this.control;

        int left = control.left;
        int top = control.top;
        int width = control.width;
        int height = control.height;
        int orientation = control.orientation;
        int positions = control.positions;

        float offset,l,r=0,k;
        if(orientation==0) {
            r = (float)height/positions*0.55f;
            k = (height - 2*r)/(positions-1);
        } else {
            r = (float)width/positions*0.55f;
            k = (width - 2*r)/(positions-1);
        }

        if((action==MotionEvent.ACTION_DOWN)  | (action==MotionEvent.ACTION_POINTER_DOWN)) {
            if(left<=touch_x && left+width>touch_x && top<=touch_y && top+height>=touch_y) {
                if(orientation==0)
                    offset = (touch_y - top);
                else
                    offset = (touch_x - left);
                // The nearest position is the offset past the first centre in spacing steps,
                // clamped to the valid range. Example: height 100, 4 positions and a touch 50
                // below the top give (50-13.75)/24.17 = 1.5, which rounds to 2.
                downvalue = Math.max(0, Math.min(positions-1, Math.round((offset - r)/k)));
                curposition = downvalue;
                down_touch_x = touch_x;
                down_touch_y = touch_y;
                touchindex = index;
                return true;
            }
        } else if((action==MotionEvent.ACTION_MOVE) | (action==MotionEvent.ACTION_UP) | (action==MotionEvent.ACTION_POINTER_UP)) {
            if(touchindex==index) {
                if(orientation==0)
                    l = (touch_y - down_touch_y);
                else
                    l = (touch_x - down_touch_x);
                // Only the pointer that went down moves the selector. The drag since touch down,
                // divided by the spacing, is added to downvalue and clamped to 0..positions-1.
                float mZnah = (downvalue + l/k);
                curposition = mZnah;
                if(curposition<0) curposition = 0;
                if(curposition>=positions-1) curposition = positions-1;
                // On UP or POINTER_UP the position is rounded, stored in the control and kept as a
                // whole number, and touchindex is reset to 0.
                if(action!=MotionEvent.ACTION_MOVE) {
                    int value = Math.round(curposition);
                    control.setValue(value);
                    curposition = value;
                    touchindex = 0;
                }
                return true;
            }
        }
        return false;
    }

}
