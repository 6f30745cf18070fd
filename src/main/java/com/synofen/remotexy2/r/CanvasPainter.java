package com.synofen.remotexy2.r;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

/**
 * Draws on a Canvas in double coordinates. Angles are in radians. drawText takes y as the
 * vertical centre of the text, not its baseline. setAlpha overrides the alpha of the current
 * colour until the next setColor.
 */
public class CanvasPainter {

    public enum CapStyle {
        BUTT,
        ROUND,
        SQUARE
    }

    public enum TextAlign {
        LEFT,
        CENTER,
        RIGHT
    }

    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private boolean pathEmpty = true;
    private Typeface typeface = Typeface.DEFAULT;
    private boolean bold = false;

    public CanvasPainter(Canvas canvas) {
        this.canvas = canvas;
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(ArgbColor color) {
        paint.setColor(color.argb);
    }

    public void setAlpha(double alpha) {
        paint.setAlpha((int) Math.round(alpha * 255));
    }

    public void setStrokeWidth(double width) {
        paint.setStrokeWidth((float) width);
    }

    public void setCap(CapStyle cap) {
        paint.setStrokeCap(cap == CapStyle.BUTT ? Paint.Cap.BUTT : cap == CapStyle.SQUARE ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
    }

    public void setTextSize(double size) {
        paint.setTextSize((float) size);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        paint.setTypeface(Typeface.create(typeface, bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        setBold(bold);
    }

    public void setTextAlign(TextAlign align) {
        paint.setTextAlign(align == TextAlign.LEFT ? Paint.Align.LEFT : align == TextAlign.RIGHT ? Paint.Align.RIGHT : Paint.Align.CENTER);
    }

    public double measureText(String text) {
        return paint.measureText(text);
    }

    public void clipRect(RectD rect) {
        canvas.clipRect(rect.toRectF());
    }

    // Moves the origin to (x, y) and turns the axes by angle until popTransform.
    public void pushTransform(double x, double y, double angle) {
        canvas.save();
        canvas.translate((float) x, (float) y);
        canvas.rotate((float) Math.toDegrees(angle));
    }

    public void popTransform() {
        canvas.restore();
    }

    // The baseline goes 0.36 of the text size below y, which puts the glyphs' middle near y.
    public void drawText(String text, double x, double y) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, (float) x, (float) (y + paint.getTextSize() * 0.36), paint);
    }

    /**
     * Centres the text in rect at the largest size that fits its height and width. With round set
     * the text stays inside the ellipse drawn in rect. The text size is left changed.
     */
    public void drawTextInRect(RectD rect, boolean round, String text) {
        RectD box = round ? rect.scaled(Math.sqrt(0.5)) : rect;
        setTextSize(box.height());
        double width = measureText(text);
        if (width > box.width())
            setTextSize(box.height() * box.width() / width);
        setTextAlign(TextAlign.CENTER);
        drawText(text, box.centerX(), box.centerY());
    }

    public void fillRect(RectD rect) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect.toRectF(), paint);
    }

    public void fillRoundRect(RectD rect, double rx, double ry) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect.toRectF(), (float) rx, (float) ry, paint);
    }

    public void fillOval(RectD rect) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawOval(rect.toRectF(), paint);
    }

    public void strokeRect(RectD rect) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect.toRectF(), paint);
    }

    public void strokeOval(RectD rect) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(rect.toRectF(), paint);
    }

    // Outline of the arc of the ellipse in rect, clockwise from startAngle (0 = three o'clock).
    public void drawArc(RectD rect, double startAngle, double sweepAngle) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rect.toRectF(), (float) Math.toDegrees(startAngle), (float) Math.toDegrees(sweepAngle), false, paint);
    }

    public void drawLine(double x1, double y1, double x2, double y2) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine((float) x1, (float) y1, (float) x2, (float) y2, paint);
    }

    public void drawPoint(double x, double y) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPoint((float) x, (float) y, paint);
    }

    public void drawBitmap(Bitmap bitmap, RectD rect) {
        canvas.drawBitmap(bitmap, null, rect.toRectF(), paint);
    }

    public void beginPath() {
        path.reset();
        pathEmpty = true;
    }

    // The first point after beginPath starts the outline.
    public void lineTo(double x, double y) {
        if (pathEmpty)
            path.moveTo((float) x, (float) y);
        else
            path.lineTo((float) x, (float) y);
        pathEmpty = false;
    }

    // Closes the outline and fills it.
    public void fillPath() {
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }
}
