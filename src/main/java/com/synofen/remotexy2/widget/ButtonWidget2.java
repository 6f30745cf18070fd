/*
 * Paints a ValueWidget as a rectangle filled with its palette color, then strokes a border chosen
 * by the element's value, using lighter and darker shades of that color. It never consumes a
 * touch, because onTouch always returns false.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.ValueWidget;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;

public class ButtonWidget2 extends ElementPainter {

    public ButtonWidget2(Element element, DeviceView metrics) {
        super(element, metrics);
    }

    @Override
    public boolean onTouch(float x, float y, int action, int id) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        ValueWidget widget = (ValueWidget) element;

        // The rectangle is in grid units, and the pixel box below is built from the view's offsets
        // and cell sizes. Example: offsetX 10, cellWidth 4, left 3 and width 5 give a left edge of
        // 22 and a right edge of 42.
        RectD rect = widget.getRectangle(metrics.panelSize);
        float left = (float) rect.left;
        float top = (float) rect.top;
        float width = (float) rect.width();
        float height = (float) rect.height();

        ArgbColor bgColor = ArgbColor.fromIndex(widget.colorIndex);

        left = metrics.offsetX + left * metrics.cellWidth;
        top = metrics.offsetY + top * metrics.cellHeight;
        float right = left + width * metrics.cellWidth;
        float bottom = top + height * metrics.cellHeight;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor.argb);
        canvas.drawRect(left, top, right, bottom, paint);

        // These are four shades of the background, at brightness steps of -0.7, -0.4, +0.7 and
        // +0.4. The bevel uses all four, so the value only changes which shade lands on which
        // edge.
        int colorOut1 = bgColor.adjustBrightness(-0.7f).argb;
        int colorOut2 = bgColor.adjustBrightness(-0.4f).argb;
        int colorIn1 = bgColor.adjustBrightness(0.7f).argb;
        int colorIn2 = bgColor.adjustBrightness(0.4f).argb;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        // 0: plain border, 3: no border, otherwise a two-tone bevel
        if (widget.value == 0) {
            paint.setColor(colorOut2);
            canvas.drawRect(left, top, right, bottom, paint);
        } else if (widget.value != 3) {
            int color1 = colorIn1;
            int color2 = colorOut1;
            int color3 = colorOut2;
            int color4 = colorIn2;
            // Value 1 swaps both pairs, so its edges take the opposite shades from every other
            // bevelled value, such as 2.
            if (widget.value == 1) {
                color1 = colorOut1;
                color2 = colorIn1;
                color3 = colorIn2;
                color4 = colorOut2;
            }

            // The order matters. The inset and full rectangles colour all four edges, and the
            // lines then overwrite only the right and bottom edges, so the top and left keep
            // color3 and color2.
            paint.setColor(color3);
            canvas.drawRect(left + 1, top + 1, right - 1, bottom - 1, paint);

            paint.setColor(color2);
            canvas.drawRect(left, top, right, bottom, paint);

            paint.setColor(color1);
            canvas.drawLine(right - 1, top + 1, right - 1, bottom - 1, paint);
            canvas.drawLine(right - 1, bottom - 1, left + 1, bottom - 1, paint);

            paint.setColor(color4);
            canvas.drawLine(right, top, right, bottom, paint);
            canvas.drawLine(right, bottom, left, bottom, paint);
        }
    }

}
