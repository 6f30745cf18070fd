/*
 * Builds a full-screen frame that holds a vertical column of a TitleBar, a 1 px black separator
 * and a body frame. The body stacks the current content panel and a progress overlay. The overlay
 * is a translucent dimmer with a centered spinner; it stays hidden until showProgress and is
 * hidden again by hideProgress. Content goes into currentPanel through the setView methods.
 * addScrollPanel nests a colored scroll view inside the current panel and makes it the new target,
 * so calls to it stack.
 */
package com.synofen.remotexy2.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

public class ScreenLayout extends FrameLayout 
{	
	public TitleBar titleBar=null;
	private LinearLayout content=null;
	FrameLayout bodyHolder=null;

	public float density;
	public FrameLayout currentPanel=null;
	public FrameLayout progressOverlay=null;
	
	private Context context=null;
	
	
	public ScreenLayout(Context ctx) 
	{
		super(ctx);
				
		buildLayout(ctx);
	}
	
	
	private void buildLayout(Context ctx)
	{
		context=ctx;
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		content=new LinearLayout(ctx);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addView(content);
		
		density=getResources().getDisplayMetrics().density;
		
		
		titleBar=new TitleBar(ctx);
		content.addView(titleBar);
		
		LinearLayout sep=new LinearLayout(ctx);
		sep.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,1));
		sep.setBackgroundColor(0xff000000);
		content.addView(sep);
		
		bodyHolder=new FrameLayout(ctx);
		bodyHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		content.addView(bodyHolder);
		
	
		// The panel is added before the overlay, so the overlay, added later to the same frame,
		// draws on top of it.
		currentPanel=new FrameLayout(ctx);
		currentPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addPanel(currentPanel);
		
		progressOverlay=new FrameLayout(ctx);
		progressOverlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addPanel(progressOverlay);
		
		// swallows touches while the progress overlay is shown
		LinearLayout dimmer=new LinearLayout(ctx)
		{
		    @Override 
		    public boolean onTouchEvent(MotionEvent ev)
		    {
		        super.onTouchEvent(ev);
		        return true;
		    }
		};
		// The 0x80 alpha makes the black half transparent, so the content stays faintly visible
		// beneath the spinner.
		dimmer.setBackgroundColor(0x80000000);
		dimmer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		dimmer.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		progressOverlay.addView(dimmer);
		
		ProgressBar progress=new ProgressBar(ctx);
		dimmer.addView(progress);
		
		// GONE takes no space and gets no input, so the panel below receives touches until
		// showProgress.
		progressOverlay.setVisibility(View.GONE);
	}
	
	
	public void hideProgress()
	{
		progressOverlay.setVisibility(View.GONE);
	}
	
	
	public void addScrollPanel(int background)
	{
		LinearLayout back=new LinearLayout(context);
		back.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		back.setOrientation(LinearLayout.VERTICAL);
		back.setBackgroundColor(background);
		
		ScrollView layout=new ScrollView(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		back.addView(layout);
		currentPanel.addView(back);
		
		// A ScrollView is a FrameLayout, so it can become the target. From now on setView fills
		// this scroll view, and a later addScrollPanel nests inside it.
		currentPanel=layout;
	}
	
	
	public void addPanel(FrameLayout layout)
	{
		// Every panel goes into bodyHolder, below the title bar, and panels stack on each other in
		// the order they are added.
		bodyHolder.addView(layout);
	}
	
	
	public void showProgress()
	{
		progressOverlay.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Adds without clearing, unlike setView(View), except in a scroll panel, which holds one child.
	 * Inflating with a null root drops the root element's layout params.
	 */
	public void setView(int resourceId)
	{
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView=inflater.inflate(resourceId,null);
				
		if(currentPanel instanceof ScrollView) currentPanel.removeAllViews();
		currentPanel.addView(layoutView);
	}
	
	
	public void setView(View layout)
	{
		// Clearing first leaves the given view as the panel's only child.
		currentPanel.removeAllViews();
		currentPanel.addView(layout);
	}

}
