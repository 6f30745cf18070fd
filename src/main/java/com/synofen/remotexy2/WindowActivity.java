/*
 * Home screen that shows saved connections as paged widgets, with a side menu and title-bar
 * buttons opening the other screens. Tapping a widget leads to connectDevice, which checks
 * permissions, enables the transport and may start a request under 335 before AppManager opens
 * DeviceActivity. pendingDevice carries the tapped device across these asynchronous steps, and
 * onRequestPermissionsResult, onActivityResult and onMessage each resume it when their result
 * allows. onCreate builds the fixed chrome and gates on the privacy agreement, while initialize
 * rebuilds the device pages from the stored list.
 */
package com.synofen.remotexy2;

import android.app.Activity;
import android.app.AlertDialog;
import android.companion.CompanionDeviceManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import com.synofen.remotexy2.bluetooth.BluetoothSystem;
import com.synofen.remotexy2.bluetooth.WifiSystem;
import com.synofen.remotexy2.controls.GridCell;
import com.synofen.remotexy2.controls.InteractiveWidget;
import com.synofen.remotexy2.controls.PagedPanel;
import com.synofen.remotexy2.device.ConnectionManager;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ImageButton;
import com.synofen.remotexy2.ui.ScreenLayout;
import com.synofen.remotexy2.menu.MenuItem;
import com.synofen.remotexy2.menu.SlideMenu;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.r.ArgbColor;

public class WindowActivity extends BaseActivity
{

	ScreenLayout mainView = null;
	PagedPanel pageView = null;
	SlideMenu sideMenu;

	/**
	 * Set at the start of connectDevice and cleared once the device is opened; while a prompt or
	 * request is outstanding it keeps the device so the result callbacks can resume it.
	 */
	ConnectionSettings pendingDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		GridCell.initSizes(this);

		// Request 334 goes to the policy screen. If agreement is still missing when it returns,
		// onActivityResult finishes this activity. It is asked here, not in initialize, which runs
		// again before that result arrives and would open the policy a second time.
		if (!AppManager.getInstance().getPrefs().isEnabled(RemoteXyDatabase.privacyPolicyAgree))
		{
			Intent myIntent = new Intent(this, PrivacyPolicyActivity.class);
			startActivityForResult(myIntent, 334);
		}

		// requestWindowFeature must come before setContentView, which runs at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mainView = new ScreenLayout(this);
		mainView.titleBar.showTitleText("RemoteXY", ArgbColor.fromRgb(0xF1C40F));

		sideMenu = new SlideMenu(this, mainView);
		sideMenu.addItem(new MenuItem(getString(R.string.add_new_device), Drawable.add_black_3x)
		{
			@Override
			public void onClick(MenuItem menuItem)
			{
				// Clicks delivered after the activity is destroyed are ignored here and in each
				// handler below.
				if (isDestroyed()) return;
				Intent myIntent = new Intent(WindowActivity.this, AddNewDeviceActivity.class);
				startActivity(myIntent);
			}
		});

        sideMenu.addItem(new MenuItem(getString(R.string.activity_license), Drawable.license_black_3x)
        {
            @Override
            public void onClick(MenuItem menuItem)
            {
                if (isDestroyed()) return;
                Intent myIntent = new Intent(WindowActivity.this, LicenseActivity.class);
                startActivity(myIntent);
            }
        });

        // The Account entry is added only when isProVersion is true, so later entries shift by one
        // position otherwise.
        if (BaseApplication.getInstance().isProVersion()) {
            sideMenu.addItem(new MenuItem(getString(R.string.activity_account), Drawable.account3x_b)
            {
                @Override
                public void onClick(MenuItem menuItem)
                {
                    if (isDestroyed()) return;
                    Intent myIntent = new Intent(WindowActivity.this, AccountActivity.class);
                    startActivity(myIntent);
                }
            });
        }

		sideMenu.addItem(new MenuItem(getString(R.string.activity_developer), Drawable.develop_blak_3x)
		{
			@Override
			public void onClick(MenuItem menuItem)
			{
				if (isDestroyed()) return;
				Intent myIntent = new Intent(WindowActivity.this, DeveloperActivity.class);
				startActivity(myIntent);
			}
		});

