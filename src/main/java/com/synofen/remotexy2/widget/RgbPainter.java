/*
 * Fills the element's shape with a colour built at draw time from four variables of a
 * ButtonGroupElement, using drawShape from ElementPainter; touches are never handled.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.ButtonGroupElement;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;

public class RgbPainter extends ElementPainter
{
	public RgbPainter(Element element, DeviceView metrics)
	{
		super(element, metrics);
	}

	/* (non-Javadoc)
	 * @see com.synofen.remotexy2.widget.ElementPainter#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		ButtonGroupElement a = (ButtonGroupElement)element;
		CanvasPainter g = new CanvasPainter(canvas);
		// downVariable, leftVariable and rightVariable feed the first three ArgbColor arguments
		// and upVariable the last; a missing one counts as 0, or 255 for upVariable.
		int r = (a.downVariable  != null) ? a.downVariable.asInt()  : 0;
		int gr= (a.leftVariable  != null) ? a.leftVariable.asInt()  : 0;
		int b = (a.rightVariable != null) ? a.rightVariable.asInt() : 0;
		int al= (a.upVariable    != null) ? a.upVariable.asInt()    : 255;
		ArgbColor color = new ArgbColor(r, gr, b, al);
		// mode selects the shape and alignment the style passed to drawShape.
		drawShape(g, a.mode, a.alignment, color);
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
