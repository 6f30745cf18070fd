/*
 * Draws a read-only indicator for a switch element, reading its input variable as a percentage.
 * pin picks one of five styles: ten segments, a solid bar, an arc, a straight scale with ticks and
 * a needle, or a round dial with a needle. highBit (rot) picks one of two orientations. The value
 * is first brought into vv in 0..1, and mode then turns it into the filled span v1..v2 that the
 * bar and arc styles paint. onTouch ignores all input.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.SwitchWidget;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.variable.ByteVariable;

public class GaugeWidget extends ElementPainter {
    public GaugeWidget(Element element, DeviceView metrics) {
        super(element, metrics);
    }

    @Override
    public void draw(Canvas canvas) {
        RectD boundsD = ((SwitchWidget)element).getRectangle(metrics.panelSize);
        float x = (float)boundsD.left;
        float y = (float)boundsD.top;
        float width = (float)boundsD.width();
        float height = (float)boundsD.height();
        int pin = ((SwitchWidget)element).pin;
        int rot = ((SwitchWidget)element).highBit;
        ArgbColor backgroundColor = ArgbColor.fromIndex(((SwitchWidget)element).secondColorIndex);
        // Unlit segments use the background blended by 0.2, so empty cells stay visible against
        // the plain background.
        ArgbColor frameColor = backgroundColor.blend(0.2);
        ArgbColor scaleColor;
        ArgbColor edgeColor;
        ArgbColor shadeColor;
        // Colour indexes below 8 take palette shades 4, 3 and 2 for scale, edge and shade. Other
        // indexes use the indexed colour for scale and edge, with the shade adjusted in brightness
        // by 0.67.
        if(((SwitchWidget)element).colorIndex < 8) {
            scaleColor = ArgbColor.fromPalette(((SwitchWidget)element).colorIndex, 4);
            edgeColor = ArgbColor.fromPalette(((SwitchWidget)element).colorIndex, 3);
            shadeColor = ArgbColor.fromPalette(((SwitchWidget)element).colorIndex, 2);
        } else {
            scaleColor = ArgbColor.fromIndex(((SwitchWidget)element).colorIndex);
            edgeColor = ArgbColor.fromIndex(((SwitchWidget)element).colorIndex);
            shadeColor = scaleColor.adjustBrightness(0.67);
        }
        x = metrics.offsetX + x * metrics.cellWidth;
        y = metrics.offsetY + y * metrics.cellHeight;
        width *= metrics.cellWidth;
        height *= metrics.cellHeight;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int i;
        float vv = 0;

        ByteVariable variable = ((SwitchWidget)element).input;
        if (variable != null) {
            // The input is a percentage capped at 1, e.g. 75 gives 0.75. Mode 1 maps -1..1 onto
            // 0..1 (e.g. -0.5 gives 0.25), mode 2 inverts, and anything below 0 ends at 0. With no
            // input variable, vv stays 0.
            vv = (float)(variable.asDouble() / 100.0);
            if(vv > 1) {
                vv = 1;
            }
            if(((SwitchWidget)element).mode == 1) {
                vv = (vv + 1) / 2;
            }
            if(((SwitchWidget)element).mode == 2) {
                vv = 1 - vv;
            }
            if(vv < 0) {
                vv = 0;
            }
        }
        // v1..v2 is the filled part of the scale
        float v1 = 0;
        float v2 = 0;
        // Mode 0 fills from 0 up to the value, mode 1 fills between the centre 0.5 and the value
        // (e.g. vv 0.25 gives 0.25..0.5), and mode 2 fills from the value to 1. Any other mode
        // leaves the empty span 0..0.
        if (((SwitchWidget)element).mode == 0) {
            v2 = vv;
            v1 = 0f;
        } else if (((SwitchWidget)element).mode == 1) {
            if (vv > 0.5f) {
                v2 = vv;
                v1 = 0.5f;
            } else {
                v1 = vv;
                v2 = 0.5f;
            }
        } else if (((SwitchWidget)element).mode == 2) {
            v1 = vv;
            v2 = 1f;
        }
        if (pin == 0 || pin == 1) {
            float hb = height / 10;
            float hw = width / 10;
            float r = 0.0f;
            float u = 0.0f;
            // One margin is 1% of the length along the bar, and the other is converted through the
            // cell aspect so both margins match in grid units, e.g. height 200, cellHeight 20 and
            // cellWidth 10 give r = 2 and u = 1.
            if (rot == 0) {
                r = hb * 0.1f;
                u = r / metrics.cellHeight * metrics.cellWidth;
            } else {
                u = hw * 0.1f;
                r = u / metrics.cellWidth * metrics.cellHeight;
            }

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor.argb);
            canvas.drawRect(x, y, x+width, y+height, paint);

            if (pin == 0) {
                // Segment i lights only when its centre i + 0.5 lies strictly inside v1*10..v2*10,
                // e.g. v1 0 and v2 0.45 light segments 0 to 3 but not segment 4, whose centre 4.5
                // equals the limit.
                for (i = 0; i < 10; i++) {
                    if (i + 0.5 > v1 * 10 && i + 0.5 < v2 * 10) {
                        paint.setColor(scaleColor.argb);
                    } else {
                        paint.setColor(frameColor.argb);
                    }
                    if (rot == 0) {
                        // With rot 0 the segments stack from the bottom up; each fills the middle
                        // 80% of its tenth of the height, leaving 10% gaps on either side.
                        canvas.drawRect(x + u, y + height - hb * 0.9f - hb * i, x + width - u, y + height - hb * 0.1f - hb * i, paint);
                    } else {
                        canvas.drawRect(x + u + hw * i, y + r, x + hw * 0.9f + hw * i, y + height - r, paint);
                    }
                }
            } else if (pin == 1) {
                paint.setColor(scaleColor.argb);
                float barTop = 0.0f;
                float barBottom = 0.0f;
                float barLeft = 0.0f;
                float barRight = 0.0f;
                if (rot == 0) {
                    // The bar covers the fraction v1..v2 of the length inside the margins;
                    // vertically it grows upward from the bottom margin.
                    barTop = y + height - r - (height - r * 2) * v2;
                    barBottom = y + height - r - (height - r * 2) * v1;
                    barLeft = x + u;
                    barRight = x + width - u;
                } else {
                    barTop = y + r;
                    barBottom = y + height - r;
                    barLeft = x + u + (width - u * 2) * v1;
                    barRight = x + u + (width - u * 2) * v2;
                }
                canvas.drawRect(barLeft, barTop, barRight, barBottom, paint);
            }
        } else if (pin == 2) {
            float rot2 = 0;
            if (rot == 0) {
                // The box is stretched by 1.28 along one axis, and the arc ellipse is inset by a
                // tenth of each side. The stroke width is two tenths of the unstretched axis.
                width *= 128.0f / 100.0f;
            } else {
                height *= 128.0f / 100.0f;
                rot2 = 90;
            }
            float dx = width / 10;
            float dy = height / 10;
            RectF gaugeRect = new RectF(x + dx, y + dy, x + width - dx, y + height - dy);
            float h;
            if (rot == 0) {
                h = dy * 2;
            } else {
                h = dx * 2;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(backgroundColor.argb);
            paint.setStrokeWidth(h);
            // The background arc sweeps 250°. The value arc starts 1.5° inside it and covers up to
            // 247° between v1 and v2, e.g. v1 0 and v2 0.5 give a 123.5° sweep.
            float startAngle = rot2 + 55;
            canvas.drawArc(gaugeRect, startAngle, 250, false, paint);
            paint.setStrokeWidth(h * 0.9f);
            paint.setColor(scaleColor.argb);
            float scaleStart = startAngle + 1.5f;
            float arcStart = scaleStart + v1 * 247;
            canvas.drawArc(gaugeRect, arcStart, scaleStart + 247 * v2 - arcStart, false, paint);
        } else if (pin == 3) {
            ArgbColor needleColor = ArgbColor.fromIndex(((SwitchWidget)element).color);
            float s = 0.02f;
            // Ticks run from a point on one edge toward a convergence point (v3, v4) that lies r,
            // the longer side, away from that edge. vc is the box's cross size over r, so a
            // fraction of vc is that share of the box's depth, e.g. vc * 0.8 reaches 80% across.
            float r = Math.max(width, height);
            float vc;
            float u;
            float tickY;
            float v3;
            float v4;
            float v5;
            if (rot == 1) {
                vc = height / r;
                v3 = width / 2 + x;
                v4 = y + r;
                u = 0;
                v5 = width * s;
                tickY = y;
            } else {
                vc = width / r;
                v3 = x + r;
                v4 = y + height / 2;
                u = x;
                v5 = height * s;
                tickY = 0;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(scaleColor.argb);
            // This draws 21 ticks at half steps. Whole-number ticks run from the edge to 80%
            // across with full stroke; half ticks run from 30% to 80% with half the stroke.
            for (float i1 = 0; i1 <= 10; i1 += 0.5) { // 0..10, step 0.5
                if (rot == 0) {
                    tickY = y + (10 - i1) * height / 10;
                } else {
                    u = width * i1 / 10 + x;
                }
                if (i1 == Math.round(i1)) {
                    paint.setStrokeWidth(v5);
                    drawTick(canvas, paint, u, tickY, v3, v4, 0, vc * 0.8f);
                } else {
                    paint.setStrokeWidth(v5 / 2);
                    drawTick(canvas, paint, u, tickY, v3, v4, vc * 0.3f, vc * 0.8f);
                }
            }
            paint.setColor(needleColor.argb);
            paint.setStrokeWidth(v5);
            if (rot == 0) {
                // The needle sits at vv along the same scale and spans 20% to 90% across the box.
                tickY = y + (1 - vv) * height;
            } else {
                u = x + width * vv;
            }
            drawTick(canvas, paint, u, tickY, v3, v4, vc * 0.2f, vc * 0.9f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(edgeColor.argb);
            // An edge band fills the last tenth of the box on the convergence side, with a thin
            // shade strip over its first 2%.
            if (rot == 1) {
                canvas.drawRect(x, y + height * 0.9f, x + width, y + height, paint);
            } else {
                canvas.drawRect(x + width * 0.9f, y, x + width, y + height, paint);
            }
            paint.setColor(shadeColor.argb);
            if (rot == 1) {
                canvas.drawRect(x, y + height * 0.9f, x + width, y + height * 0.92f, paint);
            } else {
                canvas.drawRect(x + width * 0.9f, y, x + width * 0.92f, y + height, paint);
            }
        } else if (pin == 4) {
            ArgbColor needleColor = ArgbColor.fromIndex(((SwitchWidget)element).color);
            float angleOffset;
            float u;
            if (rot == 0) {
                // The dial stretches the same axis by 1.28. Ticks lie at 58° plus 24.4° per step,
                // which covers 244° over steps 0..10. Major ticks run from 60% of the radius to
                // the rim, and minor ticks run to 90%.
                width *= 128.0f / 100.0f;
                u = 0.02f * width;
                angleOffset = 0;
            } else {
                height *= 128.0f / 100.0f;
                angleOffset = 90;
                u = 0.02f * height;
            }
            float rx = width / 2.0f;
            float ry = height / 2.0f;
            float cx = x + rx;
            float cy = y + ry;
            paint.setColor(scaleColor.argb);
            for (float i2 = 0; i2 <= 10; i2 += 0.5) {
                float angle = angleOffset + 58 + 24.4f * i2;
                float len;
                if (i2 == Math.round(i2)) {
                    paint.setStrokeWidth(u);
                    len = 1.0f;
                } else {
                    paint.setStrokeWidth(u / 2);
                    len = 0.9f;
                }
                // degrees to radians
                double rad = angle / 57.32;
                canvas.drawLine((float)(rx * len * Math.cos(rad) + cx), (float)(len * ry * Math.sin(rad) + cy), (float)(cx + 0.6f * rx * Math.cos(rad)), (float)(cy + 0.6f * ry * Math.sin(rad)), paint);
            }
            paint.setColor(needleColor.argb);
            paint.setStrokeWidth(u);
            // The needle uses the same 58°..302° range as the ticks and runs from 80% of the
            // radius to the centre.
            double needleAngle = (angleOffset + 58 + 244.0f * vv) / 57.32;
            canvas.drawLine((float)(cx + rx * 0.8f * Math.cos(needleAngle)), (float)(cy + ry * 0.8f * Math.sin(needleAngle)), cx, cy, paint);
            paint.setColor(edgeColor.argb);
            // The hub is a filled ellipse of 30% of the radii, with a shade segment drawn over it
            // from 200° to 290°.
            RectF edgeRect = new RectF(cx - rx * 0.3f, cy - ry * 0.3f, cx + rx * 0.3f, cy + ry * 0.3f);
            canvas.drawArc(edgeRect, 0, 360, true, paint);
            paint.setColor(shadeColor.argb);
            canvas.drawArc(edgeRect, 200, 90, false, paint);
        }
    }
    /**
     * Draws the part of the line from (x1, y1) toward (x2, y2) that lies between fractions v1 and
     * v2 of its length, e.g. 0 and 0.8 draw the first 80%.
     */
    void drawTick(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2, float v1, float v2) {
        canvas.drawLine(x1 + (x2 - x1) * v1, y1 + (y2 - y1) * v1, x1 + (x2 - x1) * v2, y1 + (y2 - y1) * v2, paint);
    }
    /**
     * The gauge only displays and never consumes touches.
     */
    @Override
    public boolean onTouch(float x, float y, int action, int pointerId) {
        return false;
    }
}
