package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.synofen.remotexy2.device.ConnectionSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {
    AppManager app;
    ActivityController<DeviceSettingsActivity> controller;

    @Before
    public void openSettingsOfAStoredDevice() {
        app = AppManager.getInstance();
        ConnectionSettings device = ConnectionSettings.createEthernet("127.0.0.1", 6377);
        app.deviceList.add(device);
        app.selectedDevice = device;
        controller = Robolectric.buildActivity(DeviceSettingsActivity.class).setup();
    }

    @Test
    public void nameAndPickedColourAreSaved() {
        DeviceSettingsActivity activity = controller.get();
        ((EditText) activity.findViewById(ViewId.device_setting_devicename)).setText("Lamp");
        activity.findViewById(ViewId.device_setting_ButtonColorSelect).performClick();

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectColorActivity picker = Robolectric.buildActivity(SelectColorActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View grid = picker.findViewById(ViewId.viewselectcolor);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.pause().stop();

        ConnectionSettings saved = app.getPrefs().loadDevices().get(0);
        assertEquals("Lamp", saved.label);
        assertEquals(ConnectionSettings.buildPalette()[0], saved.color);
    }

    @Test
    public void deleteRemovesTheDevice() {
        DeviceSettingsActivity activity = controller.get();
        View title = SettingsActivityTest.withText(activity.getWindow().getDecorView(), activity.getString(ResourceIds.activity_device_setting_delete));
        ((View) title.getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        SettingsActivityTest.withText(confirm.getWindow().getDecorView(), activity.getString(ResourceIds.delete)).performClick();
        controller.pause().stop();

        assertTrue(activity.isFinishing());
        assertTrue(app.deviceList.connections.isEmpty());
        assertTrue(app.getPrefs().loadDevices().isEmpty());
    }
}
