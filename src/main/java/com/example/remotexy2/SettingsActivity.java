package com.example.remotexy2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class SettingsActivity extends AppActivity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		
		ImageButton iv_close = (ImageButton)findViewById(R.id.settings_close);
		cb_FullScreen                 = (CheckBox)findViewById(R.id.settings_FullScreen);
		cb_autoconnectBluetooth       = (CheckBox)findViewById(R.id.settings_AutoConnectBluetooth);
		cb_autoconnectWifi            = (CheckBox)findViewById(R.id.activity_settings_autoconnectWifi);
		
		iv_close.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
		
		LinearLayout ll_gsensor = (LinearLayout)findViewById(R.id.settings_gsensor);

		ll_gsensor.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(SettingsActivity.this, SettingsGSensorActivity.class);
				startActivity(intent);
			}
		});
		
		LinearLayout ll_licenses = (LinearLayout)findViewById(R.id.settings_licenses);

		ll_licenses.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(SettingsActivity.this, LicenseActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Each checkbox is stored as 1 or 0 under a fixed key; onStartActivity reads the same keys.
	 */
	void SaveSettings()
	{
		int FullScreen  = cb_FullScreen.isChecked()?1:0;
		int autoconnectBluetooth = cb_autoconnectBluetooth.isChecked()?1:0;
		int autoconnectWifi = cb_autoconnectWifi.isChecked()?1:0;
		
		dataBase.setIntConstant("FullScreen",FullScreen);
		dataBase.setIntConstant("AutoConnectBluetooth",autoconnectBluetooth);
		dataBase.setIntConstant("AutoConnectWifi",autoconnectWifi);
	}
	
	@Override
	public void onStartActivity() 
	{
		// Missing keys default to 1, so on first run all three options appear checked. Any stored
		// value other than 1 reads as unchecked.
		int FullScreen  = dataBase.getIntConstant("FullScreen", 1);
		int autoconnectBluetooth = dataBase.getIntConstant("AutoConnectBluetooth", 1);
		int autoconnectWifi = dataBase.getIntConstant("AutoConnectWifi", 1);

		cb_FullScreen.setChecked(FullScreen == 1);
		cb_autoconnectBluetooth.setChecked(autoconnectBluetooth == 1);
		cb_autoconnectWifi.setChecked(autoconnectWifi == 1);
		
		// In the full version both the licenses row and its divider are hidden.
		if ( service.getFullVersion() == true ) 
		{
			LinearLayout layot = (LinearLayout)findViewById(R.id.settings_licenses_divider);
			layot.setVisibility(View.GONE);			

			LinearLayout layot1 = (LinearLayout)findViewById(R.id.settings_licenses);
			layot1.setVisibility(View.GONE);			
		}
	}
	
	@Override
	public void onStopActivity() 
	{
		// Settings are saved when the activity stops, so leaving by the close button or the back
		// key both keep changes.
		SaveSettings();
	}

	@Override
	public void onMessageActivity(int msg) 
	{	
	}
	
	CheckBox cb_autoconnectBluetooth;
	CheckBox cb_autoconnectWifi;
	CheckBox cb_FullScreen;

}
