/*
 * Draws a device's controls on an Android view and routes touches to them. setDeviceForView stores
 * the device and calls reloadDevice, which builds one ElementPainter for each element of the
 * device's mobile layout and subscribes it to that element's variables; releaseControls undoes
 * these subscriptions. Every draw and touch first runs updateLayout, which picks a panel size and
 * computes the public cell sizes and offsets. A repeating timer keeps calling device.resume()
 * while the device is not in the WORK state and advances the counter that makes the disconnect
 * text blink.
 */
package com.synofen.remotexy2.device;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.synofen.remotexy2.DeviceActivity;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.DeviceInfo;
import com.synofen.remotexy2.r.RepeatingTask;
import com.synofen.remotexy2.r.TouchEvent;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;

import java.util.ArrayList;

public class DeviceView extends View {

	public DeviceActivity activity = null;
	Device device = null;
	public float cellWidth;
	public float cellHeight;
	ArrayList<ElementPainter> controls = new ArrayList<ElementPainter>();
	public double density = 1.0;
	public float dpi;
	public DeviceInfo.Rotation rotation = DeviceInfo.Rotation.ROTATION_0;
	public float offsetX;
	public float offsetY;
	public int width;
	public int height;
	private ConnectionTimer timer;
	public LayoutSet layout = null;
	public PanelSize panelSize = null;
	boolean hasActiveControl = false;
	
	/**
	 * Counts timer ticks while the device is not working and wraps to 0 once it passes 1000;
	 * onDraw uses its parity to blink the disconnect text.
	 */
	private int timeoutCounter = 0;
	
	public DeviceView(Context context){
		super(context);
		init(context);
	}


	private void init(Context context) {
		
		// The context must be a DeviceActivity; any other context throws ClassCastException here.
		activity = (DeviceActivity) context;

		activity.getString(ResourceIds.connecting);
		activity.getString(ResourceIds.disconnecting);
		activity.getString(ResourceIds.stoped);
		activity.getString(ResourceIds.accessDenied);

		timer = new ConnectionTimer();
		// The timer starts as soon as the view is built, before any device is set; its ticks do
		// nothing until device is non-null.
		timer.start(500);
		
	}
	

	@Override
	protected void onDetachedFromWindow() {
		// The view leaves its window when the screen is destroyed, so the timer stops with it.
		timer.stop();
		super.onDetachedFromWindow();
	}

	private class ConnectionTimer extends RepeatingTask {

		@Override
		public void onTick() {

			if (device != null && device.getState() != Device.DeviceState.WORK) {
				timeoutCounter++;
				if (timeoutCounter > 1000)
					timeoutCounter = 0;
				
				if (device != null )
					device.resume();
				
			}
			
		}
		
	}
		
	
	/**
	 * Recomputes geometry only when a layout exists and either no panel size has been picked yet
	 * or the view size changed since the last run; reloadDevice clears panelSize to force a new
	 * pass.
	 */
	private void updateLayout() {
		
		if (layout == null)
			return;
		
		if (panelSize != null && width == getWidth() && height == getHeight()) 
			return;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		width = getWidth();
		height = getHeight();
		
		rotation = DeviceInfo.getRotation(activity);
		
		float dpix;
		float dpiy;

		// swap the axes' dpi depending on screen rotation
		if (rotation == DeviceInfo.Rotation.ROTATION_0 || rotation == DeviceInfo.Rotation.ROTATION_180) {
			dpix = dm.xdpi;
			dpiy = dm.ydpi;
		} else {
			dpix = dm.ydpi;
			dpiy = dm.xdpi;
		}
		
		float aspect = dpix / dpiy;
		
		dpi = (dpix + dpiy) / 2;
		
		// When the two axes' densities differ by more than 5%, both use their average, so the
		// width and height below are measured in the same unit.
		if (aspect < 0.95 || aspect > 1.05) {
			dpix = dpi;
			dpiy = dpi;
		}
		
		// Pixels divided by dots per inch, so w and h are the view's size in inches.
		float w = width / dpix;
		float h = height / dpiy;
		
		
		DeviceInfo.Orientation orientation;
		if (w > h)
			orientation = DeviceInfo.Orientation.LANDSCAPE;
		else
			orientation = DeviceInfo.Orientation.PORTRAIT;
		
		
		float controlAspect = w / h;
		float diff = 9999999.0f;
		
		PanelSize ps = panelSize;
		
		// pick the panel size whose aspect ratio is closest to the view's
		if (layout.sizes.size() > 0) {
			for (PanelSize s : layout.sizes) {
				float aspect2 = (float)s.width / (float)s.height; 
				float d = Math.abs(aspect2 - controlAspect);
				if (d < diff) {
					ps = s;
					diff = d;
				}			
			}
		} else {
			ps = new PanelSize(100, 100);
		}
		
		panelSize = ps;
		
		float panelAspect = (float)ps.width / (float)ps.height;  

		float pw;
		float ph;
		
		// Fits the panel inside the view: a view wider than the panel is bound by its height,
		// otherwise by its width. Example: a 4x2 inch view with panel aspect 1.5 gives pw 3 and ph
		// 2.
		if (controlAspect > panelAspect) {
			pw = h * panelAspect;
			ph = h;
		} else {
			pw = w;
			ph = w / panelAspect;
		}
		
		float maxSide = panelSize.maxSide;

		// Centers the fitted panel in pixels; with the example above at 400 dpi, offsetX is (1600
		// - 1200) / 2 = 200.
		offsetX = (width - pw * dpix) / 2;
		offsetY = (height - ph * dpiy) / 2;
				
		// Dividing by the longer side and then scaling the shorter axis by the aspect makes each
		// value the pixel size of one panel unit on its own axis; for 100x63, cellHeight ends up
		// as ph*dpiy/63.
		cellWidth  = (pw * dpix) / maxSide;
		cellHeight = (ph * dpiy) / maxSide;
		
		if (panelAspect < 1) {
			cellWidth /= panelAspect;
		} else {
			cellHeight *= panelAspect;
		}
		
		// device is non-null here, because only reloadDevice sets layout, after its null check,
		// and reset clears both together.
		device.rotation = rotation;
		
	}

