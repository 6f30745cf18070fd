/*
 * Paints a Selector element as one line of bold text inside its grid rectangle, converted from
 * cell units to pixels with the view's cell size and offset. The element's channel selects left,
 * center or right alignment. Polarity 1 adds a filled background, and the text comes from the
 * element's string input.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.Selector;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.variable.StringVariable;

public class TextWidget2 extends ElementPainter {
  public TextWidget2(Element element, DeviceView metrics) {
    super(element, metrics);
  }

  @Override
  public void draw(Canvas canvas) {
    Selector element = (Selector) this.element;
    RectD rect = element.getRectangle(metrics.panelSize);
    float left = (float) rect.left;
    float top = (float) rect.top;
    float width = (float) rect.width();
    float height = (float) rect.height();

    int align = element.channel;
    int colorIndex = element.colorIndex;
    // Color indexes below 8 come from a palette, and higher ones are looked up directly.
    ArgbColor textColor = colorIndex < 8 ? ArgbColor.fromPalette(colorIndex, 4) : ArgbColor.fromIndex(colorIndex);
    ArgbColor backColor = ArgbColor.fromIndex(element.secondColorIndex);

    float cellHeight = metrics.cellHeight;
    float cellWidth = metrics.cellWidth;
    left = left * cellWidth + metrics.offsetX;
    top = top * cellHeight + metrics.offsetY;
    width *= cellWidth;
    height *= cellHeight;
    // Horizontal padding is 10% of the height, corrected for non-square cells. For example, a
    // height of 40 with cells 20 high and 10 wide gives 40*0.1/2 = 2 px.
    float textPadX = height * 0.1f / (cellHeight / cellWidth);
    float textHeight = height * 0.8f;
    float textX = 0f;

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    if (element.polarity == 1) {
      paint.setColor(backColor.argb);
      canvas.drawRect(left, top, left + width, top + height, paint);
    }

    paint.setColor(textColor.argb);
    paint.setTextSize(textHeight);
    paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
    // A channel value other than 0, 1 or 2 leaves textX at 0 with the paint's default alignment.
    if (align == 0) {
      paint.setTextAlign(Paint.Align.LEFT);
      textX = left + textPadX;
    } else if (align == 1) {
      paint.setTextAlign(Paint.Align.CENTER);
      textX = left + width / 2;
    } else if (align == 2) {
      paint.setTextAlign(Paint.Align.RIGHT);
      textX = left + width - textPadX;
    }

    StringVariable input = element.input;
    String text = input != null ? input.asString() : "";
    // A baseline 0.36 text heights below the middle roughly centers the glyphs vertically, and a
    // missing input draws an empty string.
    canvas.drawText(text, textX, top + height / 2 + textHeight * 0.36f, paint);
  }

  @Override
  public boolean onTouch(float x, float y, int pointerId, int action) {
    return false;
  }
}
