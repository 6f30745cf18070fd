package com.synofen.remotexy2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.synofen.remotexy2.device.ConnectionSettings;

/**
 * A 5 by 6 palette of square cells, each as wide as a fifth of the view. The view height is not
 * used.
 */
public class ViewSelectColor extends View 
{
	public ViewSelectColor(Context context) 
	{
		super(context);
		init(context);
	}

	public ViewSelectColor(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	public ViewSelectColor(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		// The device palette, read row by row at index y*5+x: 30 RGB colors without alpha.
		colors = ConnectionSettings.buildPalette();
	}
	
	void setColor(int color)
	{
		currentColor = color;
		invalidate();
	}
	
	int getColor()
	{
		return currentColor;
	}

	@Override
    protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
        int canvas_width = getWidth();
        
        // Integer division happens before the float conversion. For example, a width of 502 gives
        // cells 100 wide, leaving 2 pixels unused.
        float dx = canvas_width / 5;
        float dy = dx;

        //Draw colors
        Paint paint = new Paint();

        if ( colors != null )
        for ( int x=0; x<5; x++ )
        	for ( int y=0; y<6; y++ )
        	{
        		int color = colors[y*5+x]; 
        		paint.setColor(0xFF000000 | color);
        		paint.setStyle(Paint.Style.FILL);
        		// Cells are inset 2 pixels on each side, leaving a 4 pixel gap between neighbours.
        		canvas.drawRect(x*dx+2,y*dy+2,x*dx+dx-2, y*dy+dy-2, paint);

        		// The white outline is drawn only when a palette entry equals the current color
        		// exactly.
        		if ( color == currentColor )
        		{
        			paint.setStyle(Paint.Style.STROKE);
            		paint.setStrokeWidth(4);
            		paint.setColor(0xFFFFFFFF);
        			canvas.drawRect(x*dx+2,y*dy+2,x*dx+dx-2, y*dy+dy-2, paint);
        		}
        	}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
        int canvas_width = getWidth();

        float dx = canvas_width / 5;
        float dy = dx;

        int touch_x = (int)event.getX();
		int touch_y = (int)event.getY();
		
        int action = event.getAction();
      
        // A press selects a cell, but the strict comparisons mean a touch exactly on a cell border
        // selects nothing.
        if ( action == MotionEvent.ACTION_DOWN )
        	for ( int x=0; x<5; x++ )
        		for ( int y=0; y<6; y++ )
        			if (touch_x > x*dx && touch_x < x*dx+dx && 
        			    touch_y > y*dy && touch_y < y*dy+dy)
        			{
        				currentColor = colors[y*5+x];
        				invalidate();
        			} 
        
        // The listener fires on every release, even when the press was outside all cells and the
        // color did not change.
        if ( action == MotionEvent.ACTION_UP && onSelectRunnable != null ) 
        	onSelectRunnable.run();
        
        return true;
	}
	
	public void setOnSelectListener(Runnable runnable)
	{
		onSelectRunnable = runnable;
	}

	int []    colors    = null;
	int       currentColor  = 0;

	Runnable onSelectRunnable = null;

	
}
