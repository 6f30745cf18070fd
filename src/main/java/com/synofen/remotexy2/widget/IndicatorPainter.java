/*
 * Draws an AccelerometerElement as a framed box holding a square that moves with the x and y
 * readings and whose size follows z. The readings are first turned to match the screen rotation. A
 * positive size gives a filled square and a negative one an outline.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.AccelerometerElement;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.DeviceInfo.Rotation;
import com.synofen.remotexy2.r.RectD;

public class IndicatorPainter extends ElementPainter
{
	public IndicatorPainter(Element element, DeviceView metrics)
	{
		super(element, metrics);
	}

	/* (non-Javadoc)
	 * @see com.synofen.remotexy2.widget.ElementPainter#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		AccelerometerElement a = (AccelerometerElement)element;
		// Nothing is drawn while isEnabled is set.
		if (a.isEnabled) return;
		//
		double ax = a.accelX.asDouble();
		double ay = a.accelY.asDouble();
		double az = a.accelZ.asDouble();
		// rotate axes to match the screen rotation
		if (metrics.rotation != Rotation.ROTATION_0)
		{
			double t;
			if (metrics.rotation == Rotation.ROTATION_90)
			{
				// At ROTATION_90, x = 1, y = 0 becomes x = 0, y = 1; any rotation not listed
				// zeroes both axes.
				t = ax;
				ax = -ay;
				ay = t;
			}
			else if (metrics.rotation == Rotation.ROTATION_180)
			{
				ax = -ax;
				ay = -ay;
			}
			else if (metrics.rotation == Rotation.ROTATION_270)
			{
				t = ax;
				ax = ay;
				ay = -t;
			}
			else
				ax = ay = 0;
		}
		CanvasPainter g = new CanvasPainter(canvas);
		RectD r = getBounds();
		ArgbColor color = ArgbColor.fromIndex(a.colorIndex);
		double center = Math.min(r.width(), r.height()) / 2;
		// draw accelerometer box
		g.setColor(color);
		g.setStrokeWidth(0.05*center);
		g.strokeRect(r.scaled(0.975));
		RectD r1 = r;

		// z of 0 gives 0.1, 10 gives 0.5 and 20 would give 0.9, which is capped at 0.8; z of -5
		// gives -0.1, drawn as an outline at 0.1, and exactly 0 also takes the outline branch.
		double nz = 0.1 + az*0.04; // base size 0.1, changed by z
		// A reading of 10 moves the square by the full half size, which is the clamp limit below;
		// y is negated because screen y grows downward.
		double dx = ax*center*0.1;
		double dy = -ay*center*0.1;
		// limit x-max position to center * 1.0
		if (dx > center)  dx =  center;
		if (dx < -center) dx = -center;
		// limit y-max position to center * 1.0
		if (dy > center)  dy =  center;
		if (dy < -center) dy = -center;
		
		if (nz > 0)
		{
			// set z-max size to 0.8
			if (nz > 0.8) nz = 0.8;
			r1 = r1.translate(dx, dy).scaled(nz);
			g.fillRect(r1);
		}
		else
		{
			// set z-max size to 0.8
			nz *= -1;
			if (nz > 0.8) nz = 0.8;
			r1 = r1.translate(dx, dy).scaled(nz);
			g.strokeRect(r1);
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
