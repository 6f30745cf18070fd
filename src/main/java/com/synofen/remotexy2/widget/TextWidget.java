/*
 * Draws the element's text in bold, left-aligned at the element's left edge, in the color given by
 * colorIndex; touches are ignored.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;

public class TextWidget extends ElementPainter {

    public TextWidget(Element element, DeviceView device) {

        super(element, device);
    }

    @Override
    public void draw(Canvas canvas)  {
        com.synofen.remotexy2.element.TextWidget w = (com.synofen.remotexy2.element.TextWidget) element;

        RectD rect = w.getRectangle(metrics.panelSize);
        float x = (float)rect.left;
        float y = (float)rect.top;
        float width2 = (float)rect.width();
        float height = (float)rect.height();

        int color = w.colorIndex;

        float x0 = metrics.offsetX + x * metrics.cellWidth;
        float y0 = metrics.offsetY + (y + height / 2.0f) * metrics.cellHeight;

        ArgbColor color1 = ArgbColor.fromIndex(color);

        // The font size equals the element height in pixels. Placing the baseline at the vertical
        // middle plus 0.36 of that size centers the text roughly within the rectangle.
        float fontSize = height * metrics.cellHeight;

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
        Typeface typeface = Typeface.create("arial", Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setColor(color1.argb);

        canvas.drawText(w.text, x0, y0 + fontSize * 0.36f, paint);
    }

    @Override
    public boolean onTouch(float x, float y, int action, int pointerId) {
        return false;
    }
}