	/**
	 * Reports only transitions: the activity hears onControlsActive when any painter's color flag
	 * becomes true and onControlsInactive when none is left, not on every draw.
	 */
	private void updateActivityState() {
		
		boolean active = false;
		
		for (int i = 0; i < controls.size(); i++) {
			if (active || controls.get(i).color)
				active = true;
		}
		
		if (active != hasActiveControl) {
			hasActiveControl = active;
			DeviceActivity a = activity;
			if (active)
				a.onControlsActive();
			else
				a.onControlsInactive();

		}
		
	}
	

	/**
	 * From version 17 on, painters follow the order of layout.panels, so later panels draw on top
	 * and are tried first by touch; older versions keep the painters' own order and filter by
	 * their panel's visibility.
	 */
	private ArrayList<ElementPainter> getVisibleViewControls() {
		
		ArrayList<ElementPainter> v = new ArrayList<ElementPainter>();
		
		if (device.version >= 17) {
			for (ControlState t : layout.panels) {
				if (t.visible) {
					for (ElementPainter p : controls) {
						if (p.getPanel() == t)
							v.add(p);
					}
				}
			}
		} else {
			for (ElementPainter p : controls) {
				if (p.getPanel().visible)
					v.add(p);
			}
		}
		
		return v;
	}

	
	public void reset() {
		releaseControls();
		this.layout = null;
		this.device = null;
	}
	
	/**
	 * Each painter is unsubscribed from its element's variables and its element stopped before the
	 * list is emptied, so released painters get no further variable changes.
	 */
	public void releaseControls() {
		for (int i = 0; i < controls.size(); i++) {
			Element element = controls.get(i).getElement();
			for (int j = 0; j < element.getVariables().size(); j++) {
				element.getVariables().get(j).removeListener(controls.get(i));
			}
			element.onStop();
			controls.get(i).update();
		}
		controls.clear();
	}
	
	/**
	 * Clearing panelSize makes the next updateLayout pick a size for the new layout. Only elements
	 * whose layout is the same object as the device's mobile layout get a painter, and each is
	 * paused after it is wired up.
	 */
	public void reloadDevice() {
		
		releaseControls();
		layout = null;
		panelSize = null;
		
		if (device == null) {
			invalidate();
			return;
		}
		
		layout = device.getMobileControl();
		
		if (layout != null) {
			
			for (Element e : device.elements) {
				if (e.layout == layout) {
					ElementPainter v = e.createView(this);
					for (Variable w : e.getVariables())
						w.addListener(v);
					controls.add(v);
					e.onPause();
			    }
			}
		}
		
		device.resume();
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		updateLayout();
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		if (device == null || layout == null) {
			paint.setColor(0xFF014051);
			canvas.drawPaint(paint);
			return;
		}

		Device.DeviceState state = device.getState();
		
		updateActivityState();

		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ArgbColor.fromIndex(layout.version).argb);
		
		canvas.drawRect(0, 0, width, height, paint);
		
		ArrayList<ElementPainter> controls = getVisibleViewControls();
		
		for (ElementPainter painter : controls)
			painter.draw(canvas);
		
		controls.clear();
		
