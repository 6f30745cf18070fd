/*
 * Draws a row or column of lettered round items for an Indicator element and lets the user pick
 * one by touch, storing the chosen index in the element's unsigned byte output. The float position
 * field is shared by all three paths: onChanged sets it from the variable, onTouch slides it
 * during a drag and rounds it on release, and draw places the selection disc at position times the
 * item spacing. The inverted field picks the axis (0 stacks items vertically, other values lay
 * them out horizontally) and index gives the item count.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.Indicator;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.variable.UnsignedByteVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

public class LetterSelector extends ElementPainter {
    /**
     * Labels by item index; draw reads LETTERS[i] for each i below the element's index count.
     */
    private static final String[] LETTERS = {
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P"
    };

    /**
     * Selected item as a float index: whole while at rest, fractional while a drag is in progress
     * so the selection disc slides between items.
     */
    float position = 0f;
    /**
     * Id of the pointer that started the current drag; move and release events from other pointers
     * fall through and return false.
     */
    private int pointerId = 0;
    /**
     * Where the tracked pointer went down; drag distances are measured from this point, not from
     * the item centres.
     */
    private float touchX;
    private float touchY;
    /**
     * Item index nearest the initial touch, the base that the drag distance in items is added to.
     */
    int startOffset = 0;

    public LetterSelector(Element element, DeviceView metrics) {
        super(element, metrics);

        // Syncs the initial selection with the variable through the same clamping path as later
        // updates; a null origin never equals this, so onChanged does not skip it.
        UnsignedByteVariable variable = ((Indicator) element).outputHandle;
        if (variable != null) {
            onChanged(variable, null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Indicator indicator = (Indicator) element;

        // getRectangle gives the element in cell units; the lines below turn it into pixels with
        // the cell size and panel offset.
        RectD relativeRect = indicator.getRectangle(metrics.panelSize);

        float x = (float) relativeRect.left;
        float y = (float) relativeRect.top;
        float w = (float) relativeRect.width();
        float h = (float) relativeRect.height();

        int orientation = indicator.inverted;
        int maxIndex = indicator.index;

        ArgbColor color1 = ArgbColor.fromIndex(indicator.secondColorIndex);
        ArgbColor color2 = color1.adjustBrightness(0.2);

        x = metrics.offsetX + x * metrics.cellWidth;
        y = metrics.offsetY + y * metrics.cellHeight;
        w = w * metrics.cellWidth;
        h = h * metrics.cellHeight;

        float radius2;
        float radius;
        float textSize;
        float gap;

        // Items fill the long axis: with h 160 and 4 items, radius is 160 / 4 * 0.55 = 22 and the
        // centre spacing is (160 - 44) / 3 ≈ 38.7, so the end discs touch both edges and the 44
        // wide discs overlap their neighbours.
        if (orientation == 0) {
            radius = h / maxIndex * 0.55f;
            gap = (h - 2 * radius) / (maxIndex - 1);
            // radius is vertical and radius2 horizontal; converting through the cell size makes
            // both the same length in cell units, so each item is an ellipse shaped like a cell.
            radius2 = radius / metrics.cellHeight * metrics.cellWidth;
        } else {
            radius2 = w / maxIndex * 0.55f;
            gap = (w - 2 * radius2) / (maxIndex - 1);
            radius = radius2 / metrics.cellWidth * metrics.cellHeight;
        }

        // Moves x and y to the centre of the first item; each later centre is offset by i * gap
        // along the axis.
        x = x + radius2;
        y = y + radius;

        // Nested shapes, each scaled in both axes: 0.7 ring, 0.6 inner disc and 0.8 selection
        // disc.
        float radiusA = radius2 * 0.7f;
        float radiusB = radius * 0.7f;

        float radiusC = radius2 * 0.6f;
        float radiusD = radius * 0.6f;

        float radiusE = radius2 * 0.8f;
        float radiusF = radius * 0.8f;

        // Text height follows the vertical radius only.
        textSize = radius * 0.9f;

        RectF rectF = new RectF();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTypeface(Typeface.create("arial", Typeface.BOLD));

        // Each item is layered: a full disc in color1, a 0.7 disc in the brighter color2 leaving a
        // color1 rim, a 0.6 color1 disc on top leaving a thin color2 ring, then the letter in
        // color2.
        for (int i = 0; i < maxIndex; i++) {
            paint.setColor(color1.argb);

            if (orientation == 0) {
                float py = y + i * gap;
                rectF.set(x - radius2, py - radius, x + radius2, py + radius);
            } else {
                float px = x + i * gap;
                rectF.set(px - radius2, y - radius, px + radius2, y + radius);
            }

            // A 360 degree arc with useCenter true and FILL style fills the whole oval.
            canvas.drawArc(rectF, 0, 360, true, paint);

            paint.setColor(color2.argb);

            if (orientation == 0) {
                float py = y + i * gap;
                rectF.set(x - radiusA, py - radiusB, x + radiusA, py + radiusB);
            } else {
                float px = x + i * gap;
                rectF.set(px - radiusA, y - radiusB, px + radiusA, y + radiusB);
            }

            canvas.drawArc(rectF, 0, 360, true, paint);

            paint.setColor(color1.argb);

            if (orientation == 0) {
                float py = y + i * gap;
                rectF.set(x - radiusC, py - radiusD, x + radiusC, py + radiusD);
            } else {
                float px = x + i * gap;
                rectF.set(px - radiusC, y - radiusD, px + radiusC, y + radiusD);
            }

            canvas.drawArc(rectF, 0, 360, true, paint);

            paint.setColor(color2.argb);

            if (orientation == 0) {
                // drawText takes the baseline; lowering it by 0.36 of the text size roughly
                // centres the capital letter on the item.
                canvas.drawText(LETTERS[i], x, y + i * gap + textSize * 0.36f, paint);
            } else {
                canvas.drawText(LETTERS[i], x + i * gap, y + textSize * 0.36f, paint);
            }
        }

        // The selection disc is drawn after all items so it covers one, at position * gap from the
        // first centre, in palette shade 3.
        paint.setColor(ArgbColor.fromPalette(indicator.colorIndex, 3).argb);

        if (orientation == 0) {
            rectF.set(x - radiusE, y + gap * position - radiusF, x + radiusE, y + gap * position + radiusF);
        } else {
            rectF.set(x + gap * position - radiusE, y - radiusF, x + gap * position + radiusE, y + radiusF);
        }

        canvas.drawArc(rectF, 0, 360, true, paint);

        paint.setColor(ArgbColor.fromPalette(indicator.colorIndex, 2).argb);
        // With useCenter false and FILL style this fills the segment between a 90 degree arc and
        // its chord; Android angles run clockwise from the positive x axis, so 200 to 290 degrees
        // sits on the upper left.
        canvas.drawArc(rectF, 200, 90, false, paint);
    }

    @Override
    public void onChanged(final Variable source, VariableListener origin) {
        // Skips updates this painter caused itself, since onTouch already set position when it
        // wrote the value.
        if (origin != this) {
            Indicator indicator = (Indicator) element;
            if (indicator.outputHandle != null) {
                // Clamps to 0..index-1; with 4 items a value of 9 becomes 3.
                position = source.asInt();
                int topIndex = indicator.index - 1;
                if (position >= topIndex) {
                    position = topIndex;
                }
                if (position < 0) {
                    position = 0;
                }
                refresh();
            }
        }
    }

    @Override
    public boolean onTouch(float x, float y, int action, int actionId) {
        Indicator indicator = (Indicator) element;

        RectD relativeRect = indicator.getRectangle(metrics.panelSize);

        float x2 = (float) relativeRect.left;
        float y2 = (float) relativeRect.top;
        float w = (float) relativeRect.width();
        float h = (float) relativeRect.height();

        int orientation = indicator.inverted;
        int maxIndex = indicator.index;

        float radius;
        float gap;

        if (orientation == 0) {
            radius = h / maxIndex * 0.55f;
            gap = (h - 2 * radius) / (maxIndex - 1);
        } else {
            radius = w / maxIndex * 0.55f;
            gap = (w - 2 * radius) / (maxIndex - 1);
        }

        // Action codes match MotionEvent: 0 down, 5 pointer down, 2 move, 1 up, 6 pointer up.
        if (action == 0 || action == 5) {
            // The hit test uses the unscaled rectangle, so touch coordinates share getRectangle's
            // units; the right edge is exclusive, the bottom inclusive.
            if (x2 <= x && x2 + w > x && y2 <= y && y2 + h >= y) {
                if (orientation == 0) {
                    // Picks the nearest item centre: with h 4 and 4 items, radius is 0.55 and gap
                    // about 0.967, so a touch 2.5 below the top gives (2.5 - 0.55) / 0.967 ≈ 2.02,
                    // rounded to 2.
                    startOffset = Math.round((y - y2 - radius) / gap);
                } else {
                    startOffset = Math.round((x - x2 - radius) / gap);
                }
                // Touches in the end margins round outside the range, e.g. at the very top (0 -
                // 0.55) / 0.967 rounds to -1 and is clamped to 0.
                startOffset = Math.max(0, Math.min(startOffset, maxIndex - 1));
                position = startOffset;
                touchX = x;
                touchY = y;
                pointerId = actionId;

                return true;
            }
        } else if ((action == 2 || action == 1 || action == 6) && pointerId == actionId) {
            float diff;

            if (orientation == 0) {
                diff = y - touchY;
            } else {
                diff = x - touchX;
            }

            // Relative drag: moving one gap from the touch point moves the selection by one item.
            position = startOffset + diff / gap;
            if (position < 0) {
                position = 0;
            }
            if (position >= maxIndex - 1) {
                position = maxIndex - 1;
            }
            // On release the float is rounded to the nearest item, written with this as origin,
            // and the pointer slot cleared.
            if (action != 2) {
                int i = Math.round(position);
                UnsignedByteVariable t = indicator.outputHandle;
                if (t != null) {
                    t.setUnsigned(i, this);
                }
                position = i;
                pointerId = 0;
            }

            return true;
        }

        return false;
    }
}
