/*
 * Touchable view that draws a bitmap fitted to its bounds scaled by 0.65, or a white title when it
 * has no image. It darkens itself while pressed. A press sets the flag and redraws; a release
 * clears it, redraws and calls the onClick hook that subclasses override; a cancel clears it
 * without clicking. TitleBar calls measureTextWidth to size buttons.
 */
package com.synofen.remotexy2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.synofen.remotexy2.r.RectD;

public class ImageButton extends View
{
	Bitmap image=null;
	Bitmap scaledImage=null;
	String title=null;
	
	boolean pressed=false;
	
	
	public ImageButton(Context ctx)
	{
		super(ctx);		
	}
	
	
	public int measureTextWidth(int size)
	{
		if(title!=null)
		{
			Paint labelPaint=new Paint();
			Typeface typeface=Typeface.create("arial",Typeface.NORMAL);
			labelPaint.setTypeface(typeface);					
			labelPaint.setTextSize((float)size*0.5f);
			
			// The result is the text width at half the size plus 0.4 of the size. For example,
			// size 100 with text 60 px wide gives 100.
			return (int)(labelPaint.measureText(title)+(double)size*0.4);
		}
		
		return 0;
	}
	
	
	public void onClick()
	{
	}
	

	
	public void ensureScaledImage(int width,int height)
	{
		// The bitmap is rescaled only when there is no cached copy or the size differs, so
		// repeated draws at one size reuse it. setImage clears the cache.
		if(scaledImage==null || scaledImage.getWidth()!=width || scaledImage.getHeight()!=height)
		{
			scaledImage=Bitmap.createScaledBitmap(image,width,height,true);
		}
	}
    
    
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int w=getWidth();
		int h=getHeight();
		
		Paint paint=new Paint();
		paint.setAntiAlias(true);
			
		if(image!=null)
		{
			RectF rect=RectD.ofCorners(0,0,w,h).scaled(0.65).toRectF();
			// The bitmap is scaled to the rect's integer size, so drawBitmap maps it almost one to
			// one.
			ensureScaledImage((int)rect.width(),(int)rect.height());	
			Rect src=new Rect(0,0,scaledImage.getWidth(),scaledImage.getHeight());
			canvas.drawBitmap(scaledImage,src,rect,paint);
		}
		else if(title!=null)
		{
			paint.setColor(0xffffffff);
			paint.setTextAlign(Paint.Align.LEFT);
			Typeface typeface=Typeface.create("arial",Typeface.NORMAL);
			paint.setTypeface(typeface);
			paint.setTextSize((float)h*0.5f);
			// x is 0.2h, and the baseline is h/2 (integer division) plus 0.18h. For example, h=100
			// draws size-50 text at x 20, baseline 68.
			canvas.drawText(title,(float)h*0.2f,(float)((double)(h/2)+(double)h*0.5*0.36),paint);
		}
		
		if(pressed==true)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x80000000);			
			canvas.drawRect(RectD.ofCorners(0,0,w,h).scaled(0.9).toRectF(),paint);
		}
	}
	
	
	@Override 
	public boolean onTouchEvent(MotionEvent ev)
	{
		super.onTouchEvent(ev);
		
		int action=ev.getActionMasked();
		
		if(action==MotionEvent.ACTION_DOWN)
		{
			pressed=true;
			invalidate();
		}
		else if(action==MotionEvent.ACTION_UP)
		{
			pressed=false;
			invalidate();
			// onClick fires on every ACTION_UP, even when the finger ended outside the view.
			onClick();
		}
		else if(action==MotionEvent.ACTION_CANCEL)
		{
			pressed=false;
			invalidate();
		}
	
		return true;
	}


	public void setImage(Bitmap image) 
	{
		this.image=image;
		this.scaledImage=null;
		invalidate();
	}


	public void setTitle(String text)
	{
		// Unlike setImage, this does not invalidate, so the title appears on the next draw.
		title=text;
	}	
	
}
