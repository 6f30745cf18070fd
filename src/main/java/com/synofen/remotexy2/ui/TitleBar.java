/*
 * Horizontal title bar with a left and a right button section and a center section that takes the
 * remaining width for a single-line title. Its height depends on the screen's width-to-height
 * ratio: 60 dp normally, 50 dp above 1.45 and 40 dp above 1.7. Rows are 40 dp, centered by equal
 * top and bottom padding. Each added button adds to a running width for its side, and both sides
 * are then set to the larger total. Setting the background also tints the status and navigation
 * bars on Lollipop and later when the context is an activity.
 */
package com.synofen.remotexy2.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synofen.remotexy2.Drawable;
import com.synofen.remotexy2.r.ArgbColor;

public class TitleBar extends LinearLayout
{
	private Context context;
	
	float density;
	
	int barHeight=0;
	int rowHeight=0;
	int leftWidth=0;
	int rightWidth=0;
	
	double dpiRatio=0.0;
	
	LinearLayout leftSection=null;
	LinearLayout centerSection=null;
	LinearLayout rightSection=null;
	
	TextView titleView=null;
	
	
	public TitleBar(Context ctx)
	{
		super(ctx);
		
		setup(ctx);
	}
	
	
	// keeps the side sections equally wide so the title stays centered
	private void relayoutSections()
	{
		int max=Math.max(leftWidth,rightWidth);
				
		leftSection.setLayoutParams(new LayoutParams(max,rowHeight));
		rightSection.setLayoutParams(new LayoutParams(max,rowHeight));
	}
	
	
	
	private void setup(Context ctx)
	{
		context=ctx;
		
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		
		density=metrics.density;
		
		rowHeight=(int)(40.0f*density);
		barHeight=(int)(60.0f*density);
		
		int bottomHeight=0;
		
		// This uses the current window metrics, so portrait gives a ratio below 1 and keeps 60 dp.
		// For example, 1920x1080 gives about 1.78 and a 40 dp bar.
		double aspect=(float)metrics.widthPixels/(float)metrics.heightPixels;
		
		if(aspect>1.45)
		{
			barHeight=(int)(50.0f*density);
		}
		
		// This check runs after the 1.45 one, so wider screens end at 40 dp.
		if(aspect>1.7)
		{
			barHeight=(int)(40.0f*density);
		}
		
		// The spare height is split evenly. For example, density 2 with a 50 dp bar gives
		// (100-80)/2 = 10 px top and bottom.
		bottomHeight=(barHeight-rowHeight)/2;
		
		// This is vertical dpi over horizontal dpi, reset to 1.0 outside 0.95 to 1.05. Button
		// widths divide rowHeight by it.
		dpiRatio=metrics.ydpi/metrics.xdpi;
		
		if(dpiRatio<0.95 || dpiRatio>1.05)
			dpiRatio=1.0;
		
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// Because this is called from the constructor, the window bars are tinted as soon as a bar
		// is built.
		setBackground(ArgbColor.fromRgb(0x014051));
		setWeightSum(1.0f);
		setPadding(0,bottomHeight,0,bottomHeight);
		
		leftSection=new LinearLayout(ctx);
		leftSection.setOrientation(LinearLayout.HORIZONTAL);
		// The width stays zero until a button is added and relayoutSections sets it.
		leftSection.setLayoutParams(new LayoutParams(0,rowHeight));
		leftSection.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		leftSection.setPadding(rowHeight/8,0,0,0);
		
		centerSection=new LinearLayout(ctx);
		centerSection.setOrientation(LinearLayout.HORIZONTAL);
		// Weight 1.0 against the bar's weight sum of 1.0 gives the center all the width the sides
		// leave over.
		centerSection.setLayoutParams(new LayoutParams(0,rowHeight,1.0f));
		centerSection.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		centerSection.setPadding(rowHeight/4,0,rowHeight/4,0);
		
		rightSection=new LinearLayout(ctx);
		rightSection.setOrientation(LinearLayout.HORIZONTAL);
		rightSection.setLayoutParams(new LayoutParams(0,rowHeight));
		rightSection.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		rightSection.setPadding(0,0,rowHeight/8,0);
		
		addView(leftSection);
		addView(centerSection);
		addView(rightSection);
	}
	
	
	public void addBackButton(final Activity activity)
	{
		ImageButton preset=new ImageButton(context)
		{
			@Override
			public void onClick()
			{
				activity.finish();
			}
		};
		preset.setImage(BitmapFactory.decodeResource(getResources(),Drawable.back3x));    	
		addLeftButton(preset);
	}
	
	
	public void showTitleText(String text,ArgbColor color)
	{
		// The view is created once and reused, so later calls only update its text and style.
		if(titleView==null)
		{
			titleView=new TextView(context);
			centerSection.addView(titleView);
		}
		
		titleView.setText(text);
		titleView.setTextColor(color.argb);
		// The text is half the row height in pixels; for example, an 80 px row gives 40 px text.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)rowHeight/2.0f);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setSingleLine(true);
	}
	
	
	public void addLeftButton(ImageButton button)
	{
		// The width is the larger of the text width and rowHeight/dpiRatio. An image button has no
		// title and so measures 0; with rowHeight 80 and ratio 1.0 it gets 80.
		int buttonWidth=(int)Math.max(button.measureTextWidth(rowHeight),(double)rowHeight/dpiRatio);
		
		button.setLayoutParams(new LayoutParams(buttonWidth,rowHeight));
		leftSection.addView(button);
		
		// A quarter-row spacer goes into the left section, and leftWidth counts the same
		// quarter-row gap.
		LinearLayout stub=new LinearLayout(context);		
		stub.setLayoutParams(new LayoutParams(rowHeight/4,rowHeight));
		leftSection.addView(stub);
		
		leftWidth+=buttonWidth+rowHeight/4;
		
		relayoutSections();
	}
	
	
	public void addRightButton(ImageButton button)
	{
		// Here the spacer comes before the button, so on both sides the gap faces the center.
		LinearLayout stub=new LinearLayout(context);		
		stub.setLayoutParams(new LayoutParams(rowHeight/4,rowHeight));
		rightSection.addView(stub);
		
		int buttonWidth=(int)Math.max(button.measureTextWidth(rowHeight),(double)rowHeight/dpiRatio);
		
		button.setLayoutParams(new LayoutParams(buttonWidth,rowHeight));
		rightSection.addView(button);
		
		rightWidth+=buttonWidth+rowHeight/4;
		
		relayoutSections();
	}
	
	public int getBarHeight()
	{
		return barHeight;
	}
	
	
	public void setBackground(ArgbColor color)
	{
		setBackgroundColor(color.argb);
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
			// Only an Activity context has a window to tint; other contexts get just the bar
			// color.
			if(context instanceof Activity)
			{
				Window window=((Activity)context).getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(color.argb);
				window.setNavigationBarColor(color.argb);
			}
		}
	}
	
	
	public void setTitle(String text)
	{
		showTitleText(text,ArgbColor.fromRgb(0xffffff));
	}
}
