package com.example.remotexy2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;

public class SettingsGSensorActivity extends AppActivity
{
	CheckBox	cbInverseX;
	CheckBox	cbInverseY;
	SeekBar		sbSensitivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_gsensor);
		
		ImageButton iv_close = (ImageButton)findViewById(R.id.settings_gsensor_close);
		iv_close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
		
		cbInverseX			= (CheckBox)findViewById(R.id.settings_gsensor_inverse_x);
		cbInverseY			= (CheckBox)findViewById(R.id.settings_gsensor_inverse_y);
		sbSensitivity		= (SeekBar)findViewById(R.id.settings_gsensor_sensitivity);
	}
	
	/**
	 * Stores the inverse flags as 1 or 0 and the sensitivity as the raw seek bar position.
	 */
	void SaveSettings()
	{
		int settingInverseX  = cbInverseX.isChecked()?1:0;
		int settingInverseY  = cbInverseY.isChecked()?1:0;
		int settingSensitivity  = sbSensitivity.getProgress();
		
		dataBase.setIntConstant("GSensorInverseX",settingInverseX);
		dataBase.setIntConstant("GSensorInverseY",settingInverseY);
		dataBase.setIntConstant("GSensorSensitivity",settingSensitivity);
	}
	
	@Override
	public void onStartActivity() 
	{
		// Without stored values, neither axis is inverted and sensitivity starts at 50.
		int settingInverseX  = dataBase.getIntConstant("GSensorInverseX", 0);
		int settingInverseY  = dataBase.getIntConstant("GSensorInverseY", 0);
		int settingSensitivity  = dataBase.getIntConstant("GSensorSensitivity", 50);

		cbInverseX.setChecked(settingInverseX == 1);
		cbInverseY.setChecked(settingInverseY == 1);
		
		// SeekBar clamps the stored value into its own range, so a value above the bar's maximum
		// shows as the maximum.
		sbSensitivity.setProgress(settingSensitivity);
	}
	
	@Override
	public void onStopActivity() 
	{
		SaveSettings();
	}

	@Override
	public void onMessageActivity(int msg) 
	{	
	}

}
