/*
 * Draws a StringListElement's lines as a scrolling monospace list and scrolls it by vertical
 * drags. draw copies only the visible lines while holding the lock on element.lines and paints
 * them after releasing it. handleTouch only changes scrollOffset and autoScroll, which the next
 * draw clamps and turns into a list position. While autoScroll is on, the newest line stays at the
 * bottom.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.graphics.Typeface;

import java.util.ArrayList;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.StringListElement;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.TouchEvent;

public class ScrollTextWidget extends ElementPainter {
  int activePointer = 0;
  double touchStartY = 0;
  boolean autoScroll = true;
  long scrollOffset = 0;
  long scrollOffsetAtTouch = 0;

  public ScrollTextWidget(Element element, DeviceView metrics) {
    super(element, metrics);
  }

  @Override
  public void draw(Canvas canvas) {
    StringListElement element = (StringListElement) this.element;
    CanvasPainter painter = new CanvasPainter(canvas);
    RectD rect = getBounds();
    ArgbColor textColor = ArgbColor.fromIndex(element.colorIndex);
    painter.setColor(ArgbColor.fromIndex(element.secondColorIndex));
    painter.fillRect(rect);

    canvas.save();
    canvas.clipRect(rect.toRectF());
    // Each line is lineCount * cellHeight / 2 pixels tall, and the left padding is 30% of that.
    final double textHeight = element.lineCount * metrics.cellHeight / 2.0f;
    final double textPadX = textHeight * 0.3;
    final double visibleHeight = rect.height() - textPadX;

    final ArrayList<String> lines = new ArrayList<>();
    double firstPos;
    double bottomLimit;
    synchronized (element.lines) {
      double listTop;
      listTop = visibleHeight - element.lines.size() * textHeight;

      // Content shorter than the view is pinned to the top and keeps following new lines.
      if (listTop > 0) {
        autoScroll = true;
        listTop = 0;
      }

      if (autoScroll) {
        scrollOffset = (long) (element.lines.size() * textHeight - visibleHeight);
      } else {
        // Scrolling past the last line clamps the offset to the bottom and switches following back
        // on.
        if (scrollOffset > -listTop) {
          scrollOffset = (long) (-listTop);
          autoScroll = true;
        }
        listTop = -scrollOffset;
      }

      // Finds the first line that is at least partly visible and its top edge. For example, 20 px
      // lines with listTop -50 give index 2 at -10.
      int firstIndex = (int) Math.floor(-listTop / textHeight);
      firstPos = firstIndex * textHeight + listTop;
      bottomLimit = visibleHeight + textHeight;
      double y = firstPos;
      // copy only the lines that fall into the visible area
      while (y < bottomLimit && firstIndex < element.lines.size()) {
        y += textHeight;
        lines.add(element.lines.get(firstIndex++));
      }
    }

    painter.setTextSize(textHeight);
    painter.setTextAlign(CanvasPainter.TextAlign.LEFT);
    painter.setTypeface(Typeface.MONOSPACE);
    painter.setColor(textColor);

    double y = firstPos;
    int i = 0;
    while (y < bottomLimit && i < lines.size()) {
      y += textHeight;
      String line = lines.get(i++);
      // y is the bottom of the current line, so the baseline sits half a line above it.
      painter.drawText(line, rect.left + textPadX, rect.top + y - textHeight * 0.5f);
    }
    canvas.restore();
  }

  @Override
  public boolean onTouch(float x, float y, int pointerId, int action) {
    return false;
  }

  @Override
  public boolean handleTouch(TouchEvent event) {
    StringListElement element = (StringListElement) this.element;
    RectD rect = getBounds();
    if (event.action == TouchEvent.TouchAction.TOUCH_DOWN) {
      if (rect.contains(event.x, event.y) && activePointer == 0) {
        activePointer = event.pointerId;
        touchStartY = event.y;
        scrollOffsetAtTouch = scrollOffset;
        // Touching stops auto-following so the list holds still, and the press is reported as not
        // consumed.
        autoScroll = false;
        return false;
      }
    } else if (event.action == TouchEvent.TouchAction.TOUCH_MOVE || event.action == TouchEvent.TouchAction.TOUCH_UP) {
      if (activePointer == event.pointerId) {
        // Dragging down 30 px from an offset of 100 gives 70, revealing earlier lines. Only the
        // lower bound is enforced here; draw enforces the upper one.
        scrollOffset = scrollOffsetAtTouch - (int) (event.y - touchStartY);
        if (scrollOffset < 0) {
          scrollOffset = 0;
        }
        if (event.action == TouchEvent.TouchAction.TOUCH_UP) {
          activePointer = 0;
        }
        return true;
      }
    }
    return false;
  }
}
