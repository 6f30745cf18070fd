/*
 * Draws the variable's string as one line of bold text in the control's box, optionally over a
 * filled background, aligned left, center or right by the center setting. There is no touch
 * handling: touchEvent always returns false.
 */
package com.synofen.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.synofen.remotexy2.controls.Control;
import com.synofen.remotexy2.controls.ControlText;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.librarys.RXYColor;

public class ViewControlText extends ViewControl
{
	public ViewControlText(Control aControl, DeviceView aView) 
	{
		super(aControl, aView);
	}

	@Override
    public boolean touchEvent(float aTouchX, float aTouchY, int aTouchAction, int aTouchIndex) {
        return false;
    }

    @Override
	public void draw(Canvas canvas) 
	{
		ControlText _control = (ControlText) control;
		int x = _control.getLeft(view.viewOrientation);
		int y = _control.getTop(view.viewOrientation);
		int width = _control.getWidth(view.viewOrientation);
		int height = _control.getHeight(view.viewOrientation);
		
		int center = _control.center;
		// Color IDs below 8 are looked up with variant 4; all others use the default lookup.
		RXYColor color = _control.color < 8 ? RXYColor.getByID(_control.color,4) : RXYColor.getByID(_control.color);
		RXYColor backgroundColor = RXYColor.getByID(_control.backgroundcolor);
		
        float wh = view.scaley / view.scalex;
		
		float left = view.x0 + x * view.scalex;
		float top = view.y0 + y * view.scaley;
		float right = left + width * view.scalex;
		float bottom = top + height * view.scaley;
		
		// Dividing by wh turns 10% of the pixel height into a horizontal size, which equals 10% of
		// the layout height times scalex.
		float padding = (bottom - top) * 0.1f / wh;
		float fontSize = (bottom - top) * 0.8f;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		if (_control.background == 1) 
		{
			paint.setColor(backgroundColor.value);
			canvas.drawRect(left, top, right, bottom, paint);
		}

		paint.setColor(color.value);
		paint.setTextSize(fontSize);
		paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
		
		float x_start;
		if (center == 0) 
		{
			paint.setTextAlign(Paint.Align.LEFT);
			x_start = left + padding;
		} else if (center == 1) 
		{
			paint.setTextAlign(Paint.Align.CENTER);
			x_start = left + (right - left) / 2f;
		} else if (center == 2) 
		{
			paint.setTextAlign(Paint.Align.RIGHT);
			x_start = right - padding;
		} else {
			x_start=0;
		}
		
		// Without a variable an empty string is drawn, so only the background shows.
		String valueString="";

		if (_control.variable != null) {
			valueString = _control.variable.getString();
		}
		// The baseline sits 0.36 of the font size below the box's middle to center the glyphs; a
		// 40 px box gives font 32 and a baseline 11.52 px below center.
		canvas.drawText(valueString, x_start, top + (bottom - top) / 2f + fontSize*0.36f, paint);
	}
}
