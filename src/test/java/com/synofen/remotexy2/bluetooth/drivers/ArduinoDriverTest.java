package com.synofen.remotexy2.bluetooth.drivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArduinoDriverTest {

    @Test
    public void cdcRequestsSetTheLineAndDataGoesBothWays() throws Exception {
        // interface 0: CDC control with its interrupt endpoint; interface 1: data, bulk OUT 0x02 and IN 0x81 (8-byte packets)
        UsbInterface control = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
        UsbInterface data = new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 8, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 8, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] {control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0043, 2, 0, 0, "Arduino", "Uno",
                "1.0", new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());

        // requestType, request, value, index and data of each control request
        final ArrayList<String> requests = new ArrayList<>();
        UsbDeviceConnection connection = new UsbDeviceConnection(device) {
            @Override
            public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
                StringBuilder text = new StringBuilder(String.format("%02x %02x %04x %d", requestType, request, value, index));
                for (int i = 0; i < length; i++) text.append(String.format(" %02x", buffer[i]));
                requests.add(text.toString());
                return length;
            }
        };
        ArduinoDriver driver = new ArduinoDriver(device);
        final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        driver.addListener(new SerialDriver.UsbSerialListener() {
            @Override
            public void onData(byte[] bytes) {
                received.add(bytes);
            }
        });
        driver.open(connection);
        driver.setParameters(115200, 8, 1, 0);
        assertEquals("21 22 0003 0", requests.get(0));
        assertEquals("21 20 0000 0 00 c2 01 00 00 00 08", requests.get(1));

        driver.write(new byte[] {0x55, 0x06, 0x00, 0x00, (byte) 0xf1, (byte) 0xe9}, 6);
        byte[] sent = new byte[6];
        shadowOf(connection).readOutgoingData(sent);
        assertArrayEquals(new byte[] {0x55, 0x06, 0x00, 0x00, (byte) 0xf1, (byte) 0xe9}, sent);

        byte[] reply = {0x55, 0x08, 0x00, 0x40, 0x00, 0x05, 0x2c, 0x08};
        shadowOf(connection).writeIncomingData(reply);
        assertArrayEquals(reply, received.poll(5, TimeUnit.SECONDS));
        driver.close();
    }
}
