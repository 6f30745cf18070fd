/*
 * Draws a speaker icon whose sound-wave arcs animate and whose color blinks white while the
 * variable is above zero. Draw reads the clock for both the blink and the wave offset, and while
 * on it posts a runnable that invalidates the view about 50 ms later, so each draw schedules the
 * next frame. When the variable is off or the control is hidden, nothing is posted and the
 * animation stops.
 */
package com.synofen.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.os.Handler;

import com.synofen.remotexy2.controls.Control;
import com.synofen.remotexy2.controls.ControlSound;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.librarys.RXYColor;
import com.synofen.remotexy2.librarys.RXYGraphic;
import com.synofen.remotexy2.librarys.RXYRect;

public class ViewControlSound extends ViewControl {
    
    private final int invalidateTimeInterval = 50;
    Handler invalidateTimerHandler;
    Runnable invalidateTimerRunnable;
    
	public ViewControlSound(Control aControl, DeviceView aView) {
		super(aControl, aView);
		
        invalidateTimerHandler = new Handler();
        invalidateTimerRunnable = new Runnable() {
            @Override
            public void run() {
            	// Each draw posts the runnable four times, so removing the pending copies leaves a
            	// single redraw per frame.
            	invalidateTimerHandler.removeCallbacks(invalidateTimerRunnable);
            	setViewInvalidate();
            }
        };
	}

	@Override
    public boolean touchEvent(float x, float y, int touchAction, int touchIndex) {
        return false;
    }

    @Override
	public void draw(Canvas canvas) {
	    
	    ControlSound _control = (ControlSound) control;
		
		if (_control.hide) return;
		
		RXYGraphic c = new RXYGraphic(canvas);
	    RXYRect r = getRect();
	    
	    boolean on = _control.variable.getInt() > 0;
	    RXYColor color = RXYColor.getByID(_control.color);

	    // Bit 512 of the millisecond clock flips every 512 ms, toggling the white flash.
	    if (on && ((System.currentTimeMillis() & 512) != 0))
	        color = RXYColor.rgb(0xFFFFFF);

	    c.setColor(color);

	    c.newPath();
	    c.addPathPoint(r.X(0.3), r.Y(0.3));
	    c.addPathPoint(r.X(0.5), r.Y(0.1));
	    c.addPathPoint(r.X(0.5), r.Y(0.9));
	    c.addPathPoint(r.X(0.3), r.Y(0.7));
	    c.addPathPoint(r.X(0.0), r.Y(0.7));
	    c.addPathPoint(r.X(0.0), r.Y(0.3));

	    c.drawFillPath();

	    c.setLineWidth(r.width() * 0.05);

	    int i = 0;
	    while (i < 4) {
	        // The four arcs are spaced 0.13 of the width apart; while on, each grows by up to 0.13
	        // over a 600 ms cycle, so every arc moves into the next one's place and the pattern
	        // loops.
	        double l = i * 0.13;

	        if (on) {
	            long t = System.currentTimeMillis();
	            t %= 600;
	    	    l+=((double)t/600.0)*0.13;
	        	invalidateTimerHandler.postDelayed(invalidateTimerRunnable, invalidateTimeInterval);
	        }
	        else {
	        	// Off gives fixed radii 0.2, 0.33, 0.46 and 0.59; the last fails the bound below,
	        	// so three still arcs show.
	        	l+=0.2;
	        }
	        
	        // Only radii between 0.07 and 0.5 of the width are drawn, so arcs appear near the cone
	        // and vanish at the edge.
	        if (l < 0.5 && l > 0.07) {
	            double rx = l * r.width();
	            c.drawArc(RXYRect.ByArc(r.X(0.5), r.Y(0.5), rx, rx), -Math.PI * 0.35, Math.PI * 0.7);
	        }
	        i++;
	    }
    }
}
