/*
 * Draws and drives a slider for a ControlSlider, vertical for orientation 0 and horizontal
 * otherwise. draw maps the value onto a 0..1 track position and places a round knob along a narrow
 * bar. touchEvent records the value and touch point on touch down. On each move or release it adds
 * the drag distance, scaled to the value range, and writes the result to the control. Release also
 * snaps the value to 0 when autocentering is 1.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlSlider;

public class ViewControlSlider extends ViewControl {

    private float down_touch_x, down_touch_y; // координаты первого нажатия
    private int touchindex = 0; // идентификатор прикосновения
    private float downvalue = 0;

    public ViewControlSlider(Control control, DeviceView view) { // конструктор
        super(control, view);
    }

    public void draw(Canvas canvas) { // процедура рисования компонента
        ControlSlider control = (ControlSlider)this.control;

        int left = control.left;
        int top = control.top;
        int width = control.width;
        int height = control.height;
        int center = control.center;
        int orientation = control.orientation;
        int[] colorarray = TableColors[control.color];

        float w = width * view.scalex;
        float h = height * view.scaley;

        // The value becomes a track position from 0 to 1. center 1 maps -1..1 onto it so that 0
        // sits mid-track, and center 2 reverses the direction.
        float _value = control.getValue();
        if (center == 1) {
            _value = (1 + _value) / 2;
        } else if (center == 2) {
            _value = 1 - _value;
        }

        float x,y,r,r1,v,lh;
        // The knob radius is half the slider's thickness, with the radius along the track
        // converted through the scale ratio so the knob is round in layout units. v is the knob's
        // travel, measured from the bottom for vertical sliders and from the left otherwise.
        if(orientation==0) {
            x = view.x0 + (left+width/2.0f)*view.scalex;
            y = view.y0 + top*view.scaley;
            r = w/2;
            r1 = r/view.scalex*view.scaley;
            lh = w*0.05f;
            v = (h - 2*r1)*_value;
        } else {
            x = view.x0 + left*view.scalex;
            y = view.y0 + (top+height/2.0f)*view.scaley;
            r1 = h/2;
            r = r1/view.scaley*view.scalex;
            lh = h*0.05f;
            v = (w - 2*r)*_value;
        }

        RectF rect = new RectF();
        Paint mPaint=new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mPaint.setColor(0xFF535353);
        if(orientation==0)
            canvas.drawRect(x-lh, y+r1, x+lh, y+h-r1, mPaint);
        else
            canvas.drawRect(x+r, y-lh, x+w-r, y+lh, mPaint);

        // The knob is a filled ellipse in colorarray[2], with a highlight chord on its upper left
        // in colorarray[1].
        mPaint.setColor(colorarray[2]);
        if(orientation==0)
            rect.set(x-r, y+h-v-2*r1, x+r, y+h-v);
        else
            rect.set(x+v, y-r1, x+v+2*r, y+r1);
        canvas.drawArc(rect, 0, 360, true, mPaint);
        mPaint.setColor(colorarray[1]);
        canvas.drawArc(rect, 200, 90, false, mPaint);
    }


    public boolean touchEvent(float touch_x, float touch_y, int action, int index) {
        ControlSlider control = (ControlSlider)this.control;

        int left = control.left;
        int top = control.top;
        int width = control.width;
        int height = control.height;
        int center = control.center;
        int orientation = control.orientation;
        float k;

        // k is the knob's travel length in layout units: the length minus one knob diameter,
        // matching v in draw.
        if(orientation==0) {
            float r = width/2.0f;
            k = height - 2*r;
        } else {
            float r = height/2.0f;
            k = width - 2*r;
        }

        if((action==MotionEvent.ACTION_DOWN)  | (action==MotionEvent.ACTION_POINTER_DOWN)) {
            if(left<=touch_x && left+width>touch_x && top<=touch_y && top+height>=touch_y) {
                // Touch down records a base only. The value changes on the first move or on
                // release.
                downvalue = control.getValue();
                down_touch_x = touch_x;
                down_touch_y = touch_y;
                touchindex = index;
                return true;
            }
        } else if((action==MotionEvent.ACTION_MOVE) | (action==MotionEvent.ACTION_UP) | (action==MotionEvent.ACTION_POINTER_UP)) {
            if(touchindex==index) {
                float l;
                // Upward and rightward drags count as positive. The drag fraction l/k is doubled
                // for center 1 because its range is -1..1, and negated for center 2 because draw
                // reverses that scale. Example: height 100 and width 20 give k 60, so a drag 30
                // upward from 0.2 with center 0 gives 0.7.
                if(orientation==0)
                    l = (down_touch_y - touch_y);
                else
                    l = (touch_x - down_touch_x);
                float value;
                if (center == 1) {
                    value = (downvalue + l / k * 2);
                    if(value < -1) value = -1;
                    if(value > 1) value = 1;
                } else if (center == 2) {
                    value = (downvalue - l / k);
                    if(value < 0) value = 0;
                    if(value > 1) value = 1;
                } else {
                    value = (downvalue + l / k);
                    if(value < 0) value = 0;
                    if(value > 1) value = 1;
                }
                // On release the pointer is freed, and autocentering 1 sends the value to 0 before
                // it is stored.
                if(action!=MotionEvent.ACTION_MOVE) {
                    touchindex = 0;
                    if(control.autocentering==1) value = 0;
                }
                control.setValue(value);
                return true;
            }
        }
        return false;
    }
}
