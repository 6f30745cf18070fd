/*
 * Draws a two-state toggle and flips its boolean output when a press is released inside the shape.
 * handleTouch follows one pointer, updating the pressed look as it leaves or re-enters the shape.
 * draw picks the colors and text for the current output state and darkens them while pressed.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.TextInputWidget;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.TouchEvent;

public class ToggleWidget extends ElementPainter {

    private int activeTouchId = 0;
    private boolean pressed = false;

    public ToggleWidget(Element element, DeviceView metrics) {
        super(element, metrics);
    }

    @Override
    public boolean onTouch(float x, float y, int action, int id) {
        // Touches are handled in handleTouch, and this callback consumes none.
        return false;
    }

    @Override
    public boolean handleTouch(TouchEvent touch) {
        TextInputWidget widget = (TextInputWidget) element;
        // With no output there is nothing to toggle, so every touch is declined.
        if (widget.output == null) {
            return false;
        }
        if (touch.action == TouchEvent.TouchAction.TOUCH_DOWN) {
            if (!hitTest(widget.kind, touch.x, touch.y))
                return false;
            activeTouchId = touch.pointerId;
            pressed = true;
            return true;
        }
        else if (touch.action == TouchEvent.TouchAction.TOUCH_MOVE) {
            if (touch.pointerId != activeTouchId)
                return false;
            // Returns true only when the pressed look flips.
            boolean b = hitTest(widget.kind, touch.x, touch.y);
            if (b != pressed) {
                pressed = b;
                return true;
            }
            return false;
        }
        else if (touch.action == TouchEvent.TouchAction.TOUCH_UP) {
            if (touch.pointerId != activeTouchId)
                return false;
            activeTouchId = 0;
            pressed = false;
            // A release outside the shape cancels the press, but it still returns true because the
            // pressed state was just cleared.
            if (hitTest(widget.kind, touch.x, touch.y)) {
                widget.output.setFromBoolean(!widget.output.asBoolean(), this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        TextInputWidget widget = (TextInputWidget) element;
        CanvasPainter painter = new CanvasPainter(canvas);

        RectD rip = getBounds();
        ArgbColor color = ArgbColor.fromIndex(widget.y);
        String text = widget.hint;
        ArgbColor textColor = ArgbColor.fromIndex(widget.hintId);

        // The off state, which also covers a missing output, fills from index y and uses the hint
        // text in color hintId. The on state uses index x, the text field and textId.
        if (widget.output!=null && widget.output.asBoolean()) {
            color = ArgbColor.fromIndex(widget.x);
            text = widget.text;
            textColor = ArgbColor.fromIndex(widget.textId);
        }

        // The -0.2 brightness step applies to whichever state's colors were chosen.
        if (pressed) {
            color = color.adjustBrightness(-0.2);
            textColor = textColor.adjustBrightness(-0.2);
        }

        drawShape(painter, widget.kind, widget.align, color);
        painter.setBold(true);
        painter.setColor(textColor);

        painter.drawTextInRect(rip.scaled(0.8), (widget.kind == 0), text);
    }

}
