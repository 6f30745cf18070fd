package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.Joystick;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.DateUtils;
import com.synofen.remotexy2.r.RectD;

/**
 * Draws a round dial with up to three tick levels, colored zones, labels and a needle; it ignores
 * touches.
 */
public class DialGauge extends ElementPainter
{
  /**
   * One entry per tick level, index 2 being the labelled major ticks. Ticks run outward from 0.55
   * of the radius, and the shorter light factors leave room for labels at 0.88.
   */
  private static double[] lightArcFactors = { 0.68, 0.72, 0.76 };
  private static double[] darkArcFactors  = { 0.78, 0.88, 0.98 };
  private static double[] tickWidthFactors = { 0.02, 0.03, 0.05 };

  @Override
  public void draw(Canvas canvas)
  {
    Joystick joystick = ((Joystick)element);
    //если это числовая переменная, то использовать вместо нее double.
    double inValue = joystick.input.asDouble();

    //мы будем все время на что то ссылаться, а значит нужен адаптер для библиотечных объектов
    CanvasPainter draw = new CanvasPainter(canvas);
    //границы элемента
    RectD bounds = getBounds();

    //нужные нам цвета
    ArgbColor dialColor     = ArgbColor.fromIndex(joystick.colorIndex);
    ArgbColor labelTextColor = ArgbColor.fromIndex(joystick.textId);

    // нужно работать вокруг центра
    double centerX = bounds.centerX();
    double centerY = bounds.centerY();
    //предельный радиус
    double radius = bounds.width()/2.0;

    //размер шрифта подписей
    double tickLen = radius*0.25;

    //поворот всего круга
    double orient = Joystick.ANGLES[joystick.mode];

    //диапазон шкалы (в градусах, а потом переведем в рад)
    double aspectRad = joystick.delay;
    //начальный угол
    double startAngle = (180.0 - aspectRad/2.0 + orient) * 0.017453292519444445;
    //оконечный угол
    double finishAngle = startAngle + aspectRad * 0.017453292519444445;

    draw.setCap(CanvasPainter.CapStyle.BUTT);

    //размер шага в одну единицу измерения
    double[] scales = { joystick.deadZone, joystick.yScale, joystick.xScale };
    //коэфициент, который влияет на длинну риски
    double[] arcFactors = (joystick.hasText ? lightArcFactors :darkArcFactors);
    //толщина рисок
    double[] tickWidthFactors = DialGauge.tickWidthFactors;

    //заливка фона
    if (joystick.invert)
    {
      draw.setColor(ArgbColor.fromIndex(joystick.secondColorIndex));
      draw.fillOval(bounds);
    }

    //для меток координат (вынес за цикл, так как будет использоваться для всех типов меток)
    double radiusCoords = radius*0.55;

    double txtRadius = radius*0.88;
    double fontSizeFactor = Joystick.SCALES[joystick.align];

    double sign = 1;              //направление шкалы
    //начальное значение шкалы, от него отсчитывается угол
    double startValue = joystick.min;
    //мин и макс
    double minValue = joystick.min;
    double maxValue = joystick.max;
    // A reversed range is swapped but startValue keeps the original min, so with min 100 and max 0
    // the value 100 sits at startAngle and 0 at finishAngle.
    if (minValue>maxValue)
    {
      sign = -1;
      double tmp = maxValue;
      maxValue = minValue;
      minValue = tmp;
    }
    double aspectValue = maxValue - minValue;

    double angle; //угол на который должен "повернуться" индикатор

    boolean isText = joystick.hasText;

    //здесь мы "пробуем" дробную часть
    String[] spl = String.valueOf(joystick.xScale).replaceAll("\\.0$", "").split("\\.");
    //число знаков после запятой у подписей
    int decimals = (spl.length>1 ? spl[1].length() : 0) + joystick.align - 3;

    // Each whole factor of 10 in a step above 1 drops one decimal; e.g. a step of 100 divides to
    // 10 and then 1, removing two.
    double xv = Math.abs(joystick.xScale);
    if (xv>1)
    {
      //за каждый множитель 10 в шаге убираем один знак
      while (true)
      {
        xv /= 10;
        if (xv != Math.round(xv))
          break;
        decimals--;
      }
    }

    decimals = Math.max(0, decimals);

    // рисуем шкалу
    //выровнять по середине
    draw.setTextAlign(CanvasPainter.TextAlign.CENTER);

    draw.setTextSize(tickLen);

    draw.setBold(false);

    //0 или ПИ, чтобы подписи не были перевернуты
    double shift = (joystick.mode == 3 ? Math.PI : 0.0);

    //бежим по типам меток
    for (int i = 0; i < 3; ++i)
    {
      //если здесь пустое значение, то пропускаем этот тип меток
      if (scales[i] != 0)
      {
        //отрицательное значение превращаем в положительное
        if (scales[i]<0)
          scales[i] *= -1;

        //избавляемся от лишних "рисок"
        while (aspectValue/scales[i]>400)
          scales[i] *= 2;

        double tickWidth = tickWidthFactors[i] * radius;
        draw.setStrokeWidth(tickWidth);

        //как только мы нашли координату, с которой можно начать рисовать...
        double d = Math.ceil(minValue/scales[i])*scales[i];

        while (d <= maxValue)
        {
          angle = (d - startValue) / aspectValue * sign * (finishAngle - startAngle) + startAngle;
          draw.setColor(dialColor);
          draw.drawLine(centerX - Math.sin(angle)*radiusCoords, centerY + Math.cos(angle)*radiusCoords,
            centerX - Math.sin(angle)*(radius*arcFactors[i]), centerY + Math.cos(angle)*(radius*arcFactors[i]));
          //подписи только у крупных меток
          if (i==2 && isText && ((aspectRad<340 || d+scales[i] <= maxValue)))
          {
            draw.pushTransform(centerX - Math.sin(angle)*txtRadius, centerY + Math.cos(angle)*txtRadius, angle + Math.PI + shift);

            double shiftForMinus;
            // Moves negative labels left by 15% of the font size to offset the minus sign.
            if (d<0)
              shiftForMinus = -tickLen*0.15;
            else
              shiftForMinus = 0;

            // Labels are divided by fontSizeFactor, and the multiplier is printed separately under
            // the dial.
            String valueText = (d==0 ? "0" : DateUtils.formatNumber(d/fontSizeFactor, decimals));
            draw.setColor(labelTextColor);
            draw.drawText(valueText, shiftForMinus, 0);

            draw.popTransform();
          }

          d += scales[i];
        }
      }
    }

    //цветные зоны шкалы
    for (int i = 0; i < joystick.itemCount; ++i)
    {
      // Zones are clamped into the scale; a zone that collapses to zero width is not drawn.
      double zoneStart = Math.min(Math.max(joystick.items[i].x, minValue), maxValue);
      double zoneEnd = Math.min(Math.max(joystick.items[i].y, minValue), maxValue);

      if (zoneStart != zoneEnd)
      {
        if (zoneStart*sign>zoneEnd*sign)
        {
          double tmp = zoneStart;
          zoneStart = zoneEnd;
          zoneEnd = tmp;
        }

        double a1 = (zoneStart - startValue) / aspectValue * sign * (finishAngle - startAngle) + startAngle;
        double a2 = (zoneEnd - startValue) / aspectValue * sign * (finishAngle - startAngle) + startAngle;

        draw.setColor(ArgbColor.fromIndex(joystick.items[i].id));
        draw.setStrokeWidth(0.14*radius);

        // Shifted by a quarter turn to match the (-sin, cos) placement used for the ticks and
        // needle.
        draw.drawArc(bounds.scaled(0.48), a1 + 1.57079632675, a2-a1);
      }

    }

    //подпись множителя и единиц
    if (joystick.hasText)
    {
      //перевод в радианы
      angle = orient * 0.017453292519444445;
      double cis = Math.sin(angle);
      double cos = Math.cos(angle);

      String text = joystick.text.trim();
      double capFactor = 0;

      draw.setTextSize(tickLen*0.7);
      draw.setBold(false);
      draw.setColor(labelTextColor);
      if (fontSizeFactor != 1)
      {
        if (!text.equals(""))
          capFactor = -radius*0.08;

        String capText;
        if (fontSizeFactor<1)
          capText = "\u00D7" + fontSizeFactor;
        else
          capText = "\u00D7" + DateUtils.formatNumber(fontSizeFactor, 0);

        // With both a multiplier and units shown, the multiplier moves up 0.08 of the radius and
        // the units move down by the same amount.
        draw.drawText(capText, centerX - cis * radiusCoords, centerY + cos * radiusCoords + capFactor);
      }

      if (!text.equals(""))
      {
        capFactor = (fontSizeFactor != 1 ? radius*0.08 : 0);
        draw.drawText(text, centerX - cis * radiusCoords, centerY + radiusCoords * cos + capFactor);
      }
    }

    double dialFactor = 0.65*radius;

    // The needle may overshoot the scale by 3% of the range on each side; e.g. 0..100 limits it to
    // -3..103.
    double v1 = minValue - 0.03*aspectValue;

    double v2 = maxValue + 0.03*aspectValue;
    inValue = Math.min(Math.max(inValue, v1), v2);
    angle = (inValue - startValue) / aspectValue * sign * (finishAngle - startAngle) + startAngle;

    //стрелка
    draw.setStrokeWidth(radius*0.05);
    draw.setColor(ArgbColor.fromIndex(joystick.pos));
    draw.drawLine(centerX, centerY, centerX - Math.sin(angle)*(dialFactor), centerY + (dialFactor)*Math.cos(angle));

    //центральный круг
    draw.setColor(dialColor.adjustBrightness(-0.1));
    draw.fillOval(bounds.scaled(0.23));
  }

  public DialGauge(Element element, DeviceView metrics)
  {
    super(element, metrics);
  }

  @Override
  public boolean onTouch(float x, float y, int action, int id)
  {
    return false;
  }
}
