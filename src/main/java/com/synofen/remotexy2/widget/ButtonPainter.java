/*
 * Draws a momentary button for a TextElement and keeps its BinaryVariable in step with touches.
 * handleTouch records the pressing pointer in touchId and sets the variable true at once, while a
 * release only clears touchId. A ToggleTask started by the constructor compares the variable with
 * touchId and the device state on each tick, and commits any change through refresh. update stops
 * that task and leaves the variable false.
 */
package com.synofen.remotexy2.widget;

import android.graphics.Canvas;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.TextElement;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.RepeatingTask;
import com.synofen.remotexy2.r.TouchEvent;
import com.synofen.remotexy2.variable.BinaryVariable;

public class ButtonPainter extends ElementPainter
{
	/**
	 * Pointer id of the touch holding the button; 0 means not held, which is what ToggleTask
	 * checks.
	 */
	private int touchId = 0;
	private ToggleTask updateTask;

	public ButtonPainter(Element element, DeviceView metrics)
	{
		super(element, metrics);
		BinaryVariable variable = ((TextElement)element).textVariable;
		if (variable != null)
			variable.setFromBoolean(false, this);
		updateTask = new ToggleTask();
		// Started with 50 and runs until update stops it.
		updateTask.start(50);
	}
	
	private class ToggleTask extends RepeatingTask {
		@Override
		public void onTick() {
			TextElement e = (TextElement)element;
			final BinaryVariable variable = e.textVariable;
			
			if (variable == null) return;
			
			// if variable is active, reset to 0 when not engaged
			if (variable.asBoolean())
			{
				// Release happens only while no touch is held and either the device is out of WORK
				// state or the variable is both disabled and external; otherwise the true value is
				// kept and nothing is committed.
				if (touchId == 0 && (
					e.device.getState() != Device.DeviceState.WORK
					|| (!variable.isEnabled() && variable.isExternal()))){
					variable.setFromBoolean(false, ButtonPainter.this);
				} else return;
			}
			// else set active if engaged
			else 
			{
				// A held touch turns the variable on only in WORK state, so a press made before
				// the device works is picked up on a later tick.
				if (touchId != 0)
				{
					if (e.device.getState() == Device.DeviceState.WORK)
						variable.setFromBoolean(true, ButtonPainter.this);
					else return;
				}
				else return;
			}
			// notify changes
			refresh();
		}
	}

	
	public void update()
	{
		updateTask.stop();
		BinaryVariable variable = ((TextElement)element).textVariable;
		if (variable != null)
			variable.setFromBoolean(false, this);
	}

	/* (non-Javadoc)
	 * @see com.synofen.remotexy2.widget.ElementPainter#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas)
	{
		TextElement a = (TextElement)element;
		CanvasPainter g = new CanvasPainter(canvas);
		RectD r = getBounds();
		// The text colour index is taken from fontSize; text and background are both darkened by
		// 0.2 while the variable is true.
		ArgbColor textColor = ArgbColor.fromIndex(a.fontSize);
		BinaryVariable variable = a.textVariable;
		boolean on = variable != null && variable.asBoolean();
		ArgbColor bgColor = ArgbColor.fromIndex(a.colorIndex).adjustBrightness(
			on ? -0.2f : 0.0f);
		drawShape(g, a.alignment, a.style, bgColor);
		//
		g.setBold(true);
		g.setColor(textColor.adjustBrightness(on ? -0.2f : 0.0f));
		g.drawTextInRect(r.scaled(0.8), a.alignment == 0, a.text);
	}
	
	/* (non-Javadoc)
	 * @see com.synofen.remotexy2.widget.ElementPainter#handleTouch(com.synofen.remotexy2.r.TouchEvent)
	 */
	@Override
	public boolean handleTouch(TouchEvent e)
	{
		TextElement a = (TextElement)element;
		BinaryVariable variable = a.textVariable;
		
		if (variable == null) return false;
			
		if (e.action == TouchEvent.TouchAction.TOUCH_DOWN)
		{
			if (hitTest(a.alignment, e.x, e.y)) 
			{
				// Only a press inside the shape chosen by alignment counts; handleTouch is
				// overridden, so the base coordinate conversion and onTouch are not used here.
				touchId = e.pointerId;
				variable.setFromBoolean(true, this);
				return true;
			}
		}
		else if (e.action == TouchEvent.TouchAction.TOUCH_UP)
		{
			if (e.pointerId == touchId)
			{
				touchId = 0;
				// the variable is released by the repeating task on a later tick
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.synofen.remotexy2.widget.ElementPainter#onTouch(float, float, int, int)
	 */
	@Override
	public boolean onTouch(float x, float y, int type, int pointerId) { return false; }
};
