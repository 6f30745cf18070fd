package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.device.Device;

import board.BoardStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EthernetActivityTest {

    @Test
    public void connectOpensTheDeviceScreenOnASessionToTheHostAndPort() throws Exception {
        BoardStandIn board = new BoardStandIn("", "", BoardStandIn.SLIDER);
        int port = DeviceActivityTest.listen(board);
        EthernetActivity activity = Robolectric.buildActivity(EthernetActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_ethernet_host)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.activity_ethernet_port)).setText(String.valueOf(port));
        activity.findViewById(R.id.activity_ethernet_button_connect).performClick();

        Device device = AppManager.getInstance().getActiveConnection();
        assertEquals(ConnectionSettings.Ethernet, device.settings.type);
        assertEquals("127.0.0.1", device.settings.host);
        assertEquals(port, device.settings.hostPort);
        assertEquals(port, AppManager.getInstance().getPrefs().getInt(RemoteXyDatabase.newDeviceEthernetPort));
        assertEquals(DeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DeviceActivityTest.await(() -> device.getState() == Device.DeviceState.WORK);
        device.stopAndWait();
        board.close();
    }
}
