/*
 * Draws a tappable tooltip in the rectangle the panel assigns to it and treats a press-and-release
 * on it as a dismissal. draw and handleTouch both need panel to be set, and a nonzero pointerId
 * marks the tooltip as held.
 */
package com.synofen.remotexy2.controls;

import android.graphics.Canvas;

import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.TouchEvent;

public class TooltipWidget {
  PagedPanel panel;
  boolean visible;
  ArgbColor color;
  String text;
  int pointerId;

  public void dismiss() {

  }

  public void draw(Canvas canvas) {
    if (!visible || panel == null) {
      return;
    }
    RectD rect = panel.tooltipRect(this);
    CanvasPainter painter = new CanvasPainter(canvas);
    // While the tooltip is held, the background and the text are both darkened by 0.2 as press
    // feedback.
    painter.setColor(color.adjustBrightness(pointerId == 0 ? 0 : -0.2));
    painter.setAlpha(0.9);
    painter.fillRect(rect);
    if (!text.equals("")) {
      painter.setColor(ArgbColor.fromRgb(0xFFFFFF).adjustBrightness(pointerId != 0 ? -0.2 : 0));
      painter.setTextSize(rect.height() * 0.35);
      painter.setBold(true);
      painter.setTextAlign(CanvasPainter.TextAlign.CENTER);
      painter.drawText(text, rect.centerX(), rect.centerY());
    }
  }

  public boolean handleTouch(TouchEvent event) {
    // A press inside the rectangle captures the pointer. The release of that same pointer calls
    // dismiss even when it ends outside the rectangle.
    if (visible && event.action == TouchEvent.TouchAction.TOUCH_DOWN) {
      RectD rect = panel.tooltipRect(this);
      if (rect.contains(event.x, event.y)) {
        pointerId = event.pointerId;
        return true;
      }
    } else if (event.action == TouchEvent.TouchAction.TOUCH_UP && pointerId == event.pointerId) {
      pointerId = 0;
      dismiss();
      return true;
    }
    return false;
  }
}
