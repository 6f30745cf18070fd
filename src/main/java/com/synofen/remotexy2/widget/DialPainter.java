/*
 * Draws a JoystickElement as an arc gauge: an arc of range degrees turned by the axis angle, an
 * optional outline in the second colour, a band from startValue to the current value, and coloured
 * sub-bands from the entries on top of it. Values are clamped to the limits and mapped to
 * fractions of the sweep, with the direction set by which limit is larger.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.JoystickElement;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.CanvasPainter.CapStyle;
import com.synofen.remotexy2.r.RectD;

public class DialPainter extends ElementPainter
{
	public DialPainter(Element element, DeviceView metrics)
	{
		super(element, metrics);
	}

	/* (non-Javadoc)
	 * @see com.synofen.remotexy2.widget.ElementPainter#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		JoystickElement a = (JoystickElement)element;
		double value = a.variable.asDouble();
		//
		CanvasPainter g = new CanvasPainter(canvas);
		RectD r = getBounds();
		// dial
		g.setCap(CapStyle.BUTT);
		ArgbColor color1 = ArgbColor.fromIndex(a.colorIndex);
		double widgetAngle = JoystickElement.ANGLES[a.axis];
		// The sweep is centred on 270 degrees plus the axis angle, which points up since y grows
		// downward; range 270 with axis angle 0 gives 135 to 405 degrees.
		double startAngle = 270.0 - a.range/2.0 + widgetAngle;
		startAngle /= 57.32;
		double endAngle = startAngle + a.range / 57.32;
		// dial range
		double maxValue = a.minValue;
		double minValue = a.maxValue;
		double index = a.startValue;
		double k = -1; // 'inverted' range
		// After this block minValue is the smaller limit and maxValue the larger; k is 1 when
		// a.minValue is not above a.maxValue and -1 otherwise, so fractions are always counted
		// from the a.minValue end of the arc.
		if (!(maxValue > minValue))
		{
			k = 1;
			double f = minValue; minValue = maxValue; maxValue = f;
		}
		// limit current value to range limits
		value = Math.min(Math.max(value, minValue), maxValue);
		double v0 = minValue;
		double v1 = maxValue;
		double vr = v1 - v0;
		// limit 'index' to range limits
		if (index < v0) index = v0;
		if (index > v1) index = v1;
		// clip value to range limits
		if (value < v0) value = v0;
		if (value > v1) value = v1;
		// order the ends: 'index' becomes the lower one, 'value' the higher one
		if (index > value) { double f = value; value = index; index = f; }

		double penSize = 0.0;
		// With an outline, penSize is 2.5% of the half size and the frame twice that; without one
		// both stay 0.
		if (a.hasIndex) penSize = r.minHalfSize()*0.025;
		double frameSize = penSize*2;
		double diameter  = a.size;
		
		// arc thickness
		double offset = r.minHalfSize() - frameSize;
		double m = diameter/100;
		// a.size is the band thickness as a percentage of the room inside the frame, used below as
		// the stroke width, and 100 makes it reach to penSize from the edge. For half size 100
		// with an outline and size 20: penSize 2.5, frame 5, thickness 0.2*95 = 19.
		double radius = m*offset; // radius
		if (a.size == 100)
			radius = m*(r.minHalfSize() - penSize);
		RectD arcRect = r.inflate(-radius-frameSize, -radius-frameSize);
		if (radius < 1) radius = 1;

		if (a.hasIndex)
		{
			g.setColor(ArgbColor.fromIndex(a.secondColorIndex));
			g.beginPath();
			double rr = r.minHalfSize();
			double r1 = rr - radius - frameSize;
			// angle widens the outline by half a frame width of arc at each end, and the outer
			// edge is traced in 0.01 radian steps.
			double angle = (frameSize/2)/rr;
			double cx = r.centerX();
			double cy = r.centerY();
			for (double a1 = startAngle-angle; a1 < endAngle + angle; a1 += 0.01)
				g.lineTo(cx + Math.cos(a1)*rr, cy + Math.sin(a1)*rr);
			g.lineTo(cx + Math.cos(endAngle+angle)*rr, cy + Math.sin(endAngle+angle)*rr);
			//
			if (a.size < 100)
			{
				// Short of a full disk, the path returns along the inner radius r1, with penSize
				// offsets square to each end.
				double rcx, rcy; // end cap centre
				rcx = cx + Math.cos(endAngle)*r1;
				rcy = cy + Math.sin(endAngle)*r1;
				//
				g.lineTo(rcx + Math.cos(endAngle+Math.PI/2)*penSize, rcy + Math.sin(endAngle+Math.PI/2)*penSize);
				//
				for (double a1 = endAngle; a1 > startAngle; a1 -= 0.01)
					g.lineTo(cx + Math.cos(a1)*r1, cy + Math.sin(a1)*r1);
				rcx = cx + Math.cos(startAngle)*r1;
				rcy = cy + Math.sin(startAngle)*r1;
				g.lineTo(rcx, rcy);
				g.lineTo(rcx + Math.cos(startAngle-Math.PI/2)*penSize, rcy + Math.sin(startAngle-Math.PI/2)*penSize);
			}
			// solid dial that is not a full circle: close the outline towards the centre
			else if (a.range <= 359)
			{
				// For a solid dial the outline is closed at a point on the axis line on the far
				// side of the centre from the sweep's middle, found from penSize and half the
				// sweep, and only when that point lies inside the outer radius.
				double a1 = Math.PI/2 - ((endAngle-startAngle)/2 + 1.5*Math.PI);
				double x = penSize / Math.sin(a1);
				if (x < rr)
				{
					angle = widgetAngle/57.32;
					g.lineTo(cx - x*Math.sin(angle), cy + x*Math.cos(angle));
				}
			}
			g.fillPath();
		}
		//
		g.setStrokeWidth(radius);
		// value
		double m0 = (value - a.minValue) / (vr) *k;
		double m1 = (index - a.minValue) / (vr) *k;
		g.setColor(color1);
		// The band runs from index to value, and the earlier swap makes index the lower end.
		g.drawArc(arcRect,
			startAngle + (endAngle-startAngle)*m1,
			startAngle + (endAngle-startAngle)*m0 - (startAngle + (endAngle-startAngle)*m1));
		// coloured ranges
		for (int i = 0; i < a.entryCount; i++)
		{
			// Each entry is clamped into the drawn band and skipped when nothing is left; later
			// entries paint over earlier ones.
			double v3 = Math.min(Math.max(a.entries[i].low, index), value);
			double v4 = Math.min(Math.max(a.entries[i].high,   index), value);
			if (v3 == v4) continue;
			double _m0 = (v3 - a.minValue) / (vr)*k;
			double _m1 = (v4 - a.minValue) / (vr)*k;
			g.setColor(ArgbColor.fromIndex(a.entries[i].kind));
			g.drawArc(arcRect, startAngle + (endAngle-startAngle)*_m0, startAngle + (endAngle-startAngle)*_m1 - (startAngle + (endAngle-startAngle)*_m0));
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
