package com.synofen.remotexy2.bluetooth.drivers;

import android.hardware.usb.UsbDevice;

import java.io.IOException;

/**
 * Prolific PL2303: a vendor start sequence, then the CDC line coding and line state requests.
 */
public class Pl2303Driver extends SerialDriver
{
    static final int VENDOR_READ = 0xC0;
    static final int VENDOR_WRITE = 0x40;

    /**
     * Start sequence, {value, index}; an index of -1 is a one-byte vendor read of value.
     */
    static final int[][] START = {{0x8484, -1}, {0x0404, 0}, {0x8484, -1}, {0x8383, -1}, {0x8484, -1},
            {0x0404, 1}, {0x8484, -1}, {0x8383, -1}, {0, 1}, {1, 0}, {2, 0x44}};

    public Pl2303Driver(UsbDevice device)
    {
        super(device);
    }

    @Override
    void init() throws IOException
    {
        for (int[] step : START)
        {
            if (step[1] < 0) control(VENDOR_READ, 0x01, step[0], 0, new byte[1]);
            else control(VENDOR_WRITE, 0x01, step[0], step[1], null);
        }
        control(ArduinoDriver.REQUEST_TYPE, ArduinoDriver.SET_CONTROL_LINE_STATE, 0x03, 0, null);
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
    {
        control(ArduinoDriver.REQUEST_TYPE, ArduinoDriver.SET_LINE_CODING, 0, 0,
                ArduinoDriver.lineCoding(baudRate, dataBits, stopBits, parity));
    }
}
