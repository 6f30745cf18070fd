package com.synofen.remotexy2.bluetooth.drivers;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import java.io.IOException;

/**
 * USB CDC-ACM (Arduino, Adafruit and any device of an unknown vendor). The class requests go to
 * the communication interface, or to interface 0 when the device has none.
 */
public class ArduinoDriver extends SerialDriver
{
    static final int REQUEST_TYPE = 0x21;           // class, interface, host to device
    static final int SET_LINE_CODING = 0x20;
    static final int SET_CONTROL_LINE_STATE = 0x22;

    int controlIndex = 0;

    public ArduinoDriver(UsbDevice device)
    {
        super(device);
    }

    @Override
    void init() throws IOException
    {
        for (int i = 0; i < device.getInterfaceCount(); i++)
        {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM)
            {
                controlIndex = device.getInterface(i).getId();
                break;
            }
        }
        // DTR and RTS on: boards such as the Leonardo send only while DTR is set
        control(REQUEST_TYPE, SET_CONTROL_LINE_STATE, 0x03, controlIndex, null);
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
    {
        control(REQUEST_TYPE, SET_LINE_CODING, 0, controlIndex, lineCoding(baudRate, dataBits, stopBits, parity));
    }

    // the 7 bytes of SET_LINE_CODING: rate (4, little endian), stop bits (0 = 1, 2 = 2), parity, data bits
    static byte[] lineCoding(int baudRate, int dataBits, int stopBits, int parity)
    {
        return new byte[] {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits};
    }
}
