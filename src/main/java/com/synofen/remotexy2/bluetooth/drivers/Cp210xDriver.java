package com.synofen.remotexy2.bluetooth.drivers;

import android.hardware.usb.UsbDevice;

import java.io.IOException;

/**
 * Silicon Labs CP210x: vendor requests to the interface.
 */
public class Cp210xDriver extends SerialDriver
{
    static final int REQUEST_TYPE = 0x41;           // vendor, interface, host to device
    static final int IFC_ENABLE = 0x00;
    static final int SET_LINE_CTL = 0x03;
    static final int SET_MHS = 0x07;
    static final int SET_BAUDRATE = 0x1E;

    public Cp210xDriver(UsbDevice device)
    {
        super(device);
    }

    @Override
    void init() throws IOException
    {
        control(REQUEST_TYPE, IFC_ENABLE, 1, dataInterface.getId(), null);
        // DTR and RTS on, with their mask bits
        control(REQUEST_TYPE, SET_MHS, 0x0303, dataInterface.getId(), null);
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
    {
        byte[] rate = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
        control(REQUEST_TYPE, SET_BAUDRATE, 0, dataInterface.getId(), rate);
        // bits 0-3 stop bits (0 = 1, 2 = 2), 4-7 parity, 8-15 data bits
        int lineControl = (dataBits << 8) | (parity << 4) | (stopBits == 2 ? 2 : 0);
        control(REQUEST_TYPE, SET_LINE_CTL, lineControl, dataInterface.getId(), null);
    }
}
