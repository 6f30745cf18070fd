/*
 * Edits three accelerometer settings: invert X, invert Y and a sensitivity level. initialize fills
 * the controls from session and onShutdown writes them back through saveSettings, so changes are
 * stored only when shutdown runs, not as each control changes.
 */
package com.synofen.remotexy2;

import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;

public class SettingsGSensorActivity extends BaseActivity
{
	CheckBox	cbInverseX;
	CheckBox	cbInverseY;
	SeekBar		sbSensitivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenLayout layout = new ScreenLayout(this);
		layout.addScrollPanel(0xFF014051);
		layout.setView(Layout.activity_settings_gsensor);
		setContentView(layout);
		layout.titleBar.setTitle(getString(ResourceIds.activity_settings_gsensor));
		layout.titleBar.addBackButton(this);
		
		cbInverseX			= findViewById(ViewId.settings_gsensor_inverse_x);
		cbInverseY			= findViewById(ViewId.settings_gsensor_inverse_y);
		sbSensitivity		= findViewById(ViewId.settings_gsensor_sensitivity);
	}
	
	/**
	 * Both check boxes are stored as booleans and the seek bar position as an int.
	 */
	void saveSettings()
	{
		session.putBoolean(RemoteXyDatabase.gSensorInverseX, cbInverseX.isChecked());
		session.putBoolean(RemoteXyDatabase.gSensorInverseY, cbInverseY.isChecked());
		session.putInt(RemoteXyDatabase.gSensorSensitivity, sbSensitivity.getProgress());
	}
	
	@Override
	public void initialize() 
	{
		cbInverseX.setChecked(session.isEnabled(RemoteXyDatabase.gSensorInverseX));
		cbInverseY.setChecked(session.isEnabled(RemoteXyDatabase.gSensorInverseY));
		
		// setProgress clamps a stored value outside the bar's range to its nearest end.
		sbSensitivity.setProgress(session.getInt(RemoteXyDatabase.gSensorSensitivity));
	}
	
	@Override
	public void onShutdown() 
	{
		saveSettings();
	}
}
