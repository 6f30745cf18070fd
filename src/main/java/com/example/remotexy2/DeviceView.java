/*
 * Draws a device screen and routes touches to its controls. setDevice and updateViewControls build
 * one ViewControl per Control of the device, but only while the device state is 2. onDraw then
 * paints one of three things: a rotating ring with a status line in states 1 and 3, the controls
 * in three z layers plus a free-version overlay in state 2, or a plain background. CalculateScreen
 * fits a fixed-ratio area into the view once and fills x0, y0, scalex and scaley, which drawing
 * and onTouchEvent both use to convert between pixels and control units. The ring animates because
 * each draw reposts progressRunnable on progressHandler.
 */
package com.example.remotexy2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.remotexy2.controls.Control;
import com.example.remotexy2.viewcontrols.ViewControl;

import java.util.ArrayList;

public class DeviceView extends View {

	/**
	 * Cast from the constructor's Context in init, so the view must be created inside a
	 * DeviceActivity; any other context throws ClassCastException.
	 */
	private DeviceActivity context;
	String str_connected;
	String str_disconnected;
	
	Device device = null;
	ArrayList<ViewControl> viewControls = new ArrayList <ViewControl> ();
	
	public int canvas_width;
	public int canvas_height;
	/**
	 * Pixel offset of the fitted area and pixels per unit, set by CalculateScreen; x runs 0..100
	 * units across it and y runs 0..100/etalonscreenkoef units down.
	 */
	public float x0;
	public float y0;
	public float scalex;
	public float scaley;
	
	boolean screencalculated = false;
	/**
	 * Fixed width-to-height ratio of the area that controls are laid out in.
	 */
	static float etalonscreenkoef = 1.59f;
	
	public DeviceView(Context context) {
		super(context);
		init(context);
	}

