package com.synofen.remotexy2.bluetooth.drivers;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * USB-UART bridge: the first interface with a bulk IN and a bulk OUT endpoint carries the data.
 * A read thread delivers each received packet to the listeners; writes go out by bulk transfer.
 * Subclasses send the chip's requests for line settings.
 */
public abstract class SerialDriver
{
    public interface UsbSerialListener
    {
        void onData(byte[] data);
    }

    static final int TIMEOUT_MS = 1000;

    UsbDevice device;
    UsbDeviceConnection connection = null;
    UsbInterface dataInterface = null;
    UsbEndpoint readEndpoint = null;
    UsbEndpoint writeEndpoint = null;

    /**
     * Bytes the chip puts at the start of each received packet before the data (FTDI: 2 status bytes).
     */
    int headerSize = 0;

    private ArrayList<UsbSerialListener> listeners = new ArrayList<>();
    private volatile boolean running = false;
    private Thread readThread = null;
    private UsbRequest readRequest = null;

    public SerialDriver(UsbDevice device)
    {
        this.device = device;
    }

    public void addListener(UsbSerialListener listener)
    {
        listeners.add(listener);
    }

    public void open(UsbDeviceConnection connection) throws IOException
    {
        this.connection = connection;
        for (int i = 0; i < device.getInterfaceCount() && dataInterface == null; i++)
        {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null, out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++)
            {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
                else out = endpoint;
            }
            if (in != null && out != null)
            {
                dataInterface = usbInterface;
                readEndpoint = in;
                writeEndpoint = out;
            }
        }
        if (dataInterface == null) throw new IOException("no bulk endpoints");
        if (!connection.claimInterface(dataInterface, true)) throw new IOException("interface not claimed");

        init();

        readRequest = new UsbRequest();
        if (!readRequest.initialize(connection, readEndpoint)) throw new IOException("read endpoint not opened");
        running = true;
        readThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                readLoop();
            }
        });
        readThread.start();
    }

    // chip setup after the interface is claimed
    void init() throws IOException
    {
    }

    public abstract void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    public void write(byte[] data, int length) throws IOException
    {
        for (int offset = 0; offset < length; )
        {
            int sent = connection.bulkTransfer(writeEndpoint, data, offset, length - offset, TIMEOUT_MS);
            if (sent < 0) throw new IOException("bulk transfer failed");
            offset += sent;
        }
    }

    public void close()
    {
        running = false;
        // cancelling the pending read ends requestWait in the read thread
        if (readRequest != null) readRequest.cancel();
        if (readThread != null) readThread.interrupt();
        if (connection == null) return;
        if (dataInterface != null) connection.releaseInterface(dataInterface);
        connection.close();
    }

    private void readLoop()
    {
        // One packet per request, so a chip's per-packet header sits at the start of each buffer.
        int size = readEndpoint.getMaxPacketSize();
        ByteBuffer buffer = ByteBuffer.allocate(size);
        while (running)
        {
            buffer.clear();
            if (!readRequest.queue(buffer, size)) break;
            if (connection.requestWait() == null || !running) break;
            int count = buffer.position();
            if (count <= headerSize) continue;
            byte[] data = Arrays.copyOfRange(buffer.array(), headerSize, count);
            for (UsbSerialListener listener : listeners)
                listener.onData(data);
        }
        readRequest.close();
    }

    // one control request; an IN request (requestType bit 7) reads into data
    void control(int requestType, int request, int value, int index, byte[] data) throws IOException
    {
        int length = (data == null) ? 0 : data.length;
        if (connection.controlTransfer(requestType, request, value, index, data, length, TIMEOUT_MS) < 0)
            throw new IOException("control request 0x" + Integer.toHexString(request) + " failed");
    }
}
