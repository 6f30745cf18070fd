/*
 * Draws a scrolling text window over the control's list of strings, bottom-aligned so the latest
 * lines sit at the bottom. didAction turns a touch drag into scrollY, and draw reconciles scrollY
 * with the current line count. While scrollDisable is true the view follows the end; dragging
 * turns following off, and scrolling back to the end turns it on again. The list is read under a
 * lock on itself and the visible lines are copied, so text is drawn outside the lock.
 */
package com.synofen.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.synofen.remotexy2.controls.Control;
import com.synofen.remotexy2.controls.ControlTerminal;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.librarys.RXYAction;
import com.synofen.remotexy2.librarys.RXYColor;
import com.synofen.remotexy2.librarys.RXYGraphic;
import com.synofen.remotexy2.librarys.RXYRect;

import java.util.ArrayList;

public class ViewControlTerminal extends ViewControl
{
	/**
	 * Pointer id of the active drag; 0 means none.
	 */
	int touchID = 0;
	double touchY = 0;
	boolean scrollDisable = true;
	/**
	 * Pixels by which the first line lies above the top of the window.
	 */
	long scrollY = 0;
	
	long touch_scrollY = 0;
	
	
	public ViewControlTerminal(Control aControl, DeviceView aView)	{
		super(aControl, aView);
	}

    @Override
	public boolean touchEvent(float aTouchX, float aTouchY, int aTouchAction, int aTouchIndex) {
    	return false;
    }

	
    @Override
    public boolean didAction(RXYAction a) {
        ControlTerminal _control = (ControlTerminal) control;
        RXYRect r = getRect();

        if (a.type == RXYAction.Types.TOUCH_DOWN) {
            // Only one drag at a time, and only one that starts inside the window.
            if (r.contains(a.x, a.y) && touchID == 0) {
                touchID = a.id;
                touchY = a.y;
                touch_scrollY = scrollY;
                scrollDisable = false;
            }
        }
        else if (a.type == RXYAction.Types.TOUCH_MOVE || a.type == RXYAction.Types.TOUCH_UP) {
            if (touchID == a.id) {
                double _y = a.y - touchY;
                // Dragging down lowers scrollY and brings earlier lines into view; the clamp stops
                // at the first line.
                scrollY = touch_scrollY - (int) _y;
                if (scrollY < 0) scrollY = 0;
                
                if (a.type == RXYAction.Types.TOUCH_UP) {
                    touchID = 0;
                }
                return true;
            }
        }
        return false;
    }


    @Override
	public void draw(Canvas canvas) 
	{
		ControlTerminal _control = (ControlTerminal) control;
		RXYGraphic c = new RXYGraphic(canvas);
    	RXYRect r = getRect();

		RXYColor color = RXYColor.getByID(_control.color);
		RXYColor backgroundColor = RXYColor.getByID(_control.backgroundcolor);

		c.setColor(backgroundColor);
		
		c.drawFillRect(r);

		canvas.save();
		canvas.clipRect(r.getRectF());

		// Line height in pixels is half the scaled font size; x is the bottom of the text area,
		// leaving a gap of 0.3 of a line.
		double fSize = (_control.fontSize * view.scaley) / 2.0f;
		double x = r.height() - fSize * 0.3;

		// преобразуем текст terminal
		double fSize2 = fSize * 0.3;
		ArrayList<String> strArray = new ArrayList<String>();
		int sNum = 0;
		// позиция первой выводимой линии
		double y;

		// отсекаем количество выводимых линий
		synchronized(_control.strings) {
		    double y_start = x - _control.strings.size()*fSize;
		    // If all lines fit, the first line is pinned to the top and following stays on.
		    if (y_start > 0) {
                scrollDisable = true;
                y_start = 0;
		    }
		    if (scrollDisable) {
		        scrollY = (long)(_control.strings.size()*fSize - x);
		    }
		    else {
                // Scrolling past the end clamps and turns following back on, so new lines keep the
                // view at the bottom.
                if (scrollY > -y_start) {
                    scrollY = (long)-y_start;
                    scrollDisable = true;
                }
                y_start = -scrollY;
		    }

		    int ln = (int)Math.floor(-y_start/fSize);
	
		    y = y_start + fSize*ln;
		    double yPos = y;
		    
	        while (yPos < x+fSize && ln<_control.strings.size()) {
	            yPos += fSize;
	            String _str = _control.strings.get(ln);
	            strArray.add(_str);
	            ln++;
	        }
		}
		
		c.setFontSize(fSize);
		c.setTextAlign(RXYGraphic.Align.LEFT);
		c.setFont(Typeface.MONOSPACE);
		c.setColor(color);
		
		while ((y < x + fSize) && (sNum < strArray.size())) {
			y += fSize;
			String _str = strArray.get(sNum);
			// The baseline sits half a line above the bottom of each line's slot.
			c.drawText(_str, r.left + fSize2, r.top + y - (fSize / 2));
			sNum++;
		}

		canvas.restore();
	}
}
