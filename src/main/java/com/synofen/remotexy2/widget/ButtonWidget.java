/*
 * Draws a selector element as a rounded button and, when a press is released inside it, passes the
 * element's two selection values to the layout's visibility handling. draw maps the element's grid
 * rectangle to pixels with the view's offsets and cell sizes. It paints an outer face, an inset
 * plate unless sort is 1, and a bold title cut down to fit. onTouch stores the pressing pointer in
 * touchId, which draw reads to darken the colours. onTouch tests raw touch coordinates against the
 * unscaled grid rectangle, so callers must pass points in grid units.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.SelectorWidget;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;

public class ButtonWidget extends ElementPainter {
    /**
     * Pointer id of the press in progress; 0 means no press is being tracked, and draw shows the
     * pressed look for any other value.
     */
    private int touchId = 0;
    public ButtonWidget(Element element, DeviceView metrics) {
        super(element, metrics);
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle is in grid cells here and is converted to pixels below.
        RectD boundsD = ((SelectorWidget)element).getRectangle(metrics.panelSize);
        float x = (float)boundsD.left;
        float y = (float)boundsD.top;
        float width = (float)boundsD.width();
        float height = (float)boundsD.height();
        // corner radii and border are based on the unscaled height
        float gridHeight = height;
        // Grid to pixels per axis, e.g. left 2, cellWidth 10 and offsetX 5 give x = 5 + 2 * 10 =
        // 25.
        x = metrics.offsetX + x * metrics.cellWidth;
        y = metrics.offsetY + y * metrics.cellHeight;
        width *= metrics.cellWidth;
        height *= metrics.cellHeight;
        String title = ((SelectorWidget)element).title;

        ArgbColor textColor = ArgbColor.fromIndex(((SelectorWidget)element).color);
        ArgbColor backgroundColor;
        // From protocol 17 on, columns colours a valid selection and colorIndex the other case.
        // Older protocols use colorIndex as a palette index when the selection is invalid.
        if(((SelectorWidget)element).device.version >= 17) {
            if (((SelectorWidget)element).isSelectionValid(metrics.layout)) {
                backgroundColor = ArgbColor.fromIndex(((SelectorWidget)element).columns);
            } else {
                backgroundColor = ArgbColor.fromIndex(((SelectorWidget)element).colorIndex);
            }
        } else {
            if (!((SelectorWidget)element).isSelectionValid(metrics.layout)) {
                backgroundColor = ArgbColor.fromPalette(((SelectorWidget)element).colorIndex, 4);
            } else {
                backgroundColor = ArgbColor.fromIndex(((SelectorWidget)element).colorIndex);
            }
        }
        // While pressed, background and text are both darkened by 0.2, which also darkens every
        // face shade derived below.
        if (touchId != 0) {
            backgroundColor = backgroundColor.adjustBrightness(-0.2f);
            textColor = textColor.adjustBrightness(-0.2f);
        }
        ArgbColor faceColor = backgroundColor;

        // sort 0 and 2 give the outer face shades 1 and 2 of the background; sort 1 keeps the face
        // equal to the background and skips the inset plate.
        if(((SelectorWidget)element).sort == 0) {
            faceColor = backgroundColor.shade(1);
        }
        if(((SelectorWidget)element).sort == 2) {
            faceColor = backgroundColor.shade(2);
        }
        float cx = x + width / 2;
        float cy = y + height / 2;
        // The grid height is scaled separately by cell width and cell height, giving elliptical
        // corners, e.g. gridHeight 10, cellWidth 4 and cellHeight 3 give r1 = 16 and r2 = 13.95.
        float r1 = 0.8f * gridHeight / 2 * metrics.cellWidth;
        float r2 = 0.93f * gridHeight / 2 * metrics.cellHeight;

        RectF buttonRect = new RectF();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(faceColor.argb);
        buttonRect.set(x, y, x + width, y + height);
        canvas.drawRoundRect(buttonRect, r1, r2, paint);
        if (((SelectorWidget)element).sort != 1) {
            paint.setColor(backgroundColor.argb);
            // The inset is 5% of the grid height on each side, converted per axis; the corner
            // radii shrink by the same amounts so the inner curve follows the outer one.
            float r3 = 0.05f * gridHeight;
            float u3 = r3 * metrics.cellWidth;
            float v3 = r3 * metrics.cellHeight;
            buttonRect.set(x + u3, y + v3, x + width - u3, y + height - v3);
            canvas.drawRoundRect(buttonRect, r1 - u3, r2 - v3, paint);
        }

        paint.setColor(textColor.argb);
        // Text size is 70% of the pixel height, r is a total horizontal margin of 20% of the
        // height, and vsp moves the baseline down so the glyphs sit around the centre.
        float u = 0.70f * height;
        paint.setTextSize(u);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
        float r = 0.2f * height;
        float vsp = u * 0.36f;
        // Drops one character at a time from the end until the text plus margin fits; the length
        // check stops the loop once the title is empty.
        while (paint.measureText(title) + r > width && title.length() > 0) {
            title = title.substring(0, title.length() - 1);
        }
        canvas.drawText(title, cx, cy + vsp, paint);
    }

    @Override
    public boolean onTouch(float x, float y, int action, int pointerId) {
        RectD boundsD = ((SelectorWidget)element).getRectangle(metrics.panelSize);
        float x1 = (float)boundsD.left;
        float y1 = (float)boundsD.top;
        float x2 = x1 + (float)boundsD.width();
        float y2 = y1 + (float)boundsD.height();
        // 0 and 5 equal Android's MotionEvent ACTION_DOWN and ACTION_POINTER_DOWN values, and 1
        // and 6 equal ACTION_UP and ACTION_POINTER_UP; a press counts only if it starts inside the
        // rectangle.
        if (action == 0 || action == 5) {
            if (x1 <= x && x2 >= x && y1 <= y && y2 >= y) {
                touchId = pointerId;
                return true;
            }
        } else if (action == 1 || action == 6) {
            // A release by the tracked pointer always ends the press and consumes the event. The
            // selection is applied only if the release is still inside the rectangle.
            if (touchId == pointerId) {
                if (x1 <= x && x2 >= x && y1 <= y && y2 >= y) {
                    metrics.layout.applyVisibility(((SelectorWidget)element).selectedA, ((SelectorWidget)element).selectedB);
                }
                touchId = 0;
                return true;
            }
        }
        return false;
    }
}
