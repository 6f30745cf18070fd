package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.synofen.remotexy2.device.ConnectionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

    @Test
    public void aDiscoveredDeviceIsListedAndATapOpensItsSession() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();

        BluetoothDevice board = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(board).setName("HC-05");
        shadowOf(board).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, board));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(ViewId.bluetooth_DevicesListView);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);

        ConnectionSettings settings = AppManager.getInstance().getActiveConnection().settings;
        assertEquals(ConnectionSettings.Bluetooth, settings.type);
        assertEquals("00:11:22:33:44:55", settings.bluetoothAddress);
        assertEquals(DeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppManager.getInstance().getActiveConnection().stop();
    }
}
