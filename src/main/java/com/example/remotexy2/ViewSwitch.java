/*
 * Draws a two-position slide switch at the right edge of the view and turns touch gestures into a
 * new position. The track is five view-heights wide and the knob is half of it. The float pos (0
 * to 1) slides the knob, while the int position holds the settled side. onTouchEvent moves pos
 * during a drag, settles position on release and then runs the listener if position changed.
 * setPosition and setBlocked change state from code without running it, and onDraw repaints from
 * pos, color and blocked after each invalidate.
 */
package com.example.remotexy2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewSwitch extends View {

    private int color = 0;         // Цвет фона
    private int CurAction = 0;     // 0-нет, 1-ожидание, 2-движение
    private float pos;             // Текущая координата бегунка
    private int down_touch_x;      // Стартовая точка касания X
    public int position = 0;       // Положение бегунка: 0-влево, 1-вправо
    boolean blocked = false;       // Заблокировать переключатель
    /**
     * Run only from a touch release that changed position, after pos and color are updated, so the
     * listener reads the new position.
     */
    private Runnable onSwitchRunnable = null;

    /**
     * onDraw shows strOFF while pos is below 0.5 and strON otherwise, so the label flips halfway
     * through a drag.
     */
    String strON;
    String strOFF;

    public ViewSwitch(Context context) {
        super(context);
        init(context);
    }

    public ViewSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        strON = context.getString(R.string.switch_on);
        strOFF = context.getString(R.string.switch_off);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Рассчёт позиции и размеров переключателя
        int canvas_width = getWidth();                          // Ширина поля
        int canvas_height = getHeight();                        // Высота поля

        int width = canvas_height*5;                            // Общая ширина ручки
        int left = canvas_width - width;                        // Начальная левая позиция ручки
        int width_switch = width/2;                             // Одна из сторон переключателя
        int padding_switch = (int)((double)canvas_height*0.07); // Отступ переключателя
        // Example: a view 300 px wide and 40 px high gives a 200 px track starting at x 100, a 100
        // px knob and padding (int)2.8 = 2; pos 0 puts the knob at 100, pos 0.4 at 140 and pos 1
        // at 200.
        int left_switch = ((int)(pos*width_switch))+left;

        float r_switch = (float)((double)canvas_height*0.1);   // Радиус сглаживания переключателя

         // рисуем фон
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF535353);

        canvas.drawRect(left, 0, canvas_width, canvas_height, paint);

        Paint paint_light = new Paint();
        Paint paint_text = new Paint();

        // рисуем переключатель и текст
        if(blocked) {
            // The blocked colours replace the colour state entirely.
            paint.setColor(0xFF636363);
            paint_light.setColor(0xFF939393);
            paint_text.setColor(0xFF434343);
        }
        else {
            // Цвет ручки в отключенном, включенном и промежуточном состоянии
            if(color==0) {
                paint.setColor(0xFF737373);
                paint_light.setColor(0xFF939393);
                paint_text.setColor(0xFFC3C3C3);
            } else if (color == 1) {
                paint.setColor(0xFFEF7F1A);
                paint_light.setColor(0xFFFF9A3F);
                paint_text.setColor(0xFFFFFFFF);
            } else {
                // Colour 2 is set by a press and lasts until release or cancel copies position
                // into color.
                paint.setColor(0xFFFF912D);
                paint_light.setColor(0xFFFF9A3F);
                paint_text.setColor(0xFFFFFFFF);
            }
        }
        paint_light.setStyle(Paint.Style.FILL);

        // The knob is three shapes drawn in order: a light rounded strip, the rounded body below
        // it, then a body-coloured rectangle that squares the body's top corners and covers the
        // strip's lower half. With height 40 and padding 2 they span y 2–8, 8–38 and 4–16, which
        // leaves a light band at 2–4.
        RectF r2 = new RectF(left_switch+padding_switch, padding_switch,
                                left_switch+padding_switch+width_switch-padding_switch*2, padding_switch*4);
        canvas.drawRoundRect(r2, r_switch, r_switch, paint_light);

        RectF r1 = new RectF(left_switch+padding_switch, padding_switch*4,
                                left_switch+padding_switch+width_switch-padding_switch*2, canvas_height-padding_switch);
        canvas.drawRoundRect(r1, r_switch, r_switch, paint);

        canvas.drawRect(left_switch+padding_switch, padding_switch*2,
                        left_switch+padding_switch+width_switch-padding_switch*2, padding_switch*8, paint);

        // Вывод текста на переключателе
        paint_text.setTextAlign(Paint.Align.CENTER);
        paint_text.setTextSize((float) ((double) canvas_height * 0.8));

            canvas.drawText(((pos<0.5) ? strOFF : strON), left_switch + padding_switch + (width_switch / 2),
                                (float) ((double) canvas_height * 0.8), paint_text);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int canvas_width = getWidth();              // Ширина поля
        int canvas_height = getHeight();            // Высота поля

        int width = canvas_height*5;    // Общая ширина ручки
        int left = canvas_width - width; // Начальная левая позиция ручки
        int width_switch = width/2;          // Одна из сторон переключателя

        // This sets a dead zone of 10% of the view width, so the knob lags the finger by mx. With
        // width 300, mx is 30, and a 70 px move counts as dx 40, while any move within ±30 px
        // counts as 0.
        int mx = (int)((double)canvas_width*0.1);

        int touch_x = (int)event.getX();
        int action = event.getAction();

        // A gesture starts only on the track, when none is active and the switch is not blocked.
        // While CurAction stays 0, the later move, up and cancel events are ignored.
        if(action == MotionEvent.ACTION_DOWN && CurAction == 0 && !blocked) {
            if(touch_x > left) {
                down_touch_x = touch_x;
                CurAction = 1;
                color = 2;
            }
        }
        else if(action == MotionEvent.ACTION_MOVE && CurAction != 0) {
            float dx = touch_x - down_touch_x;
            if(dx > 0) {
                dx -= mx;
                if(dx < 0) dx = 0;
            }
            if(dx < 0) {
                dx += mx;
                if(dx > 0) dx = 0;
            }
            // Once movement leaves the dead zone, CurAction stays 2 for the rest of the gesture
            // even if the finger comes back. Release then settles by pos, not by where the finger
            // lifted.
            if(dx!=0) {
                CurAction = 2;
            }
            if(CurAction == 2) {
                // From position 0, only a rightward drag moves the knob: dx 40 over a 100 px knob
                // gives pos 0.4, clamped to 1. From position 1, a leftward drag is measured back
                // from 1, so dx -40 gives 0.6.
                if(position == 0) {
                    if(dx > 0) {
                        pos = dx / width_switch;
                        if(pos > 1) pos = 1;
                    }
                    else pos = 0;
                }
                if(position == 1) {
                    if(dx < 0) {
                        pos = 1 + (dx / width_switch);
                        if(pos < 0) pos = 0;
                    }
                    else pos = 1;
                }
            }
            invalidate();
        }
        else if(action == MotionEvent.ACTION_UP && CurAction != 0) {
            // A drag settles to the nearer side, and exactly 0.5 goes right. A tap picks the half
            // of the track it lifted in: with left 100 and width 200, x 180 gives 0 and x 250
            // gives 1.
            int prev_position = position;
            if(CurAction == 2) {
                if(pos < 0.5) position = 0;
                else position = 1;
            }
            else {
                if (touch_x < ((double)left + ((double)width / 2))) position = 0;
                else position = 1;
            }
            pos = position;
            color = position;
            CurAction = 0;
            invalidate();
            if(prev_position!=position && onSwitchRunnable!=null)  onSwitchRunnable.run();
        }
        else if(action == MotionEvent.ACTION_CANCEL && CurAction != 0) {
            pos = position;
            color = position;
            CurAction = 0;
            invalidate();
        }
        // Returning true for every event keeps the view receiving the move and up events that
        // follow a press.
        return true;
    }

    /**
     * A value equal to position does nothing, not even a redraw. The listener is not run, so code
     * that mirrors an outside state can call this without triggering it.
     */
    public void setPosition(int newposition) {
        if(newposition != position) {
            position = newposition;
            pos = position;
            color = position;
            invalidate();
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Blocking stops new presses from starting a gesture and switches onDraw to the blocked
     * colours. It redraws only when the value changes.
     */
    public void setBlocked(boolean newblocked) {
        if(blocked != newblocked) {
            blocked = newblocked;
            invalidate();
        }
    }

    public void setOnSwitchListener(Runnable onswitch) {
        onSwitchRunnable = onswitch;
    }

}
