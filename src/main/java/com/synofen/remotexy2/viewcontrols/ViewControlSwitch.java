/*
 * Draws an on/off switch whose knob slides between the left (off) and right (on) halves, and keeps
 * a binary variable in step. variableChanged and the end of a touch set position to 0 or 1, while
 * a drag sets values in between so draw shows the knob in motion. touchEvent tracks one pointer
 * through moveaction, where 0 is idle, 1 pressed and 2 dragging. A release after a drag picks the
 * nearer side, and a release without one picks the half that was tapped.
 */
package com.synofen.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.synofen.remotexy2.controls.Control;
import com.synofen.remotexy2.controls.ControlSwitch;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.librarys.RXYColor;
import com.synofen.remotexy2.librarys.RXYGraphic;
import com.synofen.remotexy2.librarys.RXYRect;
import com.synofen.remotexy2.variables.Variable;
import com.synofen.remotexy2.variables.VariableListener;

public class ViewControlSwitch extends ViewControl
{
	/**
	 * Position is the knob's offset as a fraction of half the width; down_touch_x is the x of the
	 * press.
	 */
	private float position = 0, down_touch_x ;
	private int touchindex = 0;
	private int moveaction=0;
	
	public ViewControlSwitch(Control aControl, DeviceView aView)
	{
		super(aControl,aView);
		ControlSwitch _control = (ControlSwitch)control;
		if (_control.variable != null) {
			variableChanged(_control.variable,null);
		}
	}

