/*
 * Shows a color palette with the color from the COLOR int extra preselected, and returns the
 * chosen color in the same extra with RESULT_OK once the touch ends.
 */
package com.synofen.remotexy2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class SelectColorActivity extends Activity 
{
	public static final String COLOR = "com.example.remotexy.SelectColorActivity.color";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(Layout.activity_select_color);
		
		vsc = findViewById(ViewId.viewselectcolor);
		
		// Runs when a touch ends, even outside any cell, in which case the returned color is
		// unchanged.
		vsc.setOnSelectListener(new Runnable() 
		{
			@Override
			public void run()
			{
				Intent intent = new Intent();
				intent.putExtra(SelectColorActivity.COLOR, vsc.getColor());
			 
				// Set result and finish this Activity
				setResult(Activity.RESULT_OK, intent);
		        finish();
			}
		});
		
		// A missing extra preselects 0.
		int color = getIntent().getIntExtra(COLOR, 0x00000000);
		vsc.setColor(color);
	}
	
	private ViewSelectColor vsc;
}
