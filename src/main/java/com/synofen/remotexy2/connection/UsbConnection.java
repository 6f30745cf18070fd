/*
 * Connects to a USB serial device chosen by vendor and product id and feeds its data into the
 * shared PacketStream buffer. connect() finds the device and creates a permission receiver. Its
 * onGranted opens the device, attaches this object as the driver listener, sets the line
 * parameters and marks the connection WORK; its onDenied sets an error. connect() then blocks
 * until the state leaves CREATE or a cancel or error is seen, with no timeout of its own. onData
 * appends incoming bytes, and write() passes each buffer straight to the driver.
 */
package com.synofen.remotexy2.connection;

import android.hardware.usb.UsbDeviceConnection;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.bluetooth.UsbDeviceManager;
import com.synofen.remotexy2.bluetooth.drivers.SerialDriver;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.r.Result;

import java.io.IOException;

//
// USB device connection class
//
public class UsbConnection extends PacketStream implements SerialDriver.UsbSerialListener
{
    /**
     * Created in onGranted; while it is null, write() sends nothing and disconnect() does nothing.
     */
    SerialDriver driver = null;

    UsbDeviceManager usbManager;

    int vendorId;
    int productId;
    int baudRate;

    public UsbConnection(Device handler, AppManager connectionConfig, int vendorId, int productId, int baudRate) {
        super(handler, connectionConfig);

        this.vendorId = vendorId;
        this.productId = productId;
        this.baudRate = baudRate;

        this.usbManager = connectionConfig.getUsbDeviceManager();
    }

    @Override
    public void connect() {

        log("USB connection started");
        // Ids are logged in hex without a prefix, so a vendorId of 255 appears as ff.
        log("Connecting to USB device: VID "+Integer.toHexString(vendorId)+", PID "+Integer.toHexString(productId));

        final UsbDeviceManager.UsbDeviceInfo info = new UsbDeviceManager.UsbDeviceInfo(usbManager, vendorId, productId);
        if (info.getDevice() == null) {
            // Set error
            setError("USB device not found or disconnected");
            return;
        }

        log("Connecting to " + info.productName);

        new UsbDeviceManager.UsbPermissionReceiver(app, info) {
            @Override
            public void onGranted() {

                // Open connection to USB device
                final UsbDeviceConnection connection = info.openConnection();
                if (connection != null) {
                    driver = info.createDriver();
                    if (driver != null) {
                        // Registered before the device is opened so that onData receives the
                        // driver's data.
                        driver.addListener(UsbConnection.this);

                        // Open USB device
                        try {
                            driver.open(connection);
                        }
                        catch (IOException e) {
                            // If opening fails, both the driver and the raw connection are closed
                            // before the error is set.
                            driver.close();
                            connection.close();

                            // Set error
                            setError("USB device not opened: " + e.getMessage());
                            return;
                        }

                        // Set USB device parameters: 8 data bits, 1 stop bit, no parity
                        try {
                            driver.setParameters(baudRate, 8, 1, 0);
                        }
                        catch (IOException e) {
                            driver.close();

                            // Set error
                            setError("USB device parameters did not set: " + e.getMessage());
                            return;
                        }

                        // Set connection is working
                        setWorking();

                        // Status
                        log("USB device connected");
                    }
                    else {
                        connection.close();

                        // Set error
                        setError("USB device not supported");
                        return;
                    }
                }
                else {
                    // Set error
                    setError("USB device not connected");
                    return;
                }
            }

            @Override
            public void onDenied() {
                // Set error
                setError("USB device not permission");
            }
        };

        // Wait configuration
        for (;;) {
            // The loop ends only when onGranted or onDenied changes the state, or when
            // waitOrCancel sees a stop request or an error.
            if (getState() != ConnectionState.CREATE)
                break;
            if (waitOrCancel(0.1f))
                return;
        }
    }

    @Override
    public void onData(byte[] data)
    {
        // Add data to buffer
        synchronized (lock)
        {
            for (int i = 0; i < data.length; i++) {
                // Same limits as the BLE buffer: a buffer already full on entry, or the byte that
                // fills its 10240 slots, sets an error and drops the rest.
                if (readCount >= readBuffer.length) {
                    setError("Read buffer overflow");
                    break;
                }
                readBuffer[readCount++] = (short)(data[i] & 0xFF);
                if (readCount >= 10240) {
                    setError("Read buffer overflow");
                    break;
                }
            }
        }
    }

    @Override
    public Result write(byte[] buffer) {

        // Write buffer to USB device
        if (driver != null) {

            try {
                // The whole buffer goes to the driver in one call, without chunking or a state
                // check; the returned result also reflects any earlier error.
                driver.write(buffer, buffer.length);
            }
            catch (IOException ex) {
                // Set error
                setError("Write error: " + ex.getMessage());
            }
        }

        return getResult();
    }

    // Disconnect from remote
    @Override
    public void disconnect() {
        if (driver != null) {
            driver.close();
        }
    }
}