	@Override
	public void variableChanged(Variable aVar, VariableListener e) {
		if (e != this) {
			ControlSwitch _control = (ControlSwitch)control;
			if (_control.variable == null) return;
			position = aVar.getBinary()?1:0;
			setViewInvalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) 
	{
		ControlSwitch _control = (ControlSwitch) control;
		
		RXYGraphic c = new RXYGraphic(canvas);
		RXYRect r = getRect();

		// Ratio of vertical to horizontal scale, used to convert sizes between the axes so rounded
		// corners look round.
		double wh = view.scaley/view.scalex;
		RXYColor color = RXYColor.getByID(_control.color);
		RXYColor backgroundColor = RXYColor.getByID(_control.backgroundcolor);
		RXYColor textColorOn = RXYColor.getByID(_control.textcolorOn);
		RXYColor textColorOff = RXYColor.getByID(_control.textcolorOff);

		// отсупы по различным размерам контрола
		double mg = r.width();
		mg = Math.min(r.height(), mg);
		mg*=0.05;

		// размер шрифта для надписей ON и OFF
		double fSizeH = r.height() * 0.75;
		double fSizeW = r.width() * 0.4;

		c.setFontSize(fSizeH);
		c.setFontBold(true);
		c.setTextAlign(RXYGraphic.Align.CENTER);

		// масштабируем текст на ON и OFF
		double tsw = c.measureText(_control.textOn);
		tsw = Math.max(tsw, c.measureText(_control.textOff));
		// Scales the font so the widest label fills 0.4 of the width, relying on text width
		// growing with size. Height 40 and width 100 start at size 30; a widest label measuring 60
		// gives 40*30/60 = 20. The cap keeps short labels within 0.75 of the height, and the zero
		// test skips both labels being empty.
		if (tsw > 0) {
			tsw = fSizeW * fSizeH / tsw;
			c.setFontSize(tsw > fSizeH ? fSizeH : tsw);
		}

		// рисуем фон и подпись под движущимся circle в switch
		c.setColor(backgroundColor);
		if (_control.drawType == 0) {
		    c.drawFillRect(r);
		}
		else {
	        // Corner radius is 0.45 of the smaller of half the width and the height, then shrunk
	        // on one axis by wh.
	        double rx = Math.min(r.width()/2.0, r.height())/2.0*0.9;
	        double ry = rx;
	        if (wh<1.0) { ry*=wh; } else { rx/=wh; }
	        
	        c.drawFillRoundRect(r, rx, ry);
		}
		
		// Dimmed labels under the track show through the half the knob does not cover.
		c.setColor(backgroundColor.differ(0.2));
		c.drawText(_control.textOff, r.left + r.width() * 0.25, r.centerY());
		c.drawText(_control.textOn, r.left + r.width() * 0.75, r.centerY());
		  
		// создаем размеры и отрисовываем circle switch
		RXYRect r1 = RXYRect.BySize(
				r.left + position * (r.width() / 2.0),
				r.top,
				r.width() / 2.0,
				r.height()
		);

		// The knob is half the width, shifted right by position times half the width, then shrunk
		// by the margin on each side, with the vertical margin scaled by wh.
		r1 = r1.increase(-mg * 2.0, -mg * 2.0 * wh);
		c.setColor(color);

		if (_control.drawType == 0) {
		    c.drawFillRoundRect(r1, mg * 1.5, 1.5 * mg * wh);
		} else {
            double rx = Math.min(r1.width(), r1.height()) / 2.0 * 0.9;
            double ry;
            
            if (wh<1.0) { ry = rx; rx*= wh; } else { ry = rx / wh; }

            c.drawFillRoundRect(r1, ry, rx);
		}
		
		// отрисовываем надпись внутри движущегося circle в switch
		if (position <= 0.5) {
			// The knob's label follows the half it is closer to, so during a drag it changes at
			// the midpoint.
			c.setColor(textColorOff);
			c.drawText(_control.textOff, r1.centerX(), r1.centerY());
		}
		else {
			c.setColor(textColorOn);
			c.drawText(_control.textOn, r1.centerX(), r1.centerY());
		}
	}

	@Override
	public boolean touchEvent(float aTouchX, float aTouchY, int aTouchAction, int aTouchIndex) 
	{
		ControlSwitch _control = (ControlSwitch) control;
		
		if (_control.variable == null) return false;
		
		int x = _control.getLeft(view.viewOrientation);
		int y = _control.getTop(view.viewOrientation);
		int width = _control.getWidth(view.viewOrientation);
		int height = _control.getHeight(view.viewOrientation);
		
		float w = width;
		// Dead zone of 10% of the width, capped at one layout unit; offsets shrink toward zero by
		// it, so width 50 gives mg 1, and 0.8 becomes 0 while 3 becomes 2. On a press dx uses the
		// previous down_touch_x but is not read.
		float mg = Math.min(w * 0.1f, 1);
		float dx = aTouchX - down_touch_x;
		if (dx > 0) {
			dx -= mg;
			if (dx < 0) dx = 0;
		}
		if (dx < 0) {
			dx += mg;
			if (dx > 0) dx = 0;
		}
		
		if (aTouchAction == MotionEvent.ACTION_DOWN || aTouchAction == MotionEvent.ACTION_POINTER_DOWN) 
		{
			if (x <= aTouchX & x + width > aTouchX & y <= aTouchY & y + height >= aTouchY) 
			{
				touchindex = aTouchIndex;
				down_touch_x = aTouchX;
				
				moveaction = 1;
				
				// A hit records the press but still reports it as not consumed.
				return false;
			}
		} else if (aTouchAction == MotionEvent.ACTION_MOVE) 
		{
			if (touchindex == aTouchIndex) 
			{
				// Once past the dead zone, the gesture stays a drag until release.
				if (dx != 0) moveaction=2;				
				
				if (moveaction == 2) 
				{
					// The drag is measured from the committed state, and half the width flips it:
					// width 50, off, dx 25 gives 1.
					position = (_control.variable.getBinary() ? 1 : 0) + dx/w*2;
					
					if (position < 0) position = 0;
					if (position > 1) position = 1;
					
					return true;				
				}
			}
		} else if (aTouchAction == MotionEvent.ACTION_UP || aTouchAction == MotionEvent.ACTION_POINTER_UP) 
		{
			if (touchindex == aTouchIndex) 
			{
				boolean onoff;
				
				if (moveaction == 2) 
				{
					position = (_control.variable.getBinary() ? 1 : 0) + dx/w*2;
					// Above 0.5 turns on; exactly 0.5 stays off.
					onoff =(position <= 0.5f) ? false : true;
				} else 
				{
					// A tap without a drag selects by half, left for off and right for on,
					// whatever the previous state.
					onoff = (aTouchX < x + width / 2.0f) ? false : true;
				}
				
				// Passing this makes variableChanged skip the update, so position is set directly
				// on the next line.
				_control.variable.setAsBinary(onoff,this);

				position = (onoff ? 1 : 0);
				
				touchindex = 0;
				moveaction = 0;
				
				return true;
			}
		}
		
		return false;
	}
}
