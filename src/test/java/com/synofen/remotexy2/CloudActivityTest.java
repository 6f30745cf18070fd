package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.device.Device;

import board.BoardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {

    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void connectOpensACloudSessionWithTheStoredHostPortAndToken() throws Exception {
        BoardStandIn board = new BoardStandIn("", "token1", BoardStandIn.SLIDER);
        RemoteXyDatabase prefs = AppManager.getInstance().getPrefs();
        prefs.putString(RemoteXyDatabase.newDeviceCloudHost, "127.0.0.1");
        prefs.putInt(RemoteXyDatabase.newDeviceCloudPort, DeviceActivityTest.listen(board));
        prefs.putString(RemoteXyDatabase.newDeviceCloudToken, "token1");

        CloudActivity activity = Robolectric.buildActivity(CloudActivity.class).setup().get();
        findButton(activity.getWindow().getDecorView()).performClick();

        Device device = AppManager.getInstance().getActiveConnection();
        assertEquals(ConnectionSettings.Cloud, device.settings.type);
        assertEquals("token1", device.settings.cloudToken);
        assertEquals(DeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DeviceActivityTest.await(() -> device.getState() == Device.DeviceState.WORK);
        device.stopAndWait();
        board.close();
    }
}
