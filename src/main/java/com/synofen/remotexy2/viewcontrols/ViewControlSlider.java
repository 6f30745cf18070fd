/*
 * Renders a slider bar with a round knob and keeps a knob position between 0 and 1 in step with a
 * numeric variable. variableChanged maps the variable's value to position, touchEvent turns a drag
 * into a new position and writes the mapped value back, and draw paints the bar and knob from
 * position. Writes pass this as the listener, so the echo into variableChanged is skipped and the
 * drag is not overwritten. The center mode picks one of three value ranges, and centerPosition is
 * where autocentering returns the knob on release.
 */
package com.synofen.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.synofen.remotexy2.controls.Control;
import com.synofen.remotexy2.controls.ControlSlider;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.librarys.RXYColor;
import com.synofen.remotexy2.variables.Variable;
import com.synofen.remotexy2.variables.VariableListener;

public class ViewControlSlider extends ViewControl
{
	/**
	 * Knob position from 0 at the bottom or left end to 1 at the top or right end.
	 */
	float position = 0;
	/**
	 * Position the knob snaps to on release when autocentering is on; it is set only in
	 * variableChanged.
	 */
	float centerPosition = 0;
	private float down_touch_x, down_touch_y;
	private int touchindex = 0;
	/**
	 * Position at touch down; each move adds its total offset to this rather than to the current
	 * position, so move events do not accumulate.
	 */
	private float actionMoveDownPosition = 0;
	
	public ViewControlSlider(Control aControl, DeviceView aView)
	{
		super(aControl,aView);
		ControlSlider _control = (ControlSlider)control;
		if (_control.variable != null) {
			variableChanged(_control.variable,null);
		}
	}

