/*
 * Shows the privacy policy screen without a title bar and records the user's consent. Its controls
 * are wired in initialize, not onCreate. The link opens the application's help URL, cancel closes
 * without recording anything, and agree stores privacyPolicyAgree as true in the session before
 * closing.
 */
package com.synofen.remotexy2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;

public class PrivacyPolicyActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

		// privacy policy layout
		ScreenLayout policyLayout = new ScreenLayout(this);
		policyLayout.setView(Layout.activity_privacypolicy);
		setContentView(policyLayout);
		policyLayout.titleBar.setVisibility(View.GONE);
	}


	@Override
	public void initialize()
	{
		TextView policy_link = findViewById(ViewId.activity_privacypolicy_link);
		policy_link.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String url = BaseApplication.getInstance().getHelpUrl();

				// ACTION_VIEW hands the URL to whichever installed app handles it.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});

		Button cancel_button = findViewById(ViewId.activity_privacypolicy_button_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button agree_button = findViewById(ViewId.activity_privacypolicy_button_agree);
		agree_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				session.putBoolean(RemoteXyDatabase.privacyPolicyAgree, true);
				finish();
			}
		});
	}


	@Override
	public void onShutdown()
	{

	}
}
