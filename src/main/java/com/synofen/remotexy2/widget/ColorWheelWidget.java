/*
 * Lets the user pick an RGB color by dragging two handles around a wheel image. The outer handle's
 * angle (angleX) picks the hue, and the inner one's (angleY) picks a gray level or a blend of that
 * hue toward white or black. colorAt turns the angle pair into RGB, applyAngles writes it to up to
 * three outputs, and initAngles goes the other way by searching for the angles whose color is
 * nearest the outputs. onTouch starts a drag only when a press lands on a handle, and it follows
 * that pointer id until release. onChanged re-derives the angles when something else changes an
 * output.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import com.synofen.remotexy2.Drawable;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.MultiOutput;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

public class ColorWheelWidget extends ElementPainter {

    private class Rgb {
        public int red = 0;
        public int green = 0;
        public int blue = 0;
        Rgb(int r, int g, int b) {
            red = r; green = g; blue = b;
        }
    }

    /**
     * The angles are in radians, measured clockwise from the top of the wheel, matching how draw
     * and onTouch place points.
     */
    float angleX = 0;
    float angleY = 0;

    /**
     * This is the per-handle drag state: the handle angle and the touch angle at press time, plus
     * the owning pointer id. A move adds the change in touch angle to the start angle.
     */
    float dragDStart;
    float dragDOffset;
    private int touchIdX = 0;
    float dragEStart;
    float dragEOffset;
    private int touchIdY = 0;

    Bitmap wheelBitmap = null;

    public ColorWheelWidget(Element element, DeviceView metrics) {
        super(element, metrics);
        initAngles();
        wheelBitmap = BitmapFactory.decodeResource(metrics.getResources(), Drawable.rgbw_1000);
    }

    /**
     * Returns 0 to 255 for a channel whose full-strength direction is angle. The result is 255
     * within 60° of it, ramps linearly over the next 60° on each side, and is 0 beyond that. An a
     * more than half a turn past angle is shifted down a full turn first. Example: red (angle 0)
     * at a = 1.5 gives (2.094 - 1.5) / 1.047 * 255 = 144.
     */
    private int channelIntensity(double a, double angle) {
        double pi2 = 2 * Math.PI;
        if (a > pi2 / 2 + angle)
            a -= pi2;

        double pi3 = Math.PI / 3;
        if (a > angle - pi3 && a < angle + pi3)
            return 255;
        if (a > angle - 2*pi3 && a <= angle - pi3)
            return (int)( ( a - angle + 2*pi3 ) / pi3 * 255);
        if (a >= angle + pi3 && a < angle + 2*pi3)
            return (int)( ( angle + 2*pi3 - a ) / pi3 * 255);
        return 0;
    }

    private Rgb colorAt(float xAngle, float yAngle) {
        double pi2 = 2 * Math.PI;
        int red, green, blue;
        // The quarter-turn shift splits the inner track in two. The upper half, from left over the
        // top to right, becomes a in [0, π) and runs from black to white gray. The lower half,
        // from right through the bottom to left, becomes [π, 2π] and runs from white through the
        // pure hue to black.
        float a = (float)((double)yAngle + pi2 / 4);
        if (a > pi2) a = (float)(a - pi2);
        // lower half of the range gives shades of gray
        if (a < pi2/2) {
            red = (int)(a / (pi2/2) * 255);
            green = red;
            blue = red;
            return new Rgb(red, green, blue);
        }

        int red0   = channelIntensity(xAngle, 0);
        int green0 = channelIntensity(xAngle, 2 * Math.PI / 3);
        int blue0  = channelIntensity(xAngle, 2 * Math.PI / 3 * 2);

        // Past 3π/2 the hue is scaled toward black, and below it the hue is mixed toward white.
        // Example: a = 7π/4 gives h = 0.5, which halves each channel.
        if (a > 3 * pi2 / 4) {
            float h = (float)(( pi2 - a ) / (pi2 / 4));
            red   = (int)(red0 * h);
            green = (int)(green0 * h);
            blue  = (int)(blue0 * h);
        } else {
            float h = (float)(( 3 * pi2 / 4 - a ) / (pi2 / 4));
            red   = (int)( red0   + (255 - red0)   * h );
            green = (int)( green0 + (255 - green0) * h );
            blue  = (int)( blue0  + (255 - blue0)  * h );
        }
        return new Rgb(red, green, blue);
    }

    /**
     * Tries every 0.1 rad step of both angles, about 63 × 63 colorAt calls, and keeps the pair
     * whose color is nearest in squared RGB distance. A missing output counts as 0.
     */
    private void initAngles() {
        MultiOutput widget = (MultiOutput) element;

        int r = (widget.outputFirst != null ? widget.outputFirst.asInt() : 0);
        int g = (widget.outputSecond != null ? widget.outputSecond.asInt() : 0);
        int b = (widget.outputThird != null ? widget.outputThird.asInt() : 0);
        float bestAngleX = 0;
        float bestAngleY = 4.712389f; //PI * 3 / 2;

        float pi2 = (float)(Math.PI * 2);
        // This starting value is above the largest possible squared distance (3 × 255²), so the
        // first grid point always becomes the initial best. The strict comparison keeps the
        // earliest of equally near points.
        int bestDistance = 256 * 256 * 3;
        for (float ax = 0; ax < pi2; ax = (float)((double)ax + 0.1)) {
            for (float ay = 0; ay < pi2; ay = (float)((double)ay + 0.1)) {
                Rgb clr = colorAt(ax, ay);
                int dr = clr.red - r;
                int dg = clr.green - g;
                int db = clr.blue - b;
                int dist = (dr*dr + dg*dg + db*db);
                if (dist < bestDistance) {
                    bestAngleX = ax;
                    bestAngleY = ay;
                    bestDistance = dist;
                }
            }
        }
        angleX = bestAngleX;
        angleY = bestAngleY;
    }

    /**
     * Passing this as the listener makes onChanged skip these writes. Without that, every drag
     * step would re-run the grid search and snap the handles to grid points.
     */
    private void applyAngles() {
        MultiOutput widget = (MultiOutput) element;
        Rgb clr = colorAt(angleX, angleY);

        if (widget.outputFirst != null)
            widget.outputFirst.setUnsigned(clr.red, this);
        if (widget.outputSecond != null)
            widget.outputSecond.setUnsigned(clr.green, this);
        if (widget.outputThird != null)
            widget.outputThird.setUnsigned(clr.blue, this);
    }

    @Override
    public boolean onTouch(float x, float y, int action, int id) {
        MultiOutput widget = (MultiOutput) element;
        // The center comes from the rectangle as getRectangle returns it, without the cell scaling
        // that draw applies, so x and y are compared in those units.
        RectD rect = widget.getRectangle(metrics.panelSize);
        float left = (float) rect.left;
        float top = (float) rect.top;
        float width = (float) rect.width();
        float height = (float) rect.height();

        float cx = left + width / 2;
        float cy = top + height / 2;

        float dx = x - cx;
        float dy = y - cy;
        // Gives the touch direction clockwise from the top. asin covers the right-hand side, and
        // points below the center are reflected. Example: straight right gives π/2 and straight
        // down gives π.
        float angle = (float) Math.asin( dx / (float) Math.sqrt( (double) (dx * dx + dy * dy) ) );
        if (dy > 0) {
            angle = (float)( Math.PI - angle );
        }

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // Handle centers sit at 0.8 (outer) and 0.5 (inner) of the radius. A press counts when
            // it lands within a quarter radius of one, and the outer handle wins when both
            // qualify.
            float radius = width / 2;
            float dCircleX = (float)(cx + Math.sin(angleX) * radius * 0.8f);
            float dCircleY = (float)(cy - Math.cos(angleX) * radius * 0.8f);
            float eCircleX = (float)(cx + Math.sin(angleY) * radius * 0.5);
            float eCircleY = (float)(cy - radius * Math.cos(angleY) * 0.5);

            float dx1 = x - dCircleX;
            float dy1 = y - dCircleY;
            float dx2 = x - eCircleX;
            float dy2 = y - eCircleY;

            float dst1 = (float) Math.sqrt( dx1 * dx1 + dy1 * dy1 );
            float dst2 = (float) Math.sqrt( dx2 * dx2 + dy2 * dy2 );

            if (dst1 <= radius * 0.25) {
                dragDStart = angleX;
                dragDOffset = angle;
                touchIdX = id;
                return true;
            }
            else if (dst2 <= radius * 0.25) {
                dragEStart = angleY;
                dragEOffset = angle;
                touchIdY = id;
                return true;
            }
            return false;
        }
        else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            if (touchIdX == id) {
                // Wraps into the 0 to 2π range. Up actions also release the pointer id, and every
                // step pushes the new color to the outputs.
                angleX = dragDStart + (angle - dragDOffset);
                double pi2 = Math.PI * 2;
                while (angleX < 0) angleX += pi2;
                while (angleX > pi2) angleX -= pi2;
                if (action != MotionEvent.ACTION_MOVE)
                    touchIdX = 0;

                applyAngles();

                return true;
            }
            else if (touchIdY == id) {
                angleY = dragEStart + (angle - dragEOffset);
                double pi2 = Math.PI * 2;
                while (angleY < 0) angleY += pi2;
                while (angleY > pi2) angleY -= pi2;
                if (action != MotionEvent.ACTION_MOVE)
                    touchIdY = 0;

                applyAngles();

                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        MultiOutput widget = (MultiOutput) element;

        RectD rect = widget.getRectangle(metrics.panelSize);
        float left = (float) rect.left;
        float top = (float) rect.top;
        float width = (float) rect.width();
        float height = (float) rect.height();

        ArgbColor bgColor = ArgbColor.fromIndex(widget.secondColorIndex);

        left = metrics.offsetX + left * metrics.cellWidth;
        top = metrics.offsetY + top * metrics.cellHeight;
        width = width * metrics.cellWidth;
        height = height * metrics.cellHeight;

        float rx = width / 2;
        float ry = height / 2;
        float s = rx * 0.04f; // wheel ring stroke
        float t = ry * 0.04f;
        final RectF rectF = new RectF();
        float cy = top + ry;

        Paint paint = new Paint();
        float cx = left + rx;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Rect bitmapRect = new Rect(0, 0, wheelBitmap.getWidth(), wheelBitmap.getHeight());
        rectF.set(left + s / 2, top + t / 2, left + width - s, top + height - t);
        canvas.drawBitmap(wheelBitmap, bitmapRect, rectF, paint);

        // Frame
        paint.setColor(bgColor.argb);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s);
        rectF.set(left + s / 2, top + t / 2, left + width - s, top + height - t);
        canvas.drawArc(rectF, 0, 360, true, paint);

        int r = (widget.outputFirst != null ? widget.outputFirst.asInt() : 0);
        int g = (widget.outputSecond != null ? widget.outputSecond.asInt() : 0);
        int b = (widget.outputThird != null ? widget.outputThird.asInt() : 0);
        // Each output must be in 0 to 255 for its bits to stay in its own channel of this opaque
        // color.
        int color = 0xFF000000 | (r << 16) | (g << 8) | b;

        // Selected color
        float csx = rx * 0.32f;
        float csy = ry * 0.32f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        rectF.set(cx - csx, cy - csy, cx + csx, cy + csy);
        canvas.drawArc(rectF, 0, 360, true, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(bgColor.argb);
        paint.setStrokeWidth(s);
        rectF.set(cx - rx * 0.65f, cy - ry * 0.65f, cx + rx * 0.65f, cy + ry * 0.65f);
        canvas.drawArc(rectF, 0, 360, true, paint);

        rectF.set(cx - csx, cy - csy, cx + csx, cy + csy);
        paint.setStrokeWidth(s);
        canvas.drawArc(rectF, 0, 360, true, paint);

        // The labels sit on the inner handle's path, where angleY gives white (right), black
        // (left), mid gray (top) and pure hue (bottom). Adding 0.36 × the text size lowers each
        // baseline so the letters sit near those points.
        float ts = rx * 0.25f * 0.8f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF535353);
        paint.setTextSize(ts);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create("arial", Typeface.NORMAL));

        canvas.drawText("w", cx + rx * 0.48f, cy + ts * 0.36f, paint);
        canvas.drawText("b", cx - rx * 0.48f, cy + ts * 0.36f, paint);
        canvas.drawText("g", cx, cy - ry * 0.48f + ts * 0.36f, paint);
        canvas.drawText("c", cx, cy + ry * 0.48f + ts * 0.36f, paint);

        float circleSize = rx * 0.25f;
        float circleSizeY = ry * 0.25f;

        float curCircleX = (float)(cx + rx * Math.sin(angleY) * 0.49f);
        float curCircleY = (float)(cy - ry * Math.cos(angleY) * 0.49f);

        // Draw the inner handle (angleY)
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ArgbColor.fromPalette(widget.colorIndex, 3).argb);
        rectF.set(curCircleX - circleSize, curCircleY - circleSizeY, curCircleX + circleSize, curCircleY + circleSizeY);
        // The outer handle's center is needed here because the overlap gap below is measured from
        // it.
        float circleMidX = (float)(cx + rx * Math.sin(angleX) * 0.81f);
        float circleMidY = (float)(cy - ry * Math.cos(angleX) * 0.81f);

        canvas.drawArc(rectF, 0, 360, true, paint);

        // With FILL style and no center, this fills the segment from 200° to 290°. Android counts
        // those degrees clockwise from 3 o'clock, so the segment lies in the upper left.
        paint.setColor(ArgbColor.fromPalette(widget.colorIndex, 2).argb);
        canvas.drawArc(rectF, 200, 90, false, paint);

        // Where the handles overlap, cut a gap around the outer handle
        float deltaX = curCircleX - circleMidX;
        float deltaY = curCircleY - circleMidY;
        float len1 = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        // The handles overlap when their centers are less than two radii apart. angle1 is half the
        // angle that the overlap spans, seen from the outer center. deltaAngle points toward the
        // inner handle, clockwise from the top, and subtracting π/2 moves its zero to Android's 3
        // o'clock.
        if (len1 < circleSize * 2) {
            float len2 = len1 / 2;
            float len3 = (float)Math.sqrt( circleSize * circleSize - len2 * len2 );
            float len4 = len3 / len2;
            float angle1 = (float) Math.atan(len4);

            float deltaAngle = (float) Math.asin(deltaX / len1);
            if (deltaY > 0) {
                deltaAngle = (float)( Math.PI - deltaAngle );
            }
            float angle2 = (float)(deltaAngle - Math.PI / 2) - angle1;

            float clipOffset = 1.05f;
            float csize = circleSize * clipOffset;
            float cclipSize = circleSizeY * clipOffset;

            // Draws a white wedge, 5% larger than the handle, spanning 2·angle1 around that
            // direction, converted at 57.2957° per radian. The outer handle is drawn over it,
            // which leaves a thin white edge where it covers the inner handle.
            paint.setColor(0xFFFFFFFF);
            rectF.set(circleMidX - csize, circleMidY - cclipSize, circleMidX + csize, circleMidY + cclipSize);
            canvas.drawArc(rectF, angle2 * 57.2957f, angle1 * 57.2957f * 2, true, paint);
        }

        // Draw the outer handle (angleX)
        paint.setColor(ArgbColor.fromPalette(widget.colorIndex, 3).argb);
        rectF.set(circleMidX - circleSize, circleMidY - circleSizeY, circleMidX + circleSize, circleMidY + circleSizeY);
        canvas.drawArc(rectF, 0, 360, true, paint);

        paint.setColor(ArgbColor.fromPalette(widget.colorIndex, 2).argb);
        canvas.drawArc(rectF, 200, 90, false, paint);
    }

    @Override
    public void onChanged(Variable variable, VariableListener listener) {
        // Skips its own writes. A change to any output made elsewhere re-derives both angles and
        // redraws.
        if (listener == this)
            return;
        MultiOutput widget = (MultiOutput) element;
        if (variable == widget.outputFirst || variable == widget.outputSecond || variable == widget.outputThird) {
            initAngles();
            refresh();
        }
    }
}
