/*
 * Draws a knob on a straight track for a Switch element and maps touch drags to a signed byte
 * output. The float value, 0 at the bottom or left end and 1 at the top or right, is shared:
 * onChanged derives it from the variable according to mode, onTouch changes it by drag distance
 * and writes it back on each move and release, and draw places the knob from it. mode selects the
 * mapping (0: 0..100, 1: -100..100, 2: 100..0) and inverted picks vertical (0) or horizontal
 * layout.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.Switch;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.variable.ByteVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

public class Slider extends ElementPainter {
    /**
     * Knob position as a fraction of track travel, kept within 0..1.
     */
    float value = 0.f;
    /**
     * Knob position that matches a variable value of 0 in the current mode; with latching set to 1
     * the knob returns to it on release.
     */
    float snapValue = 0.f;
    private int pointerId = 0;
    /**
     * value when the drag began; drags add to it instead of jumping to the touch point.
     */
    private float startValue = 0.f;
    private float touchX;
    private float touchY;

    public Slider(Element element, DeviceView metrics) {
        super(element, metrics);

        ByteVariable variable = ((Switch) element).outputHandle;
        if (variable != null) {
            onChanged(variable, null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Switch slider = (Switch) element;

        RectD relativeRect = slider.getRectangle(metrics.panelSize);

        float x = (float) relativeRect.left;
        float y = (float) relativeRect.top;
        float w = (float) relativeRect.width();
        float h = (float) relativeRect.height();

        int mode = slider.mode;
        int orientation = slider.inverted;

        ArgbColor color1 = ArgbColor.fromIndex(slider.secondColorIndex);
        float radius;
        float sliderWidth;
        float sliderHeight;
        float topPos;

        float width = w * metrics.cellWidth;
        float height = h * metrics.cellHeight;

        // Vertical: x becomes the centre column and y the top edge. Horizontal: x is the left edge
        // and y the centre row.
        if (orientation == 0) {
            x = metrics.offsetX + (x + w / 2) * metrics.cellWidth;
            y = metrics.offsetY + y * metrics.cellHeight;
            radius = width / 2;
            // The knob spans the element's cross size; its length along the track is the same
            // cell-unit length converted to the other axis, so it stays round in cell units.
            sliderWidth = radius / metrics.cellWidth * metrics.cellHeight;
            // Track thickness is 0.1 of the cross size, 0.05 on each side of the centre line.
            sliderHeight = 0.05f * width;
            // Travel excludes one knob length: height 200 and sliderWidth 20 give 160, so value
            // 0.5 puts the knob from y+80 to y+120, centred in the element.
            topPos = value * (height - 2 * sliderWidth);
        } else {
            x = x * metrics.cellWidth + metrics.offsetX;
            y = metrics.offsetY + (y + h / 2) * metrics.cellHeight;
            sliderWidth = height / 2;
            radius = sliderWidth / metrics.cellHeight * metrics.cellWidth;
            sliderHeight = 0.05f * height;
            topPos = value * (width - 2 * radius);
        }

        RectF rectF = new RectF();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setColor(color1.argb);

        if (orientation == 0) {
            // The track runs between the knob centres at the two ends of travel.
            canvas.drawRect(x - sliderHeight, y + sliderWidth, x + sliderHeight, y + height - sliderWidth, paint);
        } else {
            canvas.drawRect(x + radius, y - sliderHeight, x + width - radius, y + sliderHeight, paint);
        }

        paint.setColor(ArgbColor.fromPalette(slider.colorIndex, 3).argb);

        if (orientation == 0) {
            // The vertical knob is measured up from the bottom edge, so value 1 sits at the top.
            rectF.set(x - radius, (y + height - topPos) - (2 * sliderWidth), x + radius, y + height - topPos);
        } else {
            rectF.set(x + topPos, y - sliderWidth, x + topPos + (2 * radius), y + sliderWidth);
        }

        canvas.drawArc(rectF, 0, 360, true, paint);

        paint.setColor(ArgbColor.fromPalette(slider.colorIndex, 2).argb);
        // Fills the segment between a 90 degree arc from 200 degrees and its chord in shade 2, a
        // highlight on the knob's upper left.
        canvas.drawArc(rectF, 200, 90, false, paint);
    }

    @Override
    public void onChanged(Variable source, VariableListener origin) {
        // Ignores this painter's own writes, whose value is already held.
        if (origin != this) {
            Switch slider = (Switch) element;

            if (slider.outputHandle != null) {
                // Mode 1: -50 gives (-50 + 100) / 200 = 0.25; mode 2 reverses, so 25 gives 0.75.
                // Any other mode leaves value and snapValue unchanged.
                if (slider.mode == 0) {
                    value = (float) (source.asDouble() / 100);
                    snapValue = 0.f;
                } else if (slider.mode == 1) {
                    value = (float) ((source.asDouble() + 100) / 200);
                    snapValue = 0.5f;
                } else if (slider.mode == 2) {
                    value = (float) ((100 - source.asDouble()) / 100);
                    snapValue = 1.f;
                }
                if (value > 1) {
                    value = 1;
                }
                if (value <= 0) {
                    value = 0;
                }
                refresh();
            }
        }
    }

    @Override
    public boolean onTouch(float x, float y, int action, int actionId) {
        Switch slider = (Switch) element;

        RectD relativeRect = slider.getRectangle(metrics.panelSize);

        float x2 = (float) relativeRect.left;
        float y2 = (float) relativeRect.top;
        float w = (float) relativeRect.width();
        float h = (float) relativeRect.height();

        int orientation = slider.inverted;

        float radius;
        float gap;

        if (orientation == 0) {
            radius = w / 2;
            // radius / 2 * 2 equals radius, so gap is the travel along the track, the length minus
            // one knob, in getRectangle's units.
            gap = h - 2 * (radius / 2 * 2);
        } else {
            radius = h / 2;
            gap = w - 2 * (radius / 2 * 2);
        }

        float diff;
        if ((action == 0) | (action == 5)) {
            // Grabbing anywhere in the element starts a drag; the knob does not jump to the
            // finger.
            if (x2 <= x && x2 + w > x && y2 <= y && y2 + h >= y) {
                pointerId = actionId;
                startValue = value;
                touchX = x;
                touchY = y;

                return true;
            }
        } else if (((action == 2) | (action == 1) | (action == 6)) && pointerId == actionId) {
            if (orientation == 0) {
                // Screen y grows downward, so the sign is flipped to make an upward drag raise a
                // vertical slider.
                diff = touchY - y;
            } else {
                diff = x - touchX;
            }
            value = startValue + diff / gap;
            if (value < 0) {
                value = 0;
            }
            if (value > 1) {
                value = 1;
            }
            // Release clears the tracked pointer and, if latching is 1, snaps to the zero point
            // before the final write.
            if (action != 2) {
                pointerId = 0;
                if (slider.latching == 1) {
                    value = snapValue;
                }
            }

            ByteVariable handle = slider.outputHandle;
            if (handle != null) {
                double d;
                // Inverts the mapping in onChanged: mode 1 with value 0.75 gives 200 * 0.25 = 50.
                if (slider.mode == 0) {
                    d = 100.f * value;
                } else if (slider.mode == 1) {
                    d = 200 * (value - 0.5);
                } else if (slider.mode == 2) {
                    d = 100.f * (1 - value);
                } else {
                    // Other modes still consume the event but write nothing.
                    return true;
                }
                handle.setFromDouble(d, this);
            }

            return true;
        }

        return false;
    }
}
