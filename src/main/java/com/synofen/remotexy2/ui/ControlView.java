/*
 * Base view for custom-drawn controls. Before each draw it recomputes the orientation, the screen
 * side lengths and a dpi-based scale, then calls the subclass hooks onLayoutUpdated and
 * drawContent with the full view rect. The recomputation happens only when the view has never been
 * measured or its size has changed. Touch input becomes TouchEvent objects with pointer ids
 * counted from 1, which go to handleTouch. The view redraws whenever a handler returns true.
 */
package com.synofen.remotexy2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.synofen.remotexy2.r.DeviceInfo;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.TouchEvent;

public abstract class ControlView extends View
{
	public Context context;
	
	public DeviceInfo.Orientation orientation=DeviceInfo.Orientation.PORTRAIT;
	public double shortSide=0.0;
	public double longSide=0.0;
	
	public double viewWidth=0.0;
	public double viewHeight=0.0;
	
	public double baseScale=0.0;
	public double dpiRatio=0.0;
	public double unitScale=0.0;
	public boolean measured=false;
	
	
	public ControlView(Context ctx)
	{
		super(ctx);
		
		attachContext(ctx);
	}
	
	
	private void attachContext(Context ctx)
	{
		context=ctx;
	}
	
	
	public abstract void onLayoutUpdated();
	
	
	public abstract void drawContent(RectD clip,Canvas canvas);
	
	
	public abstract boolean handleTouch(TouchEvent event);
	
	
	void updateLayout()
	{
		// Because of this check, onLayoutUpdated fires once on the first draw and then once per
		// size change.
		if(measured==true && viewWidth==getWidth() && viewHeight==getHeight())
			return;
		
		// Define device parameters
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		
		float density=metrics.density;
		
		viewWidth=getWidth();
		viewHeight=getHeight();			
			
		float xFactor=0.0f;
		float yFactor=0.0f;		
	
		if(viewWidth<viewHeight)
		{
			orientation=DeviceInfo.Orientation.PORTRAIT;
			
			if(metrics.heightPixels>metrics.widthPixels)
			{
				longSide=metrics.heightPixels;
				shortSide=metrics.widthPixels;
			}
			else
			{
				longSide=metrics.widthPixels;
				shortSide=metrics.heightPixels;
			}
			
			xFactor=metrics.ydpi;
			yFactor=metrics.xdpi;			
		}
		else
		{
			orientation=DeviceInfo.Orientation.LANDSCAPE;
			
			if(metrics.widthPixels>metrics.heightPixels)
			{
				longSide=metrics.heightPixels;
				shortSide=metrics.widthPixels;
			}
			else
			{
				longSide=metrics.widthPixels;
				shortSide=metrics.heightPixels;
			}
			
			xFactor=metrics.xdpi;
			yFactor=metrics.ydpi;			
		}
		
		baseScale=1.0;
		// This is the ratio of the two dpi values. For example, 410 and 400 give 1.025, which is
		// kept, while 480 and 400 give 1.2, which falls outside 0.95 to 1.05 and is reset to 1.0.
		dpiRatio=xFactor/yFactor;	
		
		if(dpiRatio<0.95 || dpiRatio>1.05)
			dpiRatio=1.0;
		
		// With baseScale fixed at 1.0, unitScale always equals dpiRatio.
		unitScale=dpiRatio/baseScale;
		
		onLayoutUpdated();
		
		measured=true;
	}
	
	
	@Override 
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		updateLayout();
		
		drawContent(RectD.ofCorners(0.0,0.0,viewWidth,viewHeight),canvas);
	}
	
	
	@Override 
	public boolean onTouchEvent(MotionEvent ev)
	{
		super.onTouchEvent(ev);
		
		boolean redraw=false;
		int action=ev.getActionMasked();
		
		if(action==MotionEvent.ACTION_MOVE)
		{
			final int N=ev.getPointerCount();
			for(int p=0;p<N;p++)
			{
				// Android pointer ids start at 0, so adding 1 makes the first finger id 1 for
				// handlers.
				int pid=ev.getPointerId(p)+1;
				TouchEvent te=new TouchEvent(TouchEvent.TouchAction.TOUCH_MOVE,pid);
				
				te.setPosition(ev.getX(p),ev.getY(p));
					
				if(handleTouch(te)==true)
					redraw=true;
			}
					
			// One invalidate covers the whole batch of moved pointers.
			if(redraw==true)
			    invalidate();
		}
		else if(action==MotionEvent.ACTION_POINTER_DOWN || action==MotionEvent.ACTION_DOWN)
		{
			// For down and up, only the pointer at the action index changed, so only that pointer
			// gets an event.
			int pid=ev.getActionIndex();
			int pointerId=ev.getPointerId(pid)+1;
		    TouchEvent te=new TouchEvent(TouchEvent.TouchAction.TOUCH_DOWN,pointerId);
            still:{
		    te.setPosition(ev.getX(pid),ev.getY(pid));
		    if(handleTouch(te)==false)break still;
		    invalidate();}
		}
		else if(action==MotionEvent.ACTION_POINTER_UP || action==MotionEvent.ACTION_UP)
		{
			int pid=ev.getActionIndex();
			int pointerId=ev.getPointerId(pid)+1;
		    TouchEvent te=new TouchEvent(TouchEvent.TouchAction.TOUCH_UP,pointerId);
            still:{
		    te.setPosition(ev.getX(pid),ev.getY(pid));
		    if(handleTouch(te)==false)break still;
		    invalidate();}
		}
		
		// Returning true for every action, including those not forwarded, keeps the gesture's
		// later events coming to this view.
		return true;
	}	
}