        sideMenu.addItem(new MenuItem(getString(R.string.activity_settings), Drawable.settings3x_b)
        {
            @Override
            public void onClick(MenuItem menuItem)
            {
                if (isDestroyed()) return;
                Intent myIntent = new Intent(WindowActivity.this, SettingsActivity.class);
                startActivity(myIntent);
            }
        });

        sideMenu.addItem(new MenuItem(getString(R.string.activity_aboutapp), Drawable.privacypolicy3x_b)
        {
            @Override
            public void onClick(MenuItem menuItem)
            {
                if (isDestroyed()) return;
                Intent myIntent = new Intent(WindowActivity.this, AboutAppActivity.class);
                startActivity(myIntent);
            }
        });

		ImageButton mb = new ImageButton(this)
		{
			@Override
			public void onClick()
			{
				if (isDestroyed()) return;
				if (sideMenu.isOpen())
					sideMenu.close();
				else
					sideMenu.open();
			}
		};
		mb.setImage(BitmapFactory.decodeResource(getResources(), Drawable.menu3x));
		mainView.titleBar.addLeftButton(mb);

		ImageButton ab = new ImageButton(this)
		{
			@Override
			public void onClick()
			{
				if (isDestroyed()) return;
				sideMenu.close();
				Intent myIntent = new Intent(WindowActivity.this, AddNewDeviceActivity.class);
				startActivity(myIntent);
			}
		};
		ab.setImage(BitmapFactory.decodeResource(getResources(), Drawable.add3x));
		mainView.titleBar.addRightButton(ab);

