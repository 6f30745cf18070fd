/*
 * Draws a linear layout's background itself, as a rounded rectangle filling the view, in one
 * colour normally and another while pressed. The constructors read the colours and radius from XML
 * attributes. The touch listener sets the shared pressed flag on pointer down and clears it on up
 * or cancel, then requests a redraw. onDraw reads that flag to pick the fill colour.
 */
package com.synofen.remotexy2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.synofen.remotexy2.R;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;

public class RoundRectLinearLayout extends LinearLayout {

	private int backgroundColor = Color.TRANSPARENT;
	private int touchColor = Color.TRANSPARENT;
	private int radius = 10;
	/**
	 * Written by the touch listener and read by onDraw.
	 */
	private boolean pressed = false;
	
	public RoundRectLinearLayout(Context context) {
		super(context);
		// Layouts skip onDraw by default, so without this the rounded fill would never be painted.
		setWillNotDraw(false);
		initTouchListener();
	}
	
	public RoundRectLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectLinearLayout);
		try {
			backgroundColor = a.getColor(R.styleable.RoundRectLinearLayout_backgroundColor, Color.TRANSPARENT);
			// The touch colour falls back to the background colour, so with no touchColor
			// attribute a press shows no visible change.
			touchColor = a.getColor(R.styleable.RoundRectLinearLayout_touchColor, backgroundColor);
			radius = a.getDimensionPixelSize(R.styleable.RoundRectLinearLayout_radius, 10);
		} finally {
			a.recycle();
		}
		initTouchListener();
	}
	
	void initTouchListener() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean process = false;
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_CANCEL:
						process = true;
						pressed = false;
					break;
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						process = true;
						pressed = true;
					break;
				}
				if (process) {
						invalidate();
				}
				// Not consuming the event leaves the layout's normal touch handling in place.
				return false;
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The fill is painted in onDraw, before the children are drawn, so it sits behind them.
		super.onDraw(canvas);
		CanvasPainter painter = new CanvasPainter(canvas);
		RectD r = RectD.ofCorners(0, 0, canvas.getWidth(), canvas.getHeight());
		painter.setColor(new ArgbColor(pressed ? touchColor : backgroundColor));
		painter.fillRoundRect(r, radius, radius);
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}
	
	public void setBackgroundTouchColorColor(int touchColor) {
		this.touchColor = touchColor;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}
 
}
