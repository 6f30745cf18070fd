/*
 * Shows the lines of a DataSource as a growing column of text views inside a scroll view.
 * setSource clears the column and registers for changes. Each onChanged records the new line count
 * and posts updateRunnable, which appends only lines past loadedCount and then scrolls to the end.
 * detach unregisters the listener.
 */
package com.synofen.remotexy2.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synofen.remotexy2.r.DataSource;
import com.synofen.remotexy2.util.ListenerList.DataListener;

public class TextScrollView  extends ScrollView implements DataListener {

	public TextScrollView(Context context) {
		super(context);
		setup(context);
	}

	    
	private DataSource source = null;
	private LinearLayout content;
	Context context;
	public float density;
	private int loadedCount = 0;
	private int totalCount = 0;
	
	/**
	 * Created with no arguments, so it posts to the looper of the thread that builds the view, and
	 * updateRunnable touches views only there.
	 */
	Handler handler = new Handler();

	private void setup(Context context) {
		
		this.context = context;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setPadding(0, 0, 0, 0);
		setBackgroundColor(0xFF014051);

		content = new LinearLayout(context);
		content.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding((int)(density * 5), 0, (int)(density * 5), 0);
		
		addView(content);
		
	}


	public void detach() {
		if (source != null)
			source.listeners.removeListener(this);
	}
	
	@Override
	public void onChanged(int id) {
		
		if (source == null)
			return;
		
		// Only the count is read here and the lines are fetched later in updateRunnable; if
		// several posts queue up, the first run appends everything and the later ones find nothing
		// new.
		totalCount = source.getCount();
		handler.post(updateRunnable);
		
	}
	
	
	// appends the lines not shown yet and scrolls to the bottom
	Runnable updateRunnable = new Runnable() {
		public void run() {
			if (content == null || source == null)
				return;
			
			// If the source shrank, totalCount is below loadedCount and nothing is removed.
			if (totalCount > loadedCount) {

				for (int i = loadedCount; i < totalCount; i++) {
					String str = source.getLine(i);
					
					TextView tv = new TextView(context);
					
					tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv.setPadding(0, (int) (1 * density), 0, (int) (1 * density));					
					tv.setText(str);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * density);
					tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					tv.setSingleLine(false);
					tv.setTextColor(0xFFFFFFFF);

					
					content.addView(tv);

				}
				
				loadedCount = totalCount;
				
			    // Posted rather than called, so fullScroll runs only after this runnable has
			    // finished adding rows.
			    post(new Runnable() {
			    	public void run() {
			    		fullScroll(FOCUS_DOWN);
			    	}
			    });
			    
				invalidate();
				
			}
			
		}
	};
	
	

	/**
	 * source must be non-null. Earlier rows are removed and loadedCount reset to 0, so the posted
	 * runnable rebuilds every line of the new source.
	 */
	public void setSource(DataSource source) {

		this.source = source;
		
		totalCount = source.getCount();
		loadedCount = 0;
		
		content.removeAllViews();
		handler.post(updateRunnable);
		
		source.listeners.addListener(this);

	}
	
}
