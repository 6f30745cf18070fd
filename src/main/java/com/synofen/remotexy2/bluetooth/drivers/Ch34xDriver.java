package com.synofen.remotexy2.bluetooth.drivers;

import android.hardware.usb.UsbDevice;

import java.io.IOException;

/**
 * WCH CH340/CH341: vendor requests that read the version, start the UART, write its registers
 * (baud divisor 0x12/0x13 and 0x2C, line control 0x18) and set the modem lines.
 */
public class Ch34xDriver extends SerialDriver
{
    static final int VENDOR_READ = 0xC0;
    static final int VENDOR_WRITE = 0x40;
    static final int READ_VERSION = 0x5F;
    static final int WRITE_REGISTER = 0x9A;
    static final int SERIAL_INIT = 0xA1;
    static final int MODEM_CTRL = 0xA4;

    public Ch34xDriver(UsbDevice device)
    {
        super(device);
    }

    @Override
    void init() throws IOException
    {
        control(VENDOR_READ, READ_VERSION, 0, 0, new byte[2]);
        control(VENDOR_WRITE, SERIAL_INIT, 0, 0, null);
        // the lines are active low: DTR (0x20) and RTS (0x40) on
        control(VENDOR_WRITE, MODEM_CTRL, ~0x60 & 0xFFFF, 0, null);
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
    {
        // factor = 1532620800 / baud, divided by 8 for each prescaler step below 3 until it fits; the register takes 0x10000 - factor
        int factor = 1532620800 / baudRate;
        int prescaler = 3;
        while (factor > 0xFFF0 && prescaler > 0)
        {
            factor >>= 3;
            prescaler--;
        }
        if (factor > 0xFFF0) throw new IOException("baud rate " + baudRate + " not supported");
        factor = 0x10000 - factor;
        // bit 7 of 0x12: send each byte at once instead of waiting for a full packet
        control(VENDOR_WRITE, WRITE_REGISTER, 0x1312, (factor & 0xFF00) | 0x80 | prescaler, null);
        control(VENDOR_WRITE, WRITE_REGISTER, 0x0F2C, factor & 0xFF, null);
        // line control: receive and transmit on, data bits - 5, 2 stop bits 0x04, parity on 0x08 with its kind in bits 4-5
        int lineControl = 0xC0 | (dataBits - 5) | (stopBits == 2 ? 0x04 : 0) | (parity > 0 ? 0x08 | ((parity - 1) << 4) : 0);
        control(VENDOR_WRITE, WRITE_REGISTER, 0x2518, lineControl, null);
    }
}
