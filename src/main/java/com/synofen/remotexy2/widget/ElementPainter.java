package com.synofen.remotexy2.widget;

import android.graphics.Canvas;

import com.synofen.remotexy2.device.ControlState;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.TouchEvent;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

/**
 * Base painter for one element on a device panel. Any change to a watched variable is committed
 * back to the element through refresh().
 */
public abstract class ElementPainter implements VariableListener
{
	public Element element;

	public boolean color = false;
	DeviceView metrics;

	/**
	 * Instantiates a new element painter.
	 *
	 * @param element the element
	 * @param metrics the metrics
	 */
	public ElementPainter(Element element, DeviceView metrics)
	{
		this.element = element;
		this.metrics = metrics;
	}

	/**
	 * Draw.
	 *
	 * @param canvas the canvas
	 */
	public abstract void draw(Canvas canvas);

	/**
	 * Handle touch.
	 *
	 * @return true, if successful
	 */
	public boolean handleTouch(TouchEvent e)
	{
		// Maps the touch action to a type code: 0 down, 1 up, 2 move. Any other action gets -1 and
		// is not passed to onTouch().
		int type = (e.action == TouchEvent.TouchAction.TOUCH_DOWN) ? 0
			: (e.action == TouchEvent.TouchAction.TOUCH_UP) ? 1
			: (e.action == TouchEvent.TouchAction.TOUCH_MOVE) ? 2 : -1;
		if (type >= 0)
		{
			// Converts pixels to cell units by undoing the offset and cell size, the reverse of
			// getBounds(). For example, x=250, offsetX=50, cellWidth=20 gives 10.
			float x = (float)((e.x - metrics.offsetX) / metrics.cellWidth);
			float y = (float)((e.y - metrics.offsetY) / metrics.cellHeight);
			return onTouch(x, y, type, e.pointerId);
		}
		return false;
	}
	
	/**
	 * On touch.
	 *
	 * @return true, if successful
	 */
	public abstract boolean onTouch(float x, float y, int type, int pointerId);

