/*
 * Draws a compass rose for an OrientationElement: forty ticks around a circle, N/E/S/W letters,
 * and the heading in degrees at the centre. The heading from angleVariable is first shifted by the
 * screen rotation, and the rose is turned against it so the current heading points up.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.OrientationElement;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.CanvasPainter.CapStyle;
import com.synofen.remotexy2.r.CanvasPainter.TextAlign;
import com.synofen.remotexy2.r.DeviceInfo.Rotation;
import com.synofen.remotexy2.r.RectD;

public class CompassPainter extends ElementPainter
{
	public CompassPainter(Element element, DeviceView metrics)
	{
		super(element, metrics);
	}

	/*(non-Javadoc)
	 * @see com.synofen.remotexy2.widget.ElementPainter#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		OrientationElement a = (OrientationElement)element;
		
		// Nothing is drawn while isReversed is set.
		if (a.isReversed) return;
		// For example, 100 degrees on a screen at ROTATION_90 becomes 190; a single 360 is taken
		// off only when the sum exceeds 360, so 300 at ROTATION_270 gives 210.
		double angle = a.angleVariable.asDouble();
		// rotate the angle to match the screen rotation
		if (metrics.rotation == Rotation.ROTATION_90)
			angle += 90.0;
		else if (metrics.rotation == Rotation.ROTATION_180)
			angle += 180.0;
		else if (metrics.rotation == Rotation.ROTATION_270)
			angle += 270.0;
		// trim angle
		if (angle > 360.0) angle -= 360.0;
		CanvasPainter g = new CanvasPainter(canvas);
		RectD r = getBounds();
		ArgbColor color = ArgbColor.fromIndex(a.colorIndex);
		
		double centerX =  r.centerX();
		double centerY =  r.centerY();
		double size = Math.min(r.width(), r.height()) / 2;
		String[] mark = {"N", "E", "S", "W"};
		
		double m = 0.25*size;
		int lineCount = 40;
		
		g.setCap(CapStyle.BUTT);
		for (int i = 0; i < lineCount; i++)
		{
			g.setColor(color);
			// Ticks are 9 degrees apart, measured clockwise from up with sin for x and minus cos
			// for y; subtracting the heading (dividing by 57.32 turns degrees into radians) turns
			// the rose, so a heading of 90 puts E at the top.
			double da = (i * Math.PI*2 / lineCount) - (angle/57.32);
			double x1 = centerX + (size)*Math.sin(da);
			double y1 = centerY - (size)*Math.cos(da);
			double x0, y0;
			// Every fifth tick, one each 45 degrees, starts nearer the centre and is four times as
			// thick.
			if (i % 5 == 0)
			{
				x0 = centerX + (0.77*size)*Math.sin(da);
				y0 = centerY - (0.77*size)*Math.cos(da);
				g.setStrokeWidth(0.08*size);
			}
			else
			{
				x0 = centerX + (0.8*size)*Math.sin(da);
				y0 = centerY - (0.8*size)*Math.cos(da);
				g.setStrokeWidth(0.02*size);
			}
			g.drawLine(x0, y0, x1, y1);
			//
			if (i % 10 == 0) // 0, 90, 180, 270 draw letter label
			{
				// Only N gets the shade(2) colour; the colour is set back to the base colour after
				// each label.
				if (i == 0) // North
					g.setColor(color.shade(2));
				//
				g.setTextSize(m);
				g.setBold(true);
				g.setTextAlign(TextAlign.CENTER);
				// Letters sit 60% of the way from the centre to the outer tick end, and i/10 gives
				// 0 to 3 for N, E, S, W.
				g.drawText(mark[i/10], centerX + (x1-centerX)*0.6 ,centerY + (y1-centerY)*0.6 );
			}
			g.setColor(color);
			g.setTextSize(0.4*size);
			g.setBold(false);
			// The centre reading is the shifted heading rounded down to a whole degree.
			g.drawText(String.format("%.0f", Math.floor(angle)) + "\u00B0", centerX, centerY + 0.04*size);
		}
	}

	/* (non-Javadoc)
	 * @see com.synofen.remotexy2.widget.ElementPainter#onTouch(float, float, int, int)
	 */
	@Override
	public boolean onTouch(float x, float y, int type, int pointerId)
	{
		return false;
	}
}
