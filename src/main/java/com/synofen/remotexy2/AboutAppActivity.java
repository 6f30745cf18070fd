/*
 * Shows an About screen with the app version, app id, installer, developer URL, a privacy link, an
 * optional new-version link and a workspace aspect readout. onCreate builds the layout, fills each
 * text view and wires the click handlers. initialize then schedules a check 500 ms later that
 * reads the current panel's size and writes its shorter side as a percentage of the longer one. It
 * relies on onCreate having already set layout and workspaceInfoView.
 */
package com.synofen.remotexy2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.synofen.remotexy2.service.DeviceHandler;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;

public class AboutAppActivity extends BaseActivity {
    /**
     * Created in onCreate; the delayed task in initialize reads its currentPanel, so initialize
     * must not run before onCreate.
     */
    ScreenLayout layout = null;

    @Override
    public void initialize() {
        // The size is read after a 500 ms delay; if either dimension is still zero, the text view
        // is left unchanged.
        workspaceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                float sw = layout.currentPanel.getWidth();
                float sh = layout.currentPanel.getHeight();
                if ((sw > 0) && (sh > 0)) {
                    // Portrait case, where the width is shown as a share of the height: a 1080 by
                    // 1920 panel gives round(100 * 0.5625) = 56, so the text is "Workspace width:
                    // 56%".
                    if (sh > sw) {
                        long l = Math.round(100.0 * (sw / sh));
                        workspaceInfoView.setText("Workspace width: " + l + "%");
                    } else {
                        // Landscape or square case: a 1920 by 1080 panel gives "Workspace height:
                        // 56%", and a square panel gives "Workspace height: 100%".
                        long l = Math.round(100.0 * (sh / sw));
                        workspaceInfoView.setText("Workspace height: " + l + "%");
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onShutdown() {

    }

    private Handler workspaceHandler=new Handler();
	TextView workspaceInfoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new ScreenLayout(this);
        layout.addScrollPanel(0xFF014051);
        layout.setView(Layout.activity_aboutapp);
        setContentView(layout);
        layout.titleBar.setTitle(getString(ResourceIds.activity_aboutapp));
        layout.titleBar.addBackButton(this);


        // Stays empty if the package lookup fails, in which case the version row shows only its
        // label.
        String v = "";
        try {
            v = " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView versionView =findViewById(ViewId.activity_aboutapp_version);
        versionView.setText(getString(ResourceIds.activity_aboutapp_version) + " " +v);

        TextView buildView =findViewById(ViewId.activity_aboutapp_build);

        buildView.setText(getString(ResourceIds.activity_aboutapp_build) + " " + BaseApplication.getInstance().getAppId());
        // Maps the installer package to display text: null becomes "unknown (null)", an empty name
        // becomes "unknown", "com.android.vending" becomes "Google Play", and any other package
        // name is shown as it is.
        String s = "?";
        try {
            s = getPackageManager().getInstallerPackageName(getPackageName());
            if (s != null) {
                if (s.equals("")) s = "unknown";
                else
                if (s.equals("com.android.vending"))
                    s = "Google Play";
            } else
                s = "unknown (null)";
        } catch (Throwable e) {
            // Any failure from the lookup is caught, so the installer row always gets some text.
            s = "unknown (throwable)";
        }
        TextView installerView =findViewById(ViewId.activity_aboutapp_installer);
        installerView.setText(getString(ResourceIds.activity_aboutapp_installer) + " " + s);

        TextView developerView =findViewById(ViewId.activity_aboutapp_developer);
        developerView.setText(getString(ResourceIds.activity_aboutapp_developer) + " " + BaseApplication.getInstance().getBaseUrl());


        TextView privacyView =findViewById(ViewId.activity_aboutapp_privacy);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the help URL in whatever app handles ACTION_VIEW; if no app can, a
                    // message is shown instead of the activity failing.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BaseApplication.getInstance().getHelpUrl()));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    showMessage("No app to open URL "+getString(ResourceIds.url_privacy_policy));
                }
            }
        });
// check new version link
        final DeviceHandler alt = BaseApplication.getInstance().getAlternateStore();
        TextView checkNewVersionView =findViewById(ViewId.activity_aboutapp_checknewversion);
        // The new-version link works only when the application supplies an alternate store
        // handler; tapping it passes this activity to that handler's onConnected. Without a
        // handler, the link is removed from the layout.
        if (alt != null)
            checkNewVersionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alt.onConnected(AboutAppActivity.this);
                }
            });
        else
            checkNewVersionView.setVisibility(View.GONE);
        // Assigned last in onCreate; only the delayed task in initialize writes to it.
        workspaceInfoView = findViewById(ViewId.activity_aboutapp_screendepth);

	}
}