		// countdown of the free license
		if (device.countdown != Device.DEFAULT_COUNTDOWN) {
			
			// Text sizes come from the shorter view side: 60% for the countdown number and a third
			// of that for the labels; at zero or below, TIME OUT is drawn at the smaller size.
			float dpi = Math.min(height, width) * 0.6f;
			float dpi2 = dpi / 3;
			
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
			paint.setColor(0x80E0E0E0);
			
			String t = "TIME OUT";
			int c = device.countdown;
			float dpi0 = dpi2;
			if (c > 0) {
				dpi0 = dpi;
				t = "" + c;
			}
			
			paint.setTextSize(dpi0);
			
			// Landscape or square views put the label on one line, and taller views split it over
			// two.
			if (height <= width) {
				canvas.drawText(t, width * 0.5f, height * 0.4f + dpi0 * 0.36f, paint);
				paint.setTextSize(dpi2);
				canvas.drawText("FREE license", width * 0.5f, height * 0.75f + dpi2 * 0.36f, paint);
			} else {
				canvas.drawText(t, width * 0.5f, height * 0.3f + dpi0 * 0.36f, paint);
				paint.setTextSize(dpi2);
				canvas.drawText("FREE", width * 0.5f, height * 0.6f + dpi2 * 0.36f, paint);
				canvas.drawText("license", width * 0.5f, height * 0.8f + dpi2 * 0.36f, paint);
			}

			
		}
		

		if (state != Device.DeviceState.WORK) { 
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x40000000);
			
			canvas.drawRect(0, 0, width, height, paint);
			
			String str = "Disconnect";
			
			// blinks with the connection timer
			if (timeoutCounter % 2 == 0) {
				// Drawn twice in white, offset both ways, then once in red on top, so the red text
				// gets a light outline.
				float dpi = Math.min(height, width) * 0.16f;
				float off = Math.min(height, width) * 0.003f;
				paint.setTextSize(dpi);
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setColor(0xc0ffffff);
				canvas.drawText(str, width * 0.9f + off, dpi + off, paint);
				canvas.drawText(str, width * 0.9f - off, dpi - off, paint);
				paint.setColor(0xc0ff0000);
				canvas.drawText(str, width * 0.9f, dpi, paint);
			}
		}
		
		
		
	}

	/**
	 * Pointer ids are raised by one in every TouchEvent, so pointer 0 arrives as 1. Down and move
	 * events go to visible painters from last to first, and every one of them receives the event,
	 * since none stops the loop. Any painter that reports handling sets repaint, which wakes the
	 * device. The method always returns true so the view keeps getting the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		boolean repaint = false;
		
		if (device == null)
			return true;
		
		updateLayout();
		
		int a = event.getActionMasked();
		int cc = event.getPointerCount();
		
		if (a == MotionEvent.ACTION_MOVE) {
			
			// A move event carries every active pointer, so each one is sent to the painters, not
			// only the one that moved.
			for (int i = 0; i < cc; i++) {
				
				int id = event.getPointerId(i);
				
				ArrayList<ElementPainter> controls = getVisibleViewControls();
					
				for (int j = controls.size() - 1; j >= 0; j--) {
					ElementPainter c = controls.get(j);
					TouchEvent e = new TouchEvent(TouchEvent.TouchAction.TOUCH_MOVE, 1 + id);
					e.setPosition(event.getX(i), event.getY(i));
					if (c.handleTouch(e) )
						repaint = true;
				}
				
				controls.clear();
			}
		}
		
		
		if (a == MotionEvent.ACTION_DOWN || a == MotionEvent.ACTION_POINTER_DOWN ) {
			
			int i = event.getActionIndex();
			int id = event.getPointerId(i);
			
			ArrayList<ElementPainter> controls = getVisibleViewControls();
			
			for (int j = controls.size() - 1; j >= 0; j--) {
				ElementPainter c = controls.get(j);
				TouchEvent e = new TouchEvent(TouchEvent.TouchAction.TOUCH_DOWN, 1 + id);
				e.setPosition(event.getX(i), event.getY(i));
				if (c.handleTouch(e))
					repaint = true;
			}
			
			controls.clear();
			
		}
		
		// release goes to all controls, not only the visible ones
		if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_POINTER_UP) {
		
			int i = event.getActionIndex();
			int id = event.getPointerId(i);
			
			for (int j = controls.size() - 1; j >= 0; j--) {
				ElementPainter c = controls.get(j);
				TouchEvent e = new TouchEvent(TouchEvent.TouchAction.TOUCH_UP, 1 + id);
				e.setPosition(event.getX(i), event.getY(i));
				if (c.handleTouch(e))
					repaint = true;
			}
		
		}
		
		// a cancelled gesture releases every pointer it still holds
		if (a == MotionEvent.ACTION_CANCEL) {
			for (int i = 0; i < cc; i++) {
				int id = event.getPointerId(i);
				for (int j = controls.size() - 1; j >= 0; j--) {
					TouchEvent e = new TouchEvent(TouchEvent.TouchAction.TOUCH_UP, 1 + id);
					e.setPosition(event.getX(i), event.getY(i));
					if (controls.get(j).handleTouch(e))
						repaint = true;
				}
			}
		}
		
		if (repaint && device != null) {
			device.resume();
		} 
		
		return true;
	}

	/**
	 * Passing null clears the painters, and only the plain background is drawn afterwards.
	 */
	public void setDeviceForView(Device d) {
		device = d;
		this.reloadDevice();
	}
	
}
