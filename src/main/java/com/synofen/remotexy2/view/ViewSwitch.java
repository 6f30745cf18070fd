/*
 * Draws and drives an on/off toggle whose track fills the rightmost five view-heights of the view,
 * with a slide half the track wide. Touch handling updates position, progress, visualState and
 * touchState, then invalidates so that onDraw repaints from them. Progress runs from 0 (slide at
 * the left, off label) to 1 (slide at the right, on label). A release commits the position and
 * runs the listener only if the position changed; setPosition and setBlocked never run it.
 */
package com.synofen.remotexy2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.synofen.remotexy2.ResourceIds;

@SuppressLint("DrawAllocation")
public class ViewSwitch extends View {

	String onText;
	String offText;
	
	/**
	 * 0 and 1 select the off and on palettes; 2 is set while a finger is down and uses the on
	 * palette with a different track colour.
	 */
	private int visualState = 0;
	/**
	 * 0 is idle, 1 is pressed within the dead zone, 2 is dragging.
	 */
	private int touchState = 0;
	private int touchStartX;

	public int position = 0;
	private float progress;
	boolean blocked = false;

	private Runnable switchListener = null;

	public ViewSwitch(Context context) {
		super(context);
		loadLabels(context);
	}

	public ViewSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLabels(context);
	}

	private void loadLabels(Context context) {
		onText = context.getString(ResourceIds.switch_on);
		offText = context.getString(ResourceIds.switch_off);
	}
	
	public int getPosition() {
		return position;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		
		// Example: height 40 gives a 200-pixel track, a 100-pixel slide and a shift of 2; progress
		// 0.5 puts the slide 50 pixels past the track start.
		int switchWidth = viewHeight * 5;
		int switchLeft = viewWidth - switchWidth;

		int slideWidth = switchWidth / 2;
		int shift = (int) (0.07 * viewHeight);
		int slideLeft = (int) (progress * slideWidth) + switchLeft;
		float arc = (float) (0.1 * viewHeight);
		float textSize = (float) (0.8 * viewHeight);

		Paint paintSwitch = new Paint();
		paintSwitch.setStyle(Paint.Style.FILL);
		paintSwitch.setColor(0xFF535353);
		// The track is filled before paintSwitch gets its state colour, so only the slide body
		// uses that colour.
		canvas.drawRect(switchLeft, 0, viewWidth, viewHeight, paintSwitch);
		
		Paint paintSlide = new Paint();
		Paint paintText = new Paint();

		int slideColor, textColor;
		if (blocked) {
			paintSwitch.setColor(0xFF636363);
			slideColor = 0xFF939393;
			textColor = 0xFF434343;
		} else {
			if (visualState == 0) {
				paintSwitch.setColor(0xFF737373);
				slideColor = 0xFF939393;
				textColor = 0xFFC3C3C3;
			} else {
				paintSwitch.setColor(visualState == 1 ? 0xFFEF7F1A: 0xFFFF912D);
				slideColor = 0xFFFF9A3F;
				textColor = 0xFFFFFFFF;
			}
		}
		paintSlide.setColor(slideColor);
		paintText.setColor(textColor);
		
		paintSlide.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(slideLeft + shift, shift, slideLeft + shift
				+ slideWidth - 2 * shift, 4 * shift), arc, arc, paintSlide);
		canvas.drawRoundRect(new RectF(slideLeft + shift, 4 * shift, slideLeft + shift
				+ slideWidth - 2 * shift, viewHeight - shift), arc, arc,
				paintSwitch);
		// This rectangle repaints from 2*shift down, leaving a rounded slide-colour strip from
		// shift to 2*shift and squaring the lower body's top corners.
		canvas.drawRect(slideLeft + shift, 2 * shift, slideLeft + shift + slideWidth - 2
				* shift, 8 * shift, paintSwitch);

		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setTextSize(textSize);
		
		canvas.drawText(progress < 0.5 ? offText: onText, slideLeft + shift
				+ (slideWidth / 2), textSize, paintText);
	}

	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int viewWidth = getWidth();
		int switchWidth = getHeight() * 5;
		int switchLeft = viewWidth - switchWidth;

		int slideWidth = switchWidth / 2;
		// A move must exceed this dead zone, 10% of the view width, before it counts as a drag.
		int switchSensitivity = (int) (0.1 * viewWidth);
		int touchX = (int) event.getX();
		int action = event.getAction();
		
		if (action == MotionEvent.ACTION_DOWN && touchState == 0
				&& !blocked) {
			if (touchX > switchLeft) {
				touchStartX = touchX;
				touchState = 1;
				visualState = 2;
			}
		} else if (action == MotionEvent.ACTION_MOVE && touchState != 0) {
			float delta = touchX - touchStartX;
			if (delta > 0) {
				delta -= switchSensitivity;
				if (delta < 0) delta = 0;
			}
			
			if (delta < 0) {
				delta += switchSensitivity;
				if (delta > 0) delta = 0;
			}
			
			// Example: width 400 gives a 40-pixel dead zone, so a 90-pixel move right from
			// position 0 with a 100-pixel slide leaves delta 50 and progress 0.5.
			if (delta != 0) touchState = 2;
			if (touchState == 2) {
				// Progress is measured from the current position, so dragging toward the side it
				// already holds keeps it pinned at that end.
				if (position == 0) {
					if (delta > 0) {
						progress = delta / slideWidth;
						if (progress > 1) progress = 1;
					} else
						progress = 0;
				}
				if (position == 1) {
					if (delta < 0) {
						progress = 1 + delta / slideWidth;
						if (progress < 0) progress = 0;
					} else
						progress = 1;
				}
			}
			invalidate();
		} else if (action == MotionEvent.ACTION_UP && touchState != 0) {
			boolean changed;
			
			int lastPosition = position;
			
			// A drag settles on the nearer end; a tap picks the half of the track that was
			// touched, with the left half meaning position 0.
			if (touchState == 2) {
				changed = progress < 0.5;
			} else {
				changed = touchX < switchLeft + (switchWidth / 2.f);
			}
			
			if (changed) {
				position = 0; 
			} else {
				position = 1;
			}
			
			progress = position;
			visualState = position;
			touchState = 0;
			invalidate();
			
			if (lastPosition != position && switchListener != null) {
				switchListener.run();
			}
		} else if (action == MotionEvent.ACTION_CANCEL && touchState != 0) {
			progress = position;
			visualState = position;
			touchState = 0;
			invalidate();
		}
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	public void setBlocked(boolean blocked) {
		if (this.blocked != blocked) {
			this.blocked = blocked;
			invalidate();
		}
	}
	
	public void setOnSwitchListener(Runnable listener) {
		switchListener = listener;
	}
	
	public void setPosition(int newPosition) {
		if (newPosition != position) {
			position = newPosition;
			progress = newPosition;
			visualState = newPosition;
			invalidate();
		}
	}
}
