/*
 * Base class for the on-screen widgets: each subclass pairs a Control, which holds the layout in
 * model units and the current value, with the DeviceView, whose x0, y0, scalex and scaley turn
 * model units into canvas pixels. Subclasses read the control in draw and may change its value in
 * touchEvent. The shared colour tables and MoveColor give them common palettes and a pressed or
 * highlight shade.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;

public abstract class ViewControl {

/**
 * Subclasses pick a row by the control's color index and use the four columns in the order named
 * below.
 */
static int TableColors[][] =
// shadow outerring innerring button
        {
                { 0xFF393939, 0xFFDDDDDD, 0xFFAEAEAE, 0xFFC6C6C6 },
                { 0xFF9A0F0F, 0xFFFFAEAE, 0xFFED1111, 0xFFFF5555 },
                { 0xFFB05037, 0xFFFCEFBA, 0xFFFF8D20, 0xFFFCBD3C },
                { 0xFF6E7120, 0xFFFBFF8D, 0xFFDFE52F, 0xFFEDF42A },
                { 0xFF276E36, 0xFFE1FDA8, 0xFF7CB264, 0xFFB8D696 },
                { 0xFF394B8B, 0xFFD8E1FF, 0xFF6D9CD4, 0xFF96BCE1 },
                { 0xFF000073, 0xFFAAAAEB, 0xFF1D1DCD, 0xFF4343E6 },
                { 0xFF744F70, 0xFFFFE0DA, 0xFFAD689E, 0xFFDC96AE },
        };

	public static int BackgroundColors[] =
	{
	    0xFF292929,
        0xFF9B3B3B,
        0xFFCE9600,
        0xFFB2B400,
        0xFF1C8200,
        0xFF019A91,
        0xFF4856AE,
        0xFF9A017F,
        0xFFF2F2F2,
        0xFFFFC790,
        0xFFFFE0E0,
        0xFFFEFFAE,
        0xFFC0FFBB,
        0xFFBBFFF3,
        0xFFD3C4FF,
        0xFFFDD1FA,
    };

	Control control=null;
    DeviceView view=null;
    public int zIndex;
    public ViewControl(Control control,DeviceView view)
    {
        this.control=control;
        this.view=view;
        zIndex=1;
    }
    public int getZIndex(){
        return zIndex;
    }

    /**
     * Moves every channel toward white by the fraction k when k is positive, and toward black by
     * -k when k is negative, and forces alpha to opaque. A k of 0 returns the colour untouched.
     * For a channel of 100, k 0.25 gives 100+155*0.25, truncated to 138, and k -0.2 gives 80.
     */
    int MoveColor(int color,float k)
    {
        if(k!=0) {
            int r= (color >> 16) & 0xFF;
            int g= (color >> 8) & 0xFF;
            int b= color & 0xFF;
            if(k>0) {
                r=(int)(r+( (255 - r) * k));
                g=(int)(g+( (255 - g) * k));
                b=(int)(b+( (255 - b) * k));
            }
            else if(k<0) {
                r=(int)(r+(r*k));
                g=(int)(g+(g*k));
                b=(int)(b+(b*k));
            }
            color=0xFF000000|(r<< 16) |(g << 8) | b;
        }
        return color;
    }

	public abstract void draw (Canvas canvas);
	public abstract boolean touchEvent (final float touch_x,final float touch_y, final int action, final int index);
}
