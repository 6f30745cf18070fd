/*
 * Draws and drives a two-axis joystick whose knob mirrors the control's x and y values in -1..1.
 * An optional centre button and an optional gyro-sensor lever sit at corners chosen by centerpos
 * and gsensorpos. touchEvent keeps a separate pointer index for the knob, the button and the
 * lever, and draw reads the control values together with the lever position and pressed flag kept
 * in this object. Knob drags are relative to where the press started. While the lever is on, the
 * knob ignores presses and the centre button zeroes the sensor instead of the axes.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlJoystick;

public class ViewControlJoystick extends ViewControl{

    private int touchindex=0;     //индекс нажатия
    private float downvalue_x;   //значение Х при нажатии от -1 до 1
    private float downvalue_y;   //значение У при нажатии от -1 до 1
    private float down_touch_x;  //координата Х при нажатии
    private float down_touch_y;  //координата У при нажатии

    private int touchindex_c=0;   //индекс нажатия на кнопке "центр"
    private float value_g_pos=0;     //положение рычага гиросенсора от 0 до 1
    private int touchindex_g=0;   //индекс нажатия на кнопке "гиросенсор"
    private float down_touch_g_x;//координата Х при нажатии на гирорычаге
    private float down_touch_g_y; //координата У при нажатии на гирорычаге
    private boolean value_c=false;    //значение при нажатии на кнопке "центр"

    /**
     * This is the fraction of the radius the knob may travel: a value of 1 puts the knob centre at
     * 0.7 of the radius. touchEvent divides by it, so a drag of 0.7r spans the full range.
     */
    static float koef=0.7f;

    public ViewControlJoystick(Control control, DeviceView view) {
        super(control, view);
    }

    @Override
    public void draw(Canvas canvas) {
        ControlJoystick control=(ControlJoystick)this.control;
        int left=control.left;
        int top=control.top;
        int width=control.width;
        int height=control.height;

        int[] colorarray = TableColors[control.color];

        float x= view.x0+(width/2+left)*view.scalex;
        float y= view.y0+(height/2+top)*view.scaley;
        float rx= width/2 * view.scalex;
        float ry= height/2 * view.scaley;
        float dx=rx*0.3f;
        float dy=ry*0.3f;
        // Screen y grows downward, so vy is subtracted below to make a positive value move the
        // knob up.
        float vx=control.getValue_x()*rx*koef;
        float vy=control.getValue_y()*ry*koef;
        RectF rect=new RectF();
        Paint smallPaint=new Paint();
        smallPaint.setAntiAlias(true);
        smallPaint.setStyle(Paint.Style.FILL);

        float brx=rx*0.4f;
        float bry=ry*0.4f;
        float ts=bry*1.2f;
        smallPaint.setTextAlign(Paint.Align.CENTER);
        smallPaint.setTypeface (Typeface.create("Arial", Typeface.BOLD));

        // The corner angle is (pos-1)*90-45 degrees with y pointing down: 1 gives upper right, 2
        // lower right, 3 lower left and 4 upper left. The button sits on a circle of 1.1 radii
        // with radius 0.4, its letter is at 1.2 radii, and it darkens by 20% while value_c is set.
        if (control.centerpos>0) {
            float a=(float)((control.centerpos-1)*Math.PI/2-Math.PI/4);
            float bx=(float)(x+1.1f*rx*Math.cos(a));
            float by=(float)(y+1.1f*ry*Math.sin(a));
            float tx=(float)(x+1.2f*rx*Math.cos(a));
            float ty=(float)(y+1.2f*ry*Math.sin(a));
            float k=value_c?-0.2f:0;
            smallPaint.setColor (MoveColor(colorarray[0], k));
            rect.set(bx-brx, by-bry, bx+brx, by+bry);
            canvas.drawArc(rect, 0, 360, true, smallPaint);
            smallPaint.setColor (MoveColor(colorarray[1], k));
            rect.set(bx-brx*0.95f, by-bry*0.95f, bx+brx*0.95f, by+bry*0.95f);
            canvas.drawArc(rect, 0, 360, true, smallPaint);
            smallPaint.setColor (MoveColor(colorarray[2], k));
            rect.set(bx-brx*0.85f, by-bry*0.85f, bx+brx*0.85f, by+bry*0.85f);
            canvas.drawArc(rect, -34, 180, true, smallPaint);
            smallPaint.setColor (MoveColor(colorarray[3], k));
            canvas.drawArc(rect, -34, -180, true, smallPaint);
            smallPaint.setColor (MoveColor(0xFFFFFFFF, k));
            smallPaint.setTextSize(ts);
            canvas.drawText("C", tx, ty+ts*0.36f, smallPaint);
        }

        // The lever track is two dark circles 0.2 rad either side of the corner angle. A
        // value_g_pos of 0 puts the lever at the a-0.2 end, labelled OFF, and 1 puts it at the
        // a+0.2 end, labelled ON; the labels sit at 1.25 radii, 0.28 rad either side.
        if (control.gsensorpos>0) {
            float a=(float)((control.gsensorpos-1)*Math.PI/2-Math.PI/4);
            float bx=(float)(x+1.1f*rx*Math.cos(a-0.2));
            float by=(float)(y+1.1f*ry*Math.sin(a-0.2));
            float cx=(float)(x+1.1f*rx*Math.cos(a+0.2));
            float cy=(float)(y+1.1f*ry*Math.sin(a+0.2));
            float vbx=(float)(x+1.1f*rx*Math.cos(a-0.2+value_g_pos*0.4));
            float vby=(float)(y+1.1f*ry*Math.sin(a-0.2+value_g_pos*0.4));
            float ts1=bry*0.6f;
            smallPaint.setColor (0xFF535353);
            rect.set(bx-brx, by-bry, bx+brx, by+bry);
            canvas.drawArc(rect, 0, 360, true, smallPaint);
            rect.set(cx-brx, cy-bry, cx+brx, cy+bry);
            canvas.drawArc(rect, 0, 360, true, smallPaint);
            float tx=(float)(x+rx*1.25*Math.cos(a+0.28));
            float ty=(float)(y+ry*1.25*Math.sin(a+0.28));
            smallPaint.setColor (0xFF737373);
            smallPaint.setTextSize(ts1);
            canvas.drawText("ON", tx, ty+ts1*0.36f, smallPaint);
            tx = (float)(x + rx * 1.25 * Math.cos(a - 0.28));
            ty = (float)(y + ry * 1.25 * Math.sin(a - 0.28));
            smallPaint.setColor (0xFF737373);
            smallPaint.setTextSize(ts1);
            canvas.drawText("OFF", tx, ty+ts1*0.36f, smallPaint);
            smallPaint.setColor (colorarray[2]);
            rect.set(vbx-brx*0.9f, vby-bry*0.9f, vbx+brx*0.9f, vby+bry*0.9f);
            canvas.drawArc(rect, 0, 360, true, smallPaint);
            smallPaint.setColor (colorarray[3]);
            canvas.drawArc(rect, -34, -180, true, smallPaint);
            tx=(float)(x+1.2f*rx*Math.cos(a-0.2+value_g_pos*0.4));
            ty=(float)(y+1.2f*ry*Math.sin(a-0.2+value_g_pos*0.4));
            smallPaint.setColor (0xFFFFFFFF);
            smallPaint.setTextSize(ts);
            canvas.drawText("G", tx, ty+ts*0.36f, smallPaint);
        }

        //рисуем корпус джойстика
        smallPaint.setColor (colorarray[3]);
        rect.set(x-rx, y-ry, x+rx, y+ry);
        canvas.drawArc(rect, 0, 360, true, smallPaint);

        //рисуем подложку джойстика
        smallPaint.setColor (0xFF535353);
        rect.set(x-rx*0.95f, y-ry*0.95f, x+rx*0.95f, y+ry*0.95f);
        canvas.drawArc(rect, 0, 360, true, smallPaint);

        //рисуем центр джойстика
        smallPaint.setColor (0xFF737373);
        rect.set(x-rx*0.1f, y-ry*0.1f, x+rx*0.1f, y+ry*0.1f);
        canvas.drawArc(rect, 0, 360, true, smallPaint);

        //рисуем полоски над и под центром
        for(int i=1;i<4;i++){
            canvas.drawRect(x-0.18f*rx*i, y-0.25f*ry*i, x+0.18f*rx*i, y-0.25f*ry*i+0.05f*ry, smallPaint);
            canvas.drawRect(x-0.18f*rx*i, y+0.25f*ry*i-0.05f*ry, x+0.18f*rx*i, y+0.25f*ry*i, smallPaint);
        }

        //рисуем ползунок вычисляемый от джойстика
        smallPaint.setColor (colorarray[2]);
        // The knob, a 30% ellipse, is drawn last so it lies over the stripes, with a colorarray[1]
        // arc over its upper left.
        rect.set(x+vx-dx, y-vy-dy, x+vx+dx, y-vy+dy);
        canvas.drawArc(rect, 0, 360, true, smallPaint);
        smallPaint.setColor (colorarray[1]);
        canvas.drawArc(rect, 200, 90, false, smallPaint);
    }

    @Override
    public boolean touchEvent(final float touch_x, final float touch_y, final int action, final int index) {
        ControlJoystick control=(ControlJoystick)this.control;
        int left=control.left;
        int top=control.top;
        int width=control.width;
        int height=control.height;
        int gsensorpos=control.gsensorpos;
        int centerpos=control.centerpos;
        boolean value_g=control.getGSensorValue();

        // This geometry is in model units, like the touch. r is width/2 by integer division and
        // also serves the vertical axis.
        float x=width/2+left;
        float y=height/2+top;
        float r=width/2;
        float br=r*0.4f;
        float _value_x = control.getValue_x();  //получаем значение из передатчика
        float _value_y = control.getValue_y();

        if (action == MotionEvent.ACTION_DOWN | action == MotionEvent.ACTION_POINTER_DOWN )
        {
            //поиск нажатия для ползушки
            float dx=x-touch_x;
            float dy=y-touch_y;
            float dr=(float)Math.sqrt(dx*dx+dy*dy);
            // Inside the main circle, a press is refused while the lever is on. Otherwise the
            // current values and touch point are stored, so later moves add an offset instead of
            // jumping the knob to the finger.
            if (dr<=r) {
                if (value_g) //если гирорычаг опущен, то нажатие не действует
                    return false;
                downvalue_x=_value_x;
                downvalue_y=_value_y;
                down_touch_x=touch_x;
                down_touch_y=touch_y;
                touchindex = index;
                return true;
            }else {
                //поиск нажатия для кнопки центра
                if (centerpos>0) {
                    float a = (float) ((centerpos - 1) * Math.PI / 2 - Math.PI / 4);
                    float bx = (float) (x + 1.1f * r * Math.cos(a));
                    float by = (float) (y + 1.1f * r * Math.sin(a));
                    float dx1 = bx - touch_x;
                    float dy1 = by - touch_y;
                    dr=(float)Math.sqrt(dx1*dx1+dy1*dy1);
                    // The button uses the same corner angle and 1.1 radius as draw, with a hit
                    // radius br of 0.4r.
                    if (dr<=br) {
                        value_c=true;
                        touchindex_c=index;
                        return true;
                    }  //нажатие на кнопке центра
                }
                //поиск нажатия на гирорычаге
                if (gsensorpos>0) {
                    // The lever's hit point follows its stored state: a-0.2 when off and a+0.2
                    // when on.
                    float a = (float) ((gsensorpos-1) * Math.PI / 2 - Math.PI / 4)-0.2f;
                    float bx = (float) (x + 1.1f * r * Math.cos(a+(value_g?0.4f:0)));
                    float by = (float) (y + 1.1f * r * Math.sin(a+(value_g?0.4f:0)));
                    float dx1 = bx - touch_x;
                    float dy1 = by - touch_y;
                    dr=(float)Math.sqrt(dx1*dx1+dy1*dy1);
                    if (dr<=br) {
                        down_touch_g_x=touch_x;
                        down_touch_g_y=touch_y;
                        touchindex_g=index;
                        // A lever press is recorded but reported as not consumed; its later moves
                        // and release return true.
                        return false;
                    }
                }
            }
        }else {
            //движение или отпускание пальца
            if (action == MotionEvent.ACTION_POINTER_UP | action==MotionEvent.ACTION_UP | action==MotionEvent.ACTION_MOVE ) {
                //выполняем вычисление значений для ползушки (если это подходящее нажатие)
                if (touchindex == index) {
                    //вычисляем координаты
                    float dx = touch_x - down_touch_x;
                    // dy is reversed so that dragging upward raises y. With r 50 and a start value
                    // of 0, a 35-unit drag gives 35/50/0.7 = 1, the limit, and any further travel
                    // is clamped.
                    float dy = down_touch_y - touch_y;
                    _value_x = downvalue_x + dx / r / koef;
                    _value_y = downvalue_y + dy / r / koef;
                    if (_value_x < -1) _value_x = -1;
                    if (_value_x > 1) _value_x = 1;
                    if (_value_y < -1) _value_y = -1;
                    if (_value_y > 1) _value_y = 1;
                    // On release the pointer slot is freed, and if autocentering is set both axes
                    // snap back to 0.
                    if (action != MotionEvent.ACTION_MOVE) {
                        touchindex = 0;
                        //если отпустили нажатие, то проверяем автоцентровку
                        if (control.autocentering!=0) {
                            _value_x=0;
                            _value_y=0;
                        }
                    }
                    //вычисление завершено
                    control.setValues(_value_x, _value_y);
                    return true;
                }
                if (touchindex_c==index && centerpos>0){
                    // Only the button's release acts: it clears the pressed look, then zeroes the
                    // gyro sensor when the lever is on, or the axes when it is off.
                    if (action!=MotionEvent.ACTION_MOVE){
                        value_c=false;
                        touchindex_c=0;
                        if (value_g) control.setGSensorZero();
                        else control.setValues(0,0);
                        return true;
                    }
                }
                if (touchindex_g==index && gsensorpos>0){
                    float dx = touch_x - down_touch_g_x;
                    float dy = touch_y - down_touch_g_y;
                    // The signs are flipped per corner so that dragging from the OFF end toward
                    // the ON end is positive everywhere; at corner 3, for example, the track runs
                    // left and up, so both deltas are negated.
                    if (gsensorpos==2) dx=-dx;
                    if (gsensorpos==3) {dx=-dx; dy=-dy;}
                    if (gsensorpos==4) dy=-dy;
                    // k approximates the track length, 1.1r times 0.4 rad, and the larger delta
                    // divided by k is added to the current state. With r 50, k is 22, so a 15-unit
                    // drag from off gives 0.68.
                    float k = (float)(r*1.1*0.4);
                    float dr=Math.max(dx,dy)/k;
                    value_g_pos=(value_g?1:0)+dr;
                    if (value_g_pos<0) value_g_pos=0;
                    if (value_g_pos>1) value_g_pos=1;
                    // On release the lever snaps on above 0.5 and off at or below it, and the
                    // result is sent to the control.
                    if (action!=MotionEvent.ACTION_MOVE){
                        if (value_g_pos<=0.5) value_g=false; else value_g=true;
                        control.setGSensorValue(value_g);
                        value_g_pos=value_g?1f:0f;
                        touchindex_g=0;
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