	public DeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DeviceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = (DeviceActivity) context;
		str_connected= context.getString(R.string.connected);
		str_disconnected= context.getString(R.string.disconnected);
	}

	/**
	 * Always replaces the list, so it stays empty with no device or a state other than 2; each
	 * Control builds its own view and receives this DeviceView.
	 */
	public void updateViewControls() {
		viewControls = new ArrayList <ViewControl> ();
		if (device == null) return;		
		if (device.getState() != 2) return;
		ArrayList <Control> controls = device.getControls();
		
		for (int i = 0; i < controls.size(); i++) {
			ViewControl viewControl = controls.get(i).createView(controls.get(i), this);
			viewControls.add(viewControl);
		}
	}
	
	public void setDevice(Device device) {
		this.device = device;
		updateViewControls();
	}
	
	/**
	 * Computed only on the first call and reused for every later draw and touch. Example: a
	 * 1600x900 px view at 320 dpi gives 5 x 2.8125 in, ratio 1.78 > 1.59, so width shrinks to 4.47
	 * in (1431 px). Then x0 = 84.5, y0 = 0, scalex = 14.31 and scaley = 9 * 1.59 = 14.31, so units
	 * are square when xdpi equals ydpi.
	 */
	private void CalculateScreen() {
		if (!screencalculated) {
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			
			canvas_width = getWidth();
			canvas_height = getHeight();
			
			float vw = canvas_width/displaymetrics.xdpi;
			float vh = canvas_height/displaymetrics.ydpi;
			float vkoef = vw/vh;
			
			if (vkoef>etalonscreenkoef)
				vw = vh*etalonscreenkoef;
			else
				vh = vw/etalonscreenkoef;
			
			x0 = (canvas_width-vw*displaymetrics.xdpi)/2;
			y0 = (canvas_height-vh*displaymetrics.ydpi)/2;
			
			scalex = (vw*displaymetrics.xdpi/100);
			scaley = (vh*displaymetrics.ydpi/100)*etalonscreenkoef;
			
			screencalculated = true;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int bgcolor = 0xFF014051;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		if (device == null) {
			paint.setColor(bgcolor);
			canvas.drawPaint(paint);
		} else {
			CalculateScreen();
			int state = device.getState();
			if (state == 1 || state == 3) {
				paint.setColor(bgcolor);
				canvas.drawPaint(paint);
				
				// The ring centre is the middle of the fitted area: 50 units across, and
				// 50/etalonscreenkoef units down to undo the ratio folded into scaley.
				float centerx = x0 + scalex*50f;
				float centery = y0 + scaley*50f/etalonscreenkoef;
				float maxr = scalex * 10;
				float maxr2 = scaley * 10;
				float minr = scalex * 8;
				float minr2 = scaley * 8;
				
				RectF ovalRect = new RectF();
				ovalRect.set(centerx-maxr,centery-maxr2,centerx+maxr,centery+maxr2);
	        	// progress_alfa is in degrees and dividing by 57.3 turns it into radians, so the
	        	// gradient axis through the centre rotates as the angle steps.
	        	float i = (float) (maxr*Math.sin(progress_alfa/57.3));
	        	float i2 = (float) (maxr2*Math.cos(progress_alfa/57.3));
	            
	            Shader shader = new LinearGradient(centerx-i, centery-i2, centerx+i, centery+i2, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
	            paint.setShader(shader);
	            
	            canvas.drawArc(ovalRect, 0, 360, true, paint);
	            
	            // Filling the inner oval with the background colour leaves only a ring 2 units
	            // wide.
	            ovalRect.set(centerx-minr,centery-minr2,centerx+minr,centery+minr2);
				paint.setColor(bgcolor);
				paint.setShader(null);
	            canvas.drawArc(ovalRect, 0, 360, true, paint);
				
				paint.setAntiAlias(true);
				paint.setColor(0xFFFFFFFF);
				paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
				float textsize = (float)canvas_width*0.03f;
				paint.setTextSize(textsize);
				paint.setTextAlign(Paint.Align.CENTER);
				String s;
				if (state == 1) {
					s = str_connected + "...";
				} else {
					s = str_disconnected + "...";					
				}
				canvas.drawText(s, canvas_width/2f, centery+maxr2+2*textsize, paint);

				// Posting here and invalidating in the runnable forms a redraw loop, every 50 ms
				// in state 1 and every 150 ms in state 3, that stops once the state leaves 1 and
				// 3.
				if (state == 1) {
					progressHandler.postDelayed(progressRunnable, 50);					
				} else {
					progressHandler.postDelayed(progressRunnable, 150);					
				}
				
			} else
			if (state == 2) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(ViewControl.BackgroundColors[device.getBackgroundColor()]);
				canvas.drawRect(0, 0, canvas_width, canvas_height, paint);								
				int zindex;
				// Layers are drawn as 0, 1 and then 2, so a higher z index draws on top; a control
				// with any other z index is never drawn.
				for (zindex = 0; zindex<=2; zindex++) {
					for (int i = 0; i < viewControls.size(); i++) {
						ViewControl viewControl = viewControls.get(i);
						if (viewControl.getZIndex() != zindex) continue;
						viewControl.draw(canvas);
					}					
				}
				int freeVersionTime = device.getFreeVersionTime();
				// Any value other than 999 adds a semi-transparent overlay: the number when it is
				// positive, otherwise TIME OUT, with a FREE version caption below.
				if (freeVersionTime != 999) {
					float textsize = (float)canvas_height*0.6f;
					float textsize2 = (float)canvas_height*0.2f;
					paint.setStyle(Paint.Style.FILL);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
					paint.setColor(0x80FFFFFF);
					String s;
					float ts;
					if (freeVersionTime > 0) {
						s = String.valueOf(freeVersionTime);
						ts = textsize;
					} else {
						s = "TIME OUT";
						ts = textsize2;
					}
					paint.setTextSize(ts);
					canvas.drawText(s, canvas_width*0.5f, canvas_height*0.4f + (0.36f*ts), paint);
					paint.setTextSize(textsize2);
					canvas.drawText("FREE version", canvas_width*0.5f, canvas_height*0.75f + (0.36f*textsize2), paint);
				}
			} else {
				paint.setColor(bgcolor);
				canvas.drawPaint(paint);				
			}
		}
	}

	/**
	 * Ring angle in degrees, changed only by progressRunnable.
	 */
	float progress_alfa = 0;
	Handler progressHandler = new Handler();
    Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			// Dropping any pending copy first keeps a single tick queued even when several draws
			// posted it.
			progressHandler.removeCallbacks(progressRunnable);
			if (device != null)
				if (device.getState() == 1) {
					// State 1 turns the angle down 10 degrees per tick and state 3 turns it up,
					// and each branch wraps it back into 0..360.
					progress_alfa -= 10;
					if (progress_alfa < 0)
						progress_alfa += 360;
				} else
				if (device.getState() == 3) {
					progress_alfa += 10;
					if (progress_alfa > 360)
						progress_alfa -= 360;
				}
			invalidate();
		}
	};
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Returning true in every case keeps this view receiving the rest of the gesture.
		super.onTouchEvent(motionEvent);
		
		if (device == null) return true;
		if (device.getState() != 2) return true;
		// Touches are ignored until the controls are shown, and while the free time is zero or
		// less.
		if (device.getFreeVersionTime() <= 0) return true;
		
		CalculateScreen();
		final int pointerCount = motionEvent.getPointerCount();
		boolean invalidateflag = false;
		int action = motionEvent.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i<pointerCount; ++i) {
				int p = motionEvent.getPointerId(i);
				// Undoes the drawing transform to get control units; controls receive the pointer
				// id plus one, so ids seen by controls start at 1.
				float ax = (motionEvent.getX(i)-x0)/scalex;
				float ay = (motionEvent.getY(i)-y0)/scaley;
				for (int j = 0; j < viewControls.size(); j++) {
					ViewControl viewControl = viewControls.get(j);
					// The non-short-circuit | makes every control see the event, and a single true
					// is enough to cause a redraw.
					invalidateflag = invalidateflag | viewControl.touchEvent(ax, ay, action, p+1);
				}
			}
		} else 
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			// Only the pointer that went down or up is passed on, unlike ACTION_MOVE, which passes
			// every pointer.
			int index = motionEvent.getActionIndex();
			int p = motionEvent.getPointerId(index);
			Log.d("blt", "ACTION_POINTER "+action+" p="+p);				
			float ax = (motionEvent.getX(index)-x0)/scalex;
			float ay = (motionEvent.getY(index)-y0)/scaley;
			for (int j = 0; j < viewControls.size(); j++) {
				ViewControl viewControl = viewControls.get(j);
				invalidateflag = invalidateflag | viewControl.touchEvent(ax, ay, action, p+1);
			}
		} else 	if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			int index = motionEvent.getActionIndex();
			int p = motionEvent.getPointerId(index);	
			Log.d("blt", "ACTION "+action+" p="+p);				
			float ax = (motionEvent.getX(index)-x0)/scalex;
			float ay = (motionEvent.getY(index)-y0)/scaley;
			for (int j = 0; j < viewControls.size(); j++) {
				ViewControl viewControl = viewControls.get(j);
				invalidateflag = invalidateflag | viewControl.touchEvent(ax, ay, action, p+1);
			}			
		}
		if (invalidateflag) invalidate();

		return true;
    }
}
