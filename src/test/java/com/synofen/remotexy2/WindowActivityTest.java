package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.menu.MenuItem;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.ui.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WindowActivityTest
{
	/** First run: the main screen asks for the policy; the answer decides whether it stays. */
	private WindowActivity answerPolicy(int button)
	{
		ActivityController<WindowActivity> main = Robolectric.buildActivity(WindowActivity.class).setup();
		ShadowActivity.IntentForResult policy = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(PrivacyPolicyActivity.class.getName(), policy.intent.getComponent().getClassName());
		main.pause().stop();
		Robolectric.buildActivity(PrivacyPolicyActivity.class, policy.intent).setup().get().findViewById(button).performClick();
		main.restart().start();
		shadowOf(main.get()).receiveResult(policy.intent, Activity.RESULT_CANCELED, null);
		main.resume();
		assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
		return main.get();
	}

	@Test
	public void firstRunShowsPolicyAndAgreeingKeepsMainScreen()
	{
		assertFalse(answerPolicy(ViewId.activity_privacypolicy_button_agree).isFinishing());
	}

	@Test
	public void cancellingPolicyClosesMainScreenWithoutAskingAgain()
	{
		assertTrue(answerPolicy(ViewId.activity_privacypolicy_button_cancel).isFinishing());
	}

	@Test
	public void tilesOpenStoredDevicesAndMenuOpensScreens()
	{
		// no Wi-Fi on this host, so the Ethernet sessions the taps open don't look for DHCP information
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
		AppManager app = AppManager.getInstance();
		app.getPrefs().putBoolean(RemoteXyDatabase.privacyPolicyAgree, true);
		app.deviceList.add(ConnectionSettings.createEthernet("127.0.0.1", 6001));
		app.deviceList.add(ConnectionSettings.createEthernet("127.0.0.1", 6002));
		WindowActivity a = Robolectric.buildActivity(WindowActivity.class).setup().get();

		// each stored device, read back from the database, has a tile; a tap opens its device
		assertEquals(2, a.pageView.model.connections.size());
		for (ConnectionSettings d : a.pageView.model.connections)
		{
			RectD r = a.pageView.pageRect(d.location);
			tap(a.pageView, (float) r.centerX(), (float) r.centerY());
			assertEquals(DeviceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			d.session.stop();
		}

		int[] entries = {ResourceIds.add_new_device, ResourceIds.activity_license, ResourceIds.activity_developer,
				ResourceIds.activity_settings, ResourceIds.activity_aboutapp};
		Class<?>[] screens = {AddNewDeviceActivity.class, LicenseActivity.class, DeveloperActivity.class,
				SettingsActivity.class, AboutAppActivity.class};
		for (int i = 0; i < entries.length; i++)
		{
			tap(find(a.getWindow().getDecorView(), ImageButton.class, null), 1, 1);
			click(a, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aDisabledMenuItemDoesNothing()
	{
		AppManager.getInstance().getPrefs().putBoolean(RemoteXyDatabase.privacyPolicyAgree, true);
		WindowActivity a = Robolectric.buildActivity(WindowActivity.class).setup().get();
		boolean[] ran = {false};
		a.sideMenu.addItem(new MenuItem("Off", Drawable.add_black_3x, true)
		{
			@Override
			public void onClick(MenuItem menuItem) { ran[0] = true; }
		});
		tap(find(a.getWindow().getDecorView(), ImageButton.class, null), 1, 1);
		click(a, "Off");
		assertFalse(ran[0]);
	}

	@Test
	public void aDeviceOpenedOnAPermissionGrantIsNotOpenedAgainByALaterEvent()
	{
		AppManager app = AppManager.getInstance();
		app.getPrefs().putBoolean(RemoteXyDatabase.privacyPolicyAgree, true);
		app.deviceList.add(ConnectionSettings.createBluetooth("HC-05", "00:11:22:33:44:55"));
		WindowActivity a = Robolectric.buildActivity(WindowActivity.class).setup().get();
		ConnectionSettings d = a.pageView.model.connections.get(0);
		RectD r = a.pageView.pageRect(d.location);
		tap(a.pageView, (float) r.centerX(), (float) r.centerY());

		// the tap asks for BLUETOOTH_CONNECT; granting it opens the device, and Wi-Fi turned on later doesn't open it again
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.BLUETOOTH_CONNECT }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(DeviceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clearNextStartedActivities();
		a.onMessage(new AppEvent(AppEvent.EventType.WIFI_SYSTEM_ENABLED));
		assertNull(shadowOf(a).getNextStartedActivity());
		d.session.stop();
	}

	@Test
	public void addNewDeviceRowsOpenTheirScreens()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
		AddNewDeviceActivity a = Robolectric.buildActivity(AddNewDeviceActivity.class).setup().get();
		int[] rows = {ResourceIds.activity_usb, ResourceIds.activity_bluetooth, ResourceIds.activity_wifi,
				ResourceIds.activity_ethernet, ResourceIds.activity_cloud};
		Class<?>[] screens = {USBActivity.class, BluetoothActivity_API29.class, WiFiActivity_API29.class,
				EthernetActivity.class, CloudActivity.class};
		for (int i = 0; i < rows.length; i++)
		{
			click(a, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** A finger down and up; the main looper then runs the delayed parts of the gesture. */
	static void tap(View v, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Clicks the view that handles clicks on the text. */
	static void click(Activity a, int text)
	{
		click(a, a.getString(text));
	}

	static void click(Activity a, String text)
	{
		View v = find(a.getWindow().getDecorView(), TextView.class, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	/** The first view of the type (with the text, if given), depth first. */
	static View find(View v, Class<?> type, String text)
	{
		if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) return found;
			}
		return null;
	}
}
