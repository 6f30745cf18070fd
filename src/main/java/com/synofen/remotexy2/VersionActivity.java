/*
 * Builds the version screen. onCreate sets up the layout, keeps the two link labels and the buy
 * button, and wires each of them to open a web address in another app. initialize then fills in
 * the version label, picks PRO or FREE from LicenseChecker, hides the views that do not apply to
 * that edition and resets the link colors. onShutdown does nothing.
 */
package com.synofen.remotexy2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.synofen.remotexy2.license.LicenseChecker;
import com.synofen.remotexy2.ui.BaseActivity;

public class VersionActivity extends BaseActivity
{
	/**
	 * Both the full-version link and the buy button open this same address.
	 */
	private static final String ProVersionURL = "https://play.google.com/store/apps/details?id=com.synofen.remotexy.pro";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The screen follows the device orientation sensor, whatever the app-wide setting.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(Layout.activity_version);

		tvVersionLinkSite = (TextView)findViewById(R.id.version_link_site);
		tvVersionLinkSite.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(ResourceIds.url_site)));
				// If no app can handle the view intent, startActivity throws and the color change
				// below is never reached.
				startActivity(intent);
				// A clicked link turns black to mark it visited. initialize sets it back to
				// orange.
				tvVersionLinkSite.setTextColor(0xFF000000);
			}
		});
		
		tvVersionLinkFullVersion = (TextView)findViewById(R.id.version_link_fullversion);
		tvVersionLinkFullVersion.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ProVersionURL));
				startActivity(intent);
				tvVersionLinkFullVersion.setTextColor(0xFF000000);
			}
		});

		btGetFullVersion = (Button)findViewById(ViewId.activity_version_button_buy);
		btGetFullVersion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ProVersionURL));
				// Unlike the two links, the button keeps its look after a click.
				startActivity(intent);
			}
		});
	}

	@Override
	public void initialize()
	{
		String version = "";
		
		// If the package lookup fails, version stays empty and the label shows only the edition,
		// as in "Ver.  FREE".
		try
		{
			// On success the text is the version name plus a space.
			version = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName+' '+version;
		} 
		catch (PackageManager.NameNotFoundException e) {}
		
		// The full version hides every purchase prompt. The free version hides only the pro
		// description.
		if ( LicenseChecker.isLicensed() ) 
		{
			version+=" PRO";
			btGetFullVersion.setVisibility(View.GONE);
			
			TextView tv_version_description_free = (TextView)findViewById(ViewId.activity_version_label_free);
			tv_version_description_free.setVisibility(View.GONE);
			
			TextView tv_version_fullversion_description = (TextView)findViewById(R.id.version_fullversion_description);
			tv_version_fullversion_description.setVisibility(View.GONE);
			
			// This finds the same view that tvVersionLinkFullVersion already holds.
			TextView tv_version_link_fullversion = (TextView)findViewById(R.id.version_link_fullversion);
			tv_version_link_fullversion.setVisibility(View.GONE);
		}
		else
		{
			version+=" FREE";

			TextView tv_version_description_pro = (TextView)findViewById(ViewId.activity_version_label_pro);
			tv_version_description_pro.setVisibility(View.GONE);
		}
		
		// For example, version name 1.2 with no license gives "Ver. 1.2  FREE", with two spaces,
		// because the name already ends in a space.
		TextView tv_version_number = (TextView)findViewById(R.id.version_number);
		tv_version_number.setText("Ver. "+version);
		
		// Runs on every start, so links marked black on an earlier click are orange again.
		tvVersionLinkSite.setTextColor(0xFFEF7F1A);
		tvVersionLinkFullVersion.setTextColor(0xFFEF7F1A);
	}
	
	@Override
	public void onShutdown() 
	{
	}

	/**
	 * These are set in onCreate, and initialize uses all three, so onCreate must run first.
	 */
	TextView tvVersionLinkSite;
	TextView tvVersionLinkFullVersion;
	Button btGetFullVersion;

}