	/**
	 * Hit test.
	 *
	 * @param shape the shape
	 * @param x the x
	 * @param y the y
	 * @return true, if successful
	 */
	public boolean hitTest(int shape, double x, double y)
	{
		// Shape codes: 0 is a circle whose radius is half the width (height is ignored), 3 is a
		// plain rectangle, and 1 and 2 are rounded rectangles.
		RectD r = getBounds();
		if (shape == 0)
		{
			double dx = r.centerX() - x;
			double dy = r.centerY() - y;
			double radius = r.width()/2;
			if (Math.sqrt(dx*dx + dy*dy) <= radius)
				return true;
		}
		else if (shape == 3)
		{
			if (r.contains(x, y))
				return true;
		}
		else
		{
			// Any other shape code keeps the fillet at 0, so both strips equal the full rectangle
			// and the test is a plain rectangle test.
			double fillet = 0;
			if (shape == 1)
				fillet = 0.15 * Math.min(r.width(), r.height());
			
			else if (shape == 2)
				fillet = Math.min(r.width(), r.height()) / 2 * 0.9;
	
			// check if the point is inside the shape
			if (RectD.ofCorners(
					r.left, r.top + fillet, 
					r.right, r.bottom - fillet).contains(x, y))
				return true;
			else if (RectD.ofCorners(
					r.left + fillet, r.top, 
					r.right - fillet, r.bottom).contains(x,  y))
				return true;
	
			// check if the point is inside one of corners
			double[][] corner = {
				{ r.left + fillet, r.top + fillet }, 
				{ r.right - fillet, r.top + fillet }, 
				{ r.left + fillet, r.bottom - fillet }, 
				{ r.right - fillet, r.bottom - fillet }
			};
			// A rounded rectangle is two overlapping strips plus four corner circles of radius
			// fillet. For width 100 and height 60, shape 1 gives fillet 9.
			for (int i = 0; i < corner.length; i++)
			{
				double dx = corner[i][0] - x;
				double dy = corner[i][1] - y;
				if (Math.sqrt(dx*dx + dy*dy) <= fillet)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Hook for subclasses to stop their work; does nothing by default.
	 */
	public void update()
	{
	}

	/**
	 * Gets the bounds.
	 *
	 * @return the bounds
	 */
	public RectD getBounds()
	{
		// The element rectangle is in cells. It is scaled to pixels first and then shifted by the
		// panel offset; this order matters because the offset is already in pixels.
		RectD r = element.getRectangle(metrics.panelSize);
		r = r.scale(metrics.cellWidth, metrics.cellHeight);
		return ( r.translate(metrics.offsetX, metrics.offsetY) );
	}

	/**
	 * Gets the element.
	 *
	 * @return the element
	 */
	public Element getElement()
	{
		return element;
	}
	
	/**
	 * Gets the theme.
	 *
	 * @return the theme
	 */
	public ControlState getPanel()
	{
		return element.panel;
	}

	/**
	 * Passes a change on to the element.
	 */
	public void refresh()
	{
		element.commit();
	}
	
	/**
	 * Draw shape
	 * 
	 * @param g Canvas painter
	 * @param shape Shape: ellipse, rounded rectangle etc.
	 * @param style Drawing style
	 * @param color Main color
	 */
	public void drawShape(CanvasPainter g, int shape, int style, ArgbColor color)
	{
		// Style 0 shades the outer face by 1, style 2 by 2, and style 1 draws only the outer face.
		RectD r = getBounds();
		ArgbColor fillColor = new ArgbColor(color);
		//
		if      (style == 0) fillColor = fillColor.shade(1);
		else if (style == 2) fillColor = fillColor.shade(2);
		//
		double k = metrics.cellHeight / metrics.cellWidth;  // cell aspect ratio (height / width)
		if      (shape == 0) // ellipse
		{
			g.setColor(fillColor);
			g.fillOval(r);
			if (style != 1) // style 1 has no inner face
			{ // center
				g.setColor(color);
				g.fillOval(r.scaled(0.9));
			}
		}
		else if (shape == 1) // rounded rectangle
		{
			double r1, r2;
			double d = Math.min(r.width(), r.height());
			//
			g.setColor(fillColor);
			r1 = 0.15*Math.min(r.width(), r.height()); // x radius
			r2 = r1*k;                                 // y radius
			g.fillRoundRect(r, r1, r2);
			//
			if (style == 1) return; // no inner face
			//
			g.setColor(color);
			// The inner face is inset by 10% of the shorter side, with the vertical inset scaled
			// by k. For d=100 and k=1.5, the insets are 10 and 15.
			r = r.inflate(-0.1*d, -0.1*d*k);
			r1 = 0.12*Math.min(r.width(), r.height());
			r2 = r1*k;
			g.fillRoundRect(r, r1, r2);
		}
		else if (shape == 2) // strongly rounded rectangle
		{
			double fillet = 0.1*Math.min(r.width(), r.height());
			double r1, r2;
			double d = Math.min(r.width(), r.height());
			r1 = d/2*0.9;
			r2 = d/2*0.9;
			// Only one radius is reduced by the cell aspect ratio. For d=100 and k=2, r1=45/2=22.5
			// and r2=45.
			if (k < 1) { r2 *= k; } else { r1 /= k; }
			//
			g.setColor(fillColor);
			g.fillRoundRect(r, r1, r2);
			//
			if (style == 1) return; // no inner face
			//
			g.setColor(color);
			r = r.inflate(-fillet, -fillet*k);
			d = Math.min(r.width(), r.height());
			r1 = d/2*0.9;
			r2 = d/2*0.9;
			if (k < 1) { r2 *= k; } else { r1 /= k; }
			g.fillRoundRect(r, r1, r2);
		}
		else if (shape == 3) // rectangle
		{
			double d = Math.min(r.width(), r.height());
			//
			g.setColor(fillColor);
			g.fillRect(r);
			//
			if (style == 1) return; // no inner face
			//
			g.setColor(color);
			g.fillRect(r.inflate(-0.1*d, -0.1*d*k));
		}
	}

	/**
	 * Any variable change is treated as a change to the element.
	 */
	@Override
	public void onChanged(Variable variable, VariableListener source)
	{
		refresh();
	}
};
