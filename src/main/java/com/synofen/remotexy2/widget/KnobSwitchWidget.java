/*
 * Draws and drives a joystick-style control: a round pad with a stick whose x and y positions feed
 * two output variables on a -100..100 scale. An optional hold knob ("C") and an on/off tilt toggle
 * ("G") can sit at one of four diagonal corners. onChanged pulls outside changes into
 * valueX/valueY in -1..1, and draw renders from those fields and animPosition. onTouch updates the
 * same fields from drags and writes them back, passing itself as source so its own onChanged skips
 * the echo. Separate pointer fields let the stick, the knob and the toggle each follow their own
 * touch.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.OrientationIndicator;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

public class KnobSwitchWidget extends ElementPainter  {

    /**
     * The stick travels only 0.7 of the pad radius on screen; onTouch divides finger movement by
     * the same factor so the stick stays under the finger.
     */
    static float dragScale = 0.7f;

    private float valueX, valueY;
    /**
     * Value and finger position captured at touch-down; each later move is applied relative to
     * them rather than accumulated.
     */
    private float dragStartValueX,dragStartValueY;
    private float dragStartX,dragStartY;
    private int dragPointer = 0;
    private int knobPointer = 0;
    private int pressPointer = 0;
    private float pressX,pressY;
    /**
     * True while the hold knob is pressed; draw darkens the knob by 0.2 brightness during that
     * time.
     */
    private boolean dragging = false;
    /**
     * Toggle knob position from 0 (OFF end) to 1 (ON end); it follows the finger during a press
     * and snaps to 0 or 1 on release.
     */
    private float animPosition = 0;


    public KnobSwitchWidget(Element element, DeviceView device) {
        super(element, device);
        valueX = 0;
        valueY = 0;
        animPosition = 0;
        OrientationIndicator w = (OrientationIndicator)element;

        // Loads the current output values; a null source passes the source != this check in
        // onChanged.
        if(w.xOutput != null) onChanged(w.xOutput,null);
        if(w.yOutput != null) onChanged(w.yOutput,null);
        animPosition = w.active ? 1.0f : 0;
        color = w.active;
    }

    @Override
    public void draw(Canvas canvas) {
        OrientationIndicator w = (OrientationIndicator) element;

        RectD rect = w.getRectangle(metrics.panelSize);
        float x = (float)rect.left;
        float y = (float)rect.top;
        float width = (float)rect.width();
        float height = (float)rect.height();
        ArgbColor lightGray = ArgbColor.fromIndex(w.secondColorIndex);
        ArgbColor gray = lightGray.blend(0.2);
        ArgbColor dark = ArgbColor.fromIndex(w.colorIndex);
        ArgbColor dark2 = ArgbColor.fromPalette(w.colorIndex,1);
        ArgbColor textColor = ArgbColor.fromIndex(w.color);

        // Center in pixels is panel offset plus grid position times cell size; rx0/ry0 are the pad
        // radii in pixels, and the stick radius is 0.3 of them.
        float cx = metrics.offsetX + (x + width / 2.0f) * metrics.cellWidth;
        float cy = metrics.offsetY + (y + height / 2.0f) * metrics.cellHeight;
        float rx0 = width / 2.0f * metrics.cellWidth;
        float ry0 = height / 2.0f * metrics.cellHeight;
        float rx = rx0 * 0.3f;
        float ry = ry0 * 0.3f;
        RectF r = new RectF();

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Corner knob discs have 0.4 of the pad radius, and their inner face is 0.9 of that.
        float rbx = rx0 * 0.4f;
        float rby = ry0 * 0.4f;

        float wms = rbx * 0.9f;
        float hms = rby * 0.9f;
        float textScale = 1.2f;
        float drawX,drawY,textX,textY;

        paint.setTextAlign(Paint.Align.CENTER);
        float ts = rby * textScale;
        Typeface typeface = Typeface.create("Arial", Typeface.BOLD);
        paint.setTypeface(typeface);

        double angle = 0, angle2;


        // The hold knob sits at (holdKnobPosition - 1) * 90° - 45°. Since screen y grows downward, 1 is
        // upper right, 2 lower right, 3 lower left and 4 upper left. Its center is 1.1 radii out
        // and its letter 1.2.
        if (w.holdKnobPosition > 0) {
            angle = (float) ((w.holdKnobPosition - 1) * Math.PI / 2 - Math.PI / 4);
            drawX = (float) (cx + rx0 * 1.1f * Math.cos(angle));
            drawY = (float) (cy + ry0 * 1.1f * Math.sin(angle));
            textX = (float) (cx + rx0 * 1.2f * Math.cos(angle));
            textY = (float) (cy + ry0 * 1.2f * Math.sin(angle));
            float colorValue = dragging ? -0.2f : 0;

            paint.setColor(dark2.adjustBrightness(colorValue).argb);
            r.set(drawX - rbx, drawY - rby, drawX + rbx, drawY + rby);
            canvas.drawArc(r, 0, 360, true, paint);
            paint.setColor(dark.adjustBrightness(colorValue).argb);
            r.set(drawX - wms,drawY - hms,drawX + wms,drawY + hms);
            canvas.drawArc(r,0,360,true,paint);
            paint.setColor(textColor.adjustBrightness(colorValue).argb);
            paint.setTextSize(ts);
            // Moving the baseline down by 0.36 of the text size puts the letter roughly centered
            // on the knob point.
            canvas.drawText("C",textX,textY + ts*0.36f,paint);
        }
        if (w.tiltTogglePosition > 0) {
            // The toggle track runs from baseAngle - 0.2 to baseAngle + 0.2 rad, with a light disc
            // at each end. The dark knob sits at angle + animPosition * 0.4, so 0 puts it at the
            // OFF end (label at -0.28) and 1 at the ON end (label at +0.28).
            double baseAngle = (float) ((w.tiltTogglePosition-1) * Math.PI / 2 - Math.PI / 4);
            angle = baseAngle - 0.2;
            drawX = (float) (cx + rx0 * 1.1f * Math.cos(angle));
            drawY = (float) (cy + ry0 * 1.1f * Math.sin(angle));
            angle2 = baseAngle + 0.2;
            float drawX2 = (float) (cx + rx0 * 1.1f * Math.cos(angle2));
            float drawY2 = (float) (cy + ry0 * 1.1f * Math.sin(angle2));
            float drawX3 = (float) (cx + rx0 * 1.1f * Math.cos(angle + animPosition * 0.4));
            float drawY3 = (float) (cy + ry0 * 1.1f * Math.sin(angle + animPosition * 0.4));

            float labelSize = rby * 0.54f;

            paint.setColor(lightGray.argb);
            r.set(drawX - rbx, drawY - rby, drawX + rbx, drawY + rby);
            canvas.drawArc(r, 0, 360, true, paint);
            r.set(drawX2 - rbx, drawY2 - rby, drawX2 + rbx, drawY2 + rby);
            canvas.drawArc(r, 0, 360, true, paint);

            textX = (float) (cx + rx0 * 1.25 * Math.cos(baseAngle + 0.28));
            textY = (float) (cy + ry0 * 1.25 * Math.sin(baseAngle + 0.28));
            paint.setColor(gray.argb);
            paint.setTextSize(labelSize);
            canvas.drawText("ON", textX, textY + labelSize * 0.36f, paint);

            textX = (float) (cx + rx0 * 1.22 * Math.cos(baseAngle - 0.28));
            textY = (float) (cy + ry0 * 1.22 * Math.sin(baseAngle - 0.28));
            paint.setColor(gray.argb);
            paint.setTextSize(labelSize);
            canvas.drawText("OFF", textX, textY + labelSize * 0.36f, paint);

            paint.setColor(dark.argb);
            r.set(drawX3 - wms, drawY3 - hms, drawX3 + wms, drawY3 + hms);
            canvas.drawArc(r, 0, 360, true, paint);
            textX = (float) (cx + rx0 * 1.2f * Math.cos(angle + animPosition * 0.4));
            textY = (float) (cy + ry0 * 1.2f * Math.sin(angle + animPosition * 0.4));
            paint.setColor(textColor.argb);
            paint.setTextSize(ts);
            canvas.drawText("G",textX,textY + ts*0.36f,paint);
        }

        // The pad is drawn from the outside in: a rim in palette shade 4, the face at 0.95 of the
        // radius, and a center dot at 0.1.
        paint.setColor(ArgbColor.fromPalette(w.colorIndex, 4).argb);
        r.set(cx - rx0, cy - ry0, cx + rx0, cy + ry0);
        canvas.drawArc(r, 0, 360, true, paint);

        paint.setColor(lightGray.argb);
        wms = rx0 * 0.95f;
        hms = ry0 * 0.95f;
        r.set(cx - wms, cy - hms, cx + wms, cy + hms);
        canvas.drawArc(r,0,360,true,paint);

        paint.setColor(gray.argb);
        wms = rx0 * 0.1f;
        hms = ry0 * 0.1f;
        r.set(cx - wms, cy - hms, cx + wms, cy + hms);
        canvas.drawArc(r, 0, 360, true, paint);


        // Three pairs of bars in the center-dot color, mirrored above and below center. Pair i is
        // 0.36*i of rx0 wide, sits 0.25*i of ry0 from center and is 0.05 of ry0 thick, so the
        // outermost pair lies at 0.75 of the radius.
        float sl = 0.05f;
        for (int i=1;i<4;i++) {
            float mx = rx0 * 0.18f * i;
            float my = ry0 * 0.25f * i;
            float my1 = cy - my;
            canvas.drawRect(cx - mx,my1,cx + mx,my1 + ry0*sl,paint);
            my1 = cy + my;
            canvas.drawRect(cx - mx,my1 - ry0*sl,cx + mx,my1,paint);
        }

        float x0 = valueX * rx0;
        float y0 = valueY * ry0;

        y0 *= dragScale;
        x0 *= dragScale;

        paint.setColor(ArgbColor.fromPalette(w.colorIndex,3).argb);
        drawX = cx + x0;
        // Subtracting y0 puts a positive valueY above center; this matches onTouch, where dragging
        // upward increases valueY.
        drawY = cy - y0;
        r.set(drawX - rx, drawY - ry, drawX + rx, drawY + ry);
        canvas.drawArc(r, 0, 360, true, paint);

        paint.setColor(ArgbColor.fromPalette(w.colorIndex,2).argb);
        // With FILL style and no center, this fills the chord segment from 200° to 290°, giving a
        // highlight on the upper left of the stick.
        canvas.drawArc(r, 200, 90, false, paint);
    }

    @Override
    public void onChanged(Variable variable, VariableListener source) {
        if (source != this) {
            OrientationIndicator w = (OrientationIndicator)element;
            // Variables carry -100..100; dividing by 100 and clamping gives -1..1, so 150 becomes
            // 1 and -40 becomes -0.4.
            float k = 100;
            if (w.xOutput != null && variable == w.xOutput) {
                valueX = (float)(variable.asDouble()/k);
                if (valueX > 1) valueX = 1;
                if (valueX < -1) valueX = -1;
                refresh();
            }
            if (w.yOutput != null && variable == w.yOutput) {
                valueY = (float)(variable.asDouble()/k);
                if (valueY > 1) valueY = 1;
                if (valueY < -1) valueY = -1;
                refresh();
            }
        }
    }

    @Override
    public boolean onTouch(float x, float y, int action, int pointer) {
        OrientationIndicator w = (OrientationIndicator)element;
        // Hit tests run in grid units, like the rectangle. The width-based radius rx is used for
        // both axes, so every hit area is a circle.
        RectD rect = w.getRectangle(metrics.panelSize);
        float x0 = (float)rect.left;
        float y0 = (float)rect.top;
        float width = (float)rect.width();
        float height = (float)rect.height();
        float cx = x0 + width / 2.0f;
        float cy = y0 + height / 2.0f;
        float rx = width / 2.0f;

        // Hit tests run in order (pad, then hold knob, then toggle), and the first match handles
        // the touch.
        if (action == MotionEvent.ACTION_DOWN | action == MotionEvent.ACTION_POINTER_DOWN) {
            float dx = cx - x;
            float dy = cy - y;
            if ((float) Math.sqrt(dx*dx + dy*dy) <= rx) {
                // the stick can't be dragged while the switch is on
                if (w.active) return false;
                dragStartValueX = valueX;
                dragStartValueY = valueY;
                dragStartX = x;
                dragStartY = y;
                dragPointer = pointer;
                return true;
            }
            float rbx = rx * 0.4f;
            if (w.holdKnobPosition > 0) {
                float angle = (float) ((w.holdKnobPosition - 1) * Math.PI / 2 - Math.PI / 4);
                float knobX = (float) (cx + rx * 1.1f * Math.cos(angle));
                float knobY = (float) (cy + rx * 1.1f * Math.sin(angle));
                dx = knobX - x;
                dy = knobY - y;
                if ((float) Math.sqrt(dx * dx + dy * dy) <= rbx) {
                    dragging = true;
                    knobPointer = pointer;
                    return true;
                }
            }
            if (w.tiltTogglePosition > 0) {
                // The hit test uses only the toggle's end positions: the OFF end while inactive
                // and the ON end (+0.4 rad) while active.
                float angle = (float) ((w.tiltTogglePosition-1) * Math.PI / 2 - Math.PI / 4) - 0.2f;
                float knobX = (float) (cx + rx * 1.1f * Math.cos(angle + (w.active ? 0.4f : 0)));
                float knobY = (float) (cy + rx * 1.1f * Math.sin(angle + (w.active ? 0.4f : 0)));
                dx = knobX - x;
                dy = knobY - y;
                if ((float) Math.sqrt(dx * dx + dy * dy) <= rbx) {
                    pressX = x;
                    pressY = y;
                    pressPointer = pointer;
                    return false;
                }
            }
        }
        if (action == MotionEvent.ACTION_MOVE | action == MotionEvent.ACTION_UP | action == MotionEvent.ACTION_POINTER_UP) {
            // Finger offset becomes value change: a move right by 0.35 of rx from value 0 gives
            // 0.35 / 0.7 = 0.5, which is written as 50. Screen y grows downward, so dy is start
            // minus current and an upward drag is positive.
            if (dragPointer == pointer) {
                float dx = x - dragStartX;
                float dy = dragStartY - y;
                valueX = dragStartValueX + (dx / rx) / dragScale;
                valueY = dragStartValueY + (dy / rx) / dragScale;

                if (valueX < -1) valueX = -1;
                if (valueX > 1) valueX = 1;
                if (valueY < -1) valueY = -1;
                if (valueY > 1) valueY = 1;

                // On release the drag ends, and when flag is nonzero the stick springs back to
                // center before the outputs are written, so they receive 0.
                if (action != MotionEvent.ACTION_MOVE) {
                    dragPointer = 0;
                    if (w.flag != 0) {
                        valueX = 0;
                        valueY = 0;
                    }
                }
                if (w.xOutput != null) w.xOutput.setFromDouble(valueX * 100, this);
                if (w.yOutput != null) w.yOutput.setFromDouble(valueY * 100, this);

                return true;
            }
            else if (knobPointer == pointer && w.holdKnobPosition > 0 && action != MotionEvent.ACTION_MOVE) {
                dragging = false;
                knobPointer = 0;
                if (w.active) {
                    w.resetOffset();
                }
                valueX = 0;
                valueY = 0;
                if (w.xOutput != null) w.xOutput.setFromDouble(valueX * 100, this);
                if (w.yOutput != null) w.yOutput.setFromDouble(valueY * 100, this);
                return true;
            }
            else if (pressPointer == pointer && w.tiltTogglePosition > 0) {
                float dx = x - pressX;
                float dy = y - pressY;
                // Corner 1 keeps dx and dy, corner 2 negates dx, corner 3 negates both and corner
                // 4 negates dy; the larger of the two components then counts as travel.
                if (w.tiltTogglePosition == 2) dx = -dx;
                if (w.tiltTogglePosition == 3) {
                    dx = -dx;
                    dy = -dy;
                }
                if (w.tiltTogglePosition == 4) dy = -dy;
                // Travel is measured against 0.44 of rx. From off, a component of 0.22 rx gives
                // 0.5, which stays off on release because more than 0.5 is needed; 0.3 rx gives
                // about 0.68 and turns it on. A negative value while on pulls toward off.
                float dist = Math.max(dx,dy) / (float)(rx * 1.1 * 0.4);
                animPosition = (w.active ? 1 : 0) + dist;


                if (animPosition < 0) animPosition = 0;
                if (animPosition > 1) animPosition = 1;

                if (action != MotionEvent.ACTION_MOVE) {
                    // On release the toggle snaps to a state; turning off also centers the stick
                    // and writes zero to both outputs.
                    w.active = !(animPosition <= 0.5f);
                    if (!w.active) {
                        valueX = 0;
                        valueY = 0;
                        if (w.xOutput != null) w.xOutput.setFromDouble(valueX * 100, this);
                        if (w.yOutput != null) w.yOutput.setFromDouble(valueY * 100, this);
                    }
                    animPosition = w.active ? 1 : 0;
                    color = w.active;
                    pressPointer = 0;
                }
                return true;
            }
        }
        return false;
    }
}