	@Override
	public void variableChanged(Variable aVar, VariableListener e) {
		if (e != this) {
			ControlSlider _control = (ControlSlider)control;
			if (_control.variable == null) return;
			// Center 0 maps 0..100 to 0..1 (25 gives 0.25), center 1 maps -100..100 (-50 gives
			// 0.25), center 2 maps 100..0 (75 gives 0.25).
			if (_control.center == 0) {
				// output value
				position=(float)(aVar.getDouble()/100.0);
				centerPosition=0;
			}
			else if (_control.center==1) {
				// output value
				position=(float)((aVar.getDouble()+100.0)/200.0);
				centerPosition=0.5f;
			}
			else if (_control.center==2) {
				// output value
				position=(float)((100.0-aVar.getDouble())/100.0);
				centerPosition=1.0f;
			}
			// Out-of-range values pin the knob to an end.
			if (position > 1.0) position=1.0f;
			if (position <=0) position=0.0f;
			setViewInvalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) 
	{
		ControlSlider _control = (ControlSlider)control;
		int x = _control.getLeft(view.viewOrientation);
		int y = _control.getTop(view.viewOrientation);
		int width = _control.getWidth(view.viewOrientation);
		int height = _control.getHeight(view.viewOrientation);
		
		int center = _control.center;
		int orientation = _control.orientation;
		RXYColor backgroundColor = RXYColor.getByID(_control.backgroundcolor);
		
		float w = width * view.scalex;
		float h = height * view.scaley;

		float startX, startY;
		float knobRadius;
		float radiusX;
		float knobleft;
		float knobOffset;
		
		if (orientation == 0 ) {
			// Vertical
			startX = view.x0 + (x + width/2.0f) * view.scalex;
			startY = view.y0 + y * view.scaley;

			radiusX = w / 2.0f;
			// Knob height in pixels is half the layout width scaled by scaley, so the knob keeps
			// its shape in layout units when the scales differ; width 20, scalex 2 and scaley 3
			// give radiusX 20 and knobRadius 30.
			knobRadius = radiusX / view.scalex*view.scaley;
			
			// Half the bar thickness, so the bar is 10% as thick as the control is wide.
			knobleft = 0.05f * w;
			// knob offset from the bottom end of the bar
			knobOffset = position * (h - knobRadius * 2);
		} else {
			// Horizontal
			startX = view.x0 + x * view.scalex ;
			startY = view.y0 + (y + height/2.0f) * view.scaley;

			knobRadius = h / 2.0f;
			radiusX	= knobRadius / view.scaley*view.scalex;

			knobleft = 0.05f * h;
			// knob offset from the left end of the bar
			knobOffset = position * (w - radiusX * 2);
		}

		RectF _controlArcRectF = new RectF();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		
		paint.setColor(backgroundColor.value);
		
		if (orientation == 0) {
			// The bar runs between the knob centers at the two ends, so the knob covers the bar's
			// ends at either extreme.
			canvas.drawRect(startX - knobleft, startY + knobRadius, startX + knobleft, startY + h - knobRadius, paint);
		} else {
			canvas.drawRect(startX + radiusX, startY - knobleft, startX + w - radiusX, startY + knobleft, paint);
		}
		
		paint.setColor(RXYColor.getByID(_control.color,3).value);

		if (orientation == 0) {
			float knobBottom = startY + h - knobOffset;
			_controlArcRectF.set(startX-radiusX, knobBottom-knobRadius*2, startX+radiusX, knobBottom);
		} else {
			float knobLeft = startX + knobOffset;
			_controlArcRectF.set(knobLeft, startY-knobRadius, radiusX*2+knobLeft, startY+knobRadius);
		}
		canvas.drawArc(_controlArcRectF, 0, 360, true, paint);
			
		paint.setColor(RXYColor.getByID(_control.color,2).value);
		// With FILL style and useCenter false this fills the segment between the arc and its chord
		// from 200 to 290 degrees, clockwise from three o'clock, giving a second shade at the
		// upper left.
		canvas.drawArc(_controlArcRectF, 200, 90, false, paint);
	}

	@Override
	public boolean touchEvent(float aTouchX, float aTouchY, int aTouchAction, int aTouchIndex) 
	{
		ControlSlider _control = (ControlSlider)control;
		int x = _control.getLeft(view.viewOrientation);
		int y = _control.getTop(view.viewOrientation);
		int width = _control.getWidth(view.viewOrientation);
		int height = _control.getHeight(view.viewOrientation);

		int orientation = _control.orientation;
		
		// Knob travel in layout units is the length minus the knob diameter; height 100 and width
		// 20 give 80, so a 40-unit drag moves position by 0.5.
		float range; //possible line range of knob in both orientation
		if (orientation == 0)
			range=height-width/2.0f*2;
		else
			range=width-height/2.0f*2;
		
		boolean isActionDown = (aTouchAction == MotionEvent.ACTION_DOWN) | (aTouchAction == MotionEvent.ACTION_POINTER_DOWN);
		boolean isActionMove = aTouchAction == MotionEvent.ACTION_MOVE ;
		boolean isActionUp = (aTouchAction == MotionEvent.ACTION_UP) | (aTouchAction == MotionEvent.ACTION_POINTER_UP);
		
		if (isActionDown) 
		{
			// Hit test in layout coordinates; the right edge is excluded and the bottom edge
			// included.
			if (x <= aTouchX & x + width > aTouchX & y <= aTouchY & y + height >= aTouchY) 
			{
				actionMoveDownPosition = position;
				down_touch_x = aTouchX;
				down_touch_y = aTouchY;

				// Moves and releases from any other pointer fall through and return false.
				touchindex = aTouchIndex;
				
				return true;
			}
		} 
		
		else if ((isActionMove | isActionUp) && touchindex == aTouchIndex) 
		{
			float dx=0;
			if (orientation == 0) {
				// Screen y grows downward, so moving up gives a positive offset and raises the
				// knob.
				dx = down_touch_y - aTouchY;
			} else {
				dx = aTouchX - down_touch_x;
			}
			
			position=actionMoveDownPosition+dx/range;
					
			if (position < 0) position = 0;
			if (position > 1) position = 1;
	 
			// On release the pointer slot is cleared, and autocentering snaps before the value is
			// sent, so the variable receives the centered value too.
			if (!isActionMove) 
			{
				touchindex = 0;
				if (_control.autocentering == 1) position=centerPosition;
			}
			
			if (_control.variable != null) 
			{
	        	// Inverse of the mapping in variableChanged; center 1 with position 0.25 sends
	        	// -50.
	        	if (_control.center == 0) 
	        		_control.variable.setAsDouble(position*100, this);
	        	else if (_control.center == 1) 
	        		_control.variable.setAsDouble((position-0.5)*200, this);
	        	else if (_control.center == 2) 
	        		_control.variable.setAsDouble((1.0f-position)*100, this);
	        }
			
			return true;
		}
		return false;
	}
}
