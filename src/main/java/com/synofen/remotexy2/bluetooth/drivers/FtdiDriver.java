package com.synofen.remotexy2.bluetooth.drivers;

import android.hardware.usb.UsbDevice;

import java.io.IOException;

/**
 * FTDI FT232/FT2232/FT4232: vendor requests to the port (interface number + 1). Every received
 * packet starts with 2 modem status bytes.
 */
public class FtdiDriver extends SerialDriver
{
    static final int REQUEST_TYPE = 0x40;           // vendor, device, host to device
    static final int SIO_RESET = 0x00;
    static final int SIO_MODEM_CTRL = 0x01;
    static final int SIO_SET_FLOW_CTRL = 0x02;
    static final int SIO_SET_BAUD_RATE = 0x03;
    static final int SIO_SET_DATA = 0x04;

    /**
     * Code of the divisor's fraction in eighths (0, 1/8, 1/4 ... 7/8).
     */
    static final int[] FRACTION_CODE = {0, 3, 2, 4, 1, 5, 6, 7};

    int port = 1;

    public FtdiDriver(UsbDevice device)
    {
        super(device);
        headerSize = 2;
    }

    @Override
    void init() throws IOException
    {
        port = dataInterface.getId() + 1;
        control(REQUEST_TYPE, SIO_RESET, 0, port, null);
        // DTR and RTS on, with their mask bits; no flow control
        control(REQUEST_TYPE, SIO_MODEM_CTRL, 0x0303, port, null);
        control(REQUEST_TYPE, SIO_SET_FLOW_CTRL, 0, port, null);
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
    {
        // 3 MHz base clock, divisor in eighths: integer part in bits 0-13, fraction code in bits 14-16
        int eighths = (24000000 + baudRate / 2) / baudRate;
        int divisor = (eighths >> 3) | (FRACTION_CODE[eighths & 7] << 14);
        // the two special divisors 1 (3 Mbaud) and 1.5 (2 Mbaud)
        if (eighths == 8) divisor = 0;
        if (eighths == 12) divisor = 1;
        // bit 16 goes in wIndex: its low byte on single-port chips, its high byte beside the port on the others
        int index = (device.getInterfaceCount() > 1) ? ((divisor >> 8) & 0xFF00) | port : divisor >> 16;
        control(REQUEST_TYPE, SIO_SET_BAUD_RATE, divisor & 0xFFFF, index, null);
        // bits 0-7 data bits, 8-10 parity, 11-12 stop bits (0 = 1, 2 = 2)
        int format = dataBits | (parity << 8) | ((stopBits == 2 ? 2 : 0) << 11);
        control(REQUEST_TYPE, SIO_SET_DATA, format, port, null);
    }
}
