package com.synofen.remotexy2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.SettingsDialog;

public class SettingsActivity extends BaseActivity 
{
	SettingsDialog layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		layout = new SettingsDialog(this);
		setContentView(layout);
		layout.titleBar.setTitle(getString(ResourceIds.activity_settings));
		layout.titleBar.addBackButton(this);
	}
	
	/**
	 * Each check box is stored as 1 or 0 under the key the program reads, as soon as it changes.
	 */
	void addSetting(int title, int description, final RemoteXyDatabase.ConstantKey key)
	{
		layout.addRow(new SettingsDialog.ToggleRow(getString(title), getString(description), session.isEnabled(key)) 
		{
			@Override
			public void onToggled(boolean checked) 
			{
				session.putBoolean(key, checked);
			}
		});
	}
	
	@Override
	public void initialize() 
	{
		// Missing keys take the key's default: full screen off, both auto-connects on. Any stored
		// value other than 0 reads as checked.
		layout.clear();
		addSetting(ResourceIds.activity_settings_fullscreen, ResourceIds.activity_settings_fullscreen_desc, RemoteXyDatabase.fullScreen);
		addSetting(ResourceIds.activity_settings_autoconnect_bluetooth, ResourceIds.activity_settings_autoconnect_bluetooth_desc, RemoteXyDatabase.autoConnectBluetooth);
		addSetting(ResourceIds.activity_settings_autoconnect_wifi, ResourceIds.activity_settings_autoconnect_wifi_desc, RemoteXyDatabase.autoConnectWifi);

		layout.addRow(new SettingsDialog.ActionRow(getString(ResourceIds.activity_settings_gsensor), getString(ResourceIds.activity_settings_gsensor_desc)) 
		{
			@Override
			public void onAction() 
			{
				Intent intent = new Intent(SettingsActivity.this, SettingsGSensorActivity.class);
				startActivity(intent);
			}
		});
		
		// In the full version the licenses row is hidden.
		if (!BaseApplication.getInstance().isProVersion())
			layout.addRow(new SettingsDialog.ActionRow(getString(ResourceIds.activity_settings_licenses), getString(ResourceIds.activity_settings_licenses_desc)) 
			{
				@Override
				public void onAction() 
				{
					Intent intent = new Intent(SettingsActivity.this, LicenseActivity.class);
					startActivity(intent);
				}
			});
	}
	
	@Override
	public void onShutdown() 
	{
	}
}
