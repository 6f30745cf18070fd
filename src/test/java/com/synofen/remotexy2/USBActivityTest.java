package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.ListView;
import android.widget.TextView;

import com.synofen.remotexy2.device.ConnectionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class USBActivityTest {

    @Test
    public void attachedDeviceIsListedAndATapOpensASerialSession() {
        UsbDevice uno = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0043, 2, 0, 0, "Arduino", "Uno",
                "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(uno, true);

        USBActivity activity = Robolectric.buildActivity(USBActivity.class).setup().get();
        ListView list = activity.findViewById(ViewId.usb_DevicesListView);
        shadowOf(list).populateItems();
        assertEquals("Arduino Uno R3", ((TextView) list.getChildAt(0).findViewById(ViewId.textView_main)).getText().toString());

        shadowOf(list).performItemClick(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(7);

        ConnectionSettings settings = AppManager.getInstance().getActiveConnection().settings;
        assertEquals(ConnectionSettings.Serial, settings.type);
        assertEquals(0x2341, settings.vendorId);
        assertEquals(115200, settings.baudRate);
        assertEquals(DeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppManager.getInstance().getActiveConnection().stop();
    }
}