		setContentView(mainView);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
        // Any non-NONE action, Bluetooth or Wi-Fi alike, opens the waiting device directly with
        // request 1, without rerunning the transport-enable and connect steps of connectDevice.
        int action = PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
        if (action != PermissionHelper.ACTION_NONE && pendingDevice != null)
        {
            app.openDeviceWithRequest(this, pendingDevice, 1);
            pendingDevice = null;
        }
	}

	private void  connectDevice(final ConnectionSettings device)
	{
		// pendingDevice is set before any check, so each early return below leaves it for a later
		// callback to resume.
		if (device == null) return;
		pendingDevice = device;

		// A false result ends this attempt; a later grant reaching onRequestPermissionsResult then
		// opens the device.
		if (!device.checkPermissions(this))
			return;

		// A device that already has a session skips enabling and connecting and goes straight to
		// openDeviceWithRequest, which reuses a session that is not stopped.
		if (device.session == null)
		{
			if (!device.enableTransport(this))
				return;

			// When connect returns true, progress stays shown until the first runnable opens the
			// device, the second only hides progress, or a 335 result arrives; false falls through
			// to opening at once.
			if (device.connect(this, 335,
				new Runnable()
				{
					@Override
					public void run()
					{
						app.openDeviceWithRequest(WindowActivity.this, device, 1);
						pendingDevice = null;
						mainView.hideProgress();
					}
				},
				new Runnable()
				{
					@Override
					public void run()
					{
						mainView.hideProgress();
					}
				}))
			{
				mainView.showProgress();
				return;
			}
		}

		app.openDeviceWithRequest(this, device, 1);
		pendingDevice = null;
	}

	@Override
	public void initialize()
	{
		// The stored list is loaded before the pages are built, and PagedPanel starts at
		// app.currentPage, which onShutdown saved.
		ConnectionManager deviceList = app.deviceList;
		deviceList.load();

		pageView = new PagedPanel(this, deviceList, app.currentPage);

		for (int i = 0; i < deviceList.connections.size(); i++)
		{
			final ConnectionSettings device = deviceList.connections.get(i);
			// An entry with no session but a non-zero handle has session.closeOpenSessions called
			// with that handle before its widget is built.
			if (device.session == null && device.handle != 0)
				session.closeOpenSessions(device.handle);

			InteractiveWidget deviceItemView = new InteractiveWidget(device, deviceList)
			{
				@Override
				public void onClick(final ConnectionSettings device)
				{
					if (isDestroyed()) return;

					// On Android 10 and later, type 3 devices whose wifiPassword is "-no-" are asked
					// for a password first. The entered text goes into enteredPassword before
					// connecting, and Cancel does nothing.
					if (device.type == ConnectionSettings.WiFi
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
							&& device.wifiPassword.equals("-no-"))
					{
						AlertDialog.Builder builder = createDialogBuilder();
						// When createDialogBuilder returns null, neither a dialog nor a connection
						// happens.
						if (builder == null) return;

						builder.setTitle(getString(R.string.accessPassword));
						builder.setMessage(getString(R.string.activity_wifi_enter_password_for) + " " + device.wifiName);

						final EditText input = new EditText(builder.getContext());
						builder.setView(input);

						builder.setPositiveButton(getString(R.string.connect), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// The typed text is stored as entered, then connectDevice runs
								// with it.
								device.enteredPassword = input.getText().toString();
								connectDevice(device);
							}
						});
						builder.setNegativeButton(getString(R.string.cancel), null);
						builder.create();
						builder.show();
					}
					else
					{
						connectDevice(device);
					}
				}

				@Override
				public void onLongPress(ConnectionSettings p)
				{
					if (isDestroyed()) return;
					// The pressed entry is placed in app.selectedDevice before the settings screen
					// starts under request 1.
					app.selectedDevice = p;
					Intent myIntent = new Intent(WindowActivity.this, DeviceSettingsActivity.class);
					startActivityForResult(myIntent, 1);
				}
			};

			pageView.addOverlay(deviceItemView);
		}

        mainView.setView(pageView);
        // The license check runs after the pages are shown, on every initialize.
        app.getDataStore().checkLicenseExpiry(this);
    }

	@Override
	public void onShutdown()
	{
		// Saving the page lets the next initialize reopen the list at the same page.
		if (pageView != null)
			app.currentPage = pageView.getPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

        // Results are tried in order: the location check for 743, then the Bluetooth enable
        // result, then 334 and 335 by code; only the first that matches acts.
        int kind = PermissionHelper.checkLocationResult(requestCode, resultCode, data);
        if (kind != PermissionHelper.ACTION_NONE)
        {
            // The location grant reopens the waiting device directly; pendingDevice is not cleared
            // on this path.
            if (pendingDevice != null)
                app.openDeviceWithRequest(this, pendingDevice, 1);
        }
        else
        {
            kind = BluetoothSystem.onActivityResult(requestCode, resultCode, data);
            if (kind == BluetoothSystem.REQUEST_ENABLE)
            {
                // After Bluetooth is switched on, the whole connectDevice chain reruns, so
                // permissions and the connect step are checked again.
                if (pendingDevice != null)
                    connectDevice(pendingDevice);
            }
            else if (requestCode == 334)
            {
                if (!session.isEnabled(RemoteXyDatabase.privacyPolicyAgree))
                    finish();
            }
            else if (requestCode == 335)
            {
                mainView.hideProgress();
                // Only RESULT_OK with a waiting device opens it; any other result just hides
                // progress and leaves pendingDevice set.
                if (resultCode == Activity.RESULT_OK && pendingDevice != null)
                {
                    // Before Android 11, the companion result carries a ScanResult for type 3. A
                    // BSSID that differs from the stored bssid replaces it and is saved
                    // before opening.
                    if (pendingDevice.type == ConnectionSettings.WiFi && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    {
                        ScanResult device = data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
                        if (device != null && !device.BSSID.equals(pendingDevice.bssid))
                        {
                            pendingDevice.bssid = device.BSSID;
                            session.saveDevice(pendingDevice);
                        }
                    }
                    app.openDeviceWithRequest(this, pendingDevice, 1);
                    pendingDevice = null;
                }
            }
        }
	}

	@Override
	public void onMessage(AppEvent msg)
	{
		if (isDestroyed()) return;
		// LICENSE_DENY has no action here; every message past the destroyed check is then offered
		// to WifiSystem.handleSystemEvent.
		switch (msg.type)
		{
			case LICENSE_DENY:
			break;
		}
		// When that returns WifiSystem.resultCode and a device is waiting, connectDevice starts
		// over for it.
		if (WifiSystem.handleSystemEvent(this, msg) == WifiSystem.resultCode && pendingDevice != null)
			connectDevice(pendingDevice);
	}
}
