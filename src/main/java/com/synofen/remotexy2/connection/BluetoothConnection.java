/*
 * Connects to a classic Bluetooth device over an RFCOMM socket and hands its streams to
 * StreamConnection for reading and writing. connect() enables Bluetooth, runs connect(address),
 * and starts the reader only if that left a successful result. connect(address) first tries a
 * socket for the SPP service record; if connecting fails, it tries a channel-1 socket created
 * through reflection. Streams are published only after both were obtained. disconnect() runs the
 * base shutdown before closing the socket.
 */
package com.synofen.remotexy2.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.bluetooth.BluetoothSystem;
import com.synofen.remotexy2.device.Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

//
// Bluetooth connection class
//
public class BluetoothConnection extends StreamConnection
{
    protected BluetoothSystem host = null;
    protected BluetoothDevice device = null;

    /**
     * Socket of the current connection; it is null before connecting, after a failed stream setup,
     * and after disconnect().
     */
    private BluetoothSocket socket = null;

    String address;

    // Constructor
    public BluetoothConnection(Device handler, AppManager connectionConfig, String address) {
        super(handler, connectionConfig);

        this.address = address;
        host = connectionConfig.getBluetoothSystem();
    }

    @Override
    public void connect() {

        log("Bluetooth connection started");

        // Enable Bluetooth
        if (!host.enableBluetooth(null, this))
            return;

        // Connect to Bluetooth device
        connect(address);

        // Return if error
        if (getResult().isSuccess() == false)
            return;

        // Start reading data from Bluetooth
        startReading();
    }

    @Override
    public void disconnect() {
        // This runs first so the state becomes STOP and the reader treats exceptions from the
        // closing socket as a normal end rather than as read errors.
        super.disconnect();

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }

        socket = null;

        host.turnOffIfEnabledByApp(this);
    }

    // Connect to the remote device
    public void connect(String address) {

        log("Connecting to Bluetooth device " + address + " ...");

        // Cleared so that a failed attempt never leaves a socket from an earlier connection in
        // place.
        socket = null;

        // Discovery is cancelled before connecting because an ongoing discovery slows down RFCOMM
        // connections.
        BluetoothAdapter bluetoothAdapter = host.getAdapter();

        // Disable discovery
        host.cancelDiscovery();

        // Get remote Bluetooth device
        try {
            // Any exception, such as IllegalArgumentException for a malformed address, is reported
            // as device not found; the null check below covers a null return.
            device = bluetoothAdapter.getRemoteDevice(address);
        } catch (Exception ex) {
            // Set error
            setError("Bluetooth device not found: " + ex.getMessage());
            return;
        }

        // If device not found
        if (device == null) {
            // Set error
            setError("Bluetooth device not found");
            return;
        }

        // Attempt to connect to the device
        UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");  // SPP UUID service

        BluetoothSocket newSocket;

        // Connect to a device
        try {
            newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException ex) {
            // Set error
            setError("Bluetooth device connection error: " + ex.getMessage());

            return;
        }

        // If connection failed then try new method
        try {
            // connect() blocks until it is connected or throws. On failure this socket is closed
            // and a channel-1 socket from the createRfcommSocket method is tried instead. If that
            // method cannot be found or invoked, the specific reflection error is reported.
            newSocket.connect();
        } catch (IOException ex) {
            try {
                newSocket.close();
            } catch (IOException ex2) {
            }

            // Try creating the socket on channel 1 through reflection
            try {
                Class<?> clazz = device.getClass();
                Class<?>[] types = new Class<?>[]{int.class};
                Method m = clazz.getMethod("createRfcommSocket", types);
                newSocket = (BluetoothSocket) m.invoke(device, 1);
            } catch (NoSuchMethodException ex2) {
                // Set error
                setError("Bluetooth device connection error, no such method: " + ex2.getMessage());
                return;
            } catch (IllegalAccessException ex2) {
                // Set error
                setError("Bluetooth device connection error, illegal access: " + ex2.getMessage());
                return;
            } catch (IllegalArgumentException ex2) {
                // Set error
                setError("Bluetooth device connection error, illegal argument: " + ex2.getMessage());
                return;
            } catch (InvocationTargetException ex2) {
                // Set error
                setError("Bluetooth device connection error, invocation target: " + ex2.getMessage());
                return;
            } catch (Exception ex2) {
                // Set error
                setError("Bluetooth device connection error: " + ex2.getMessage());
                return;
            }

            // If socket created
            try {
                newSocket.connect();
            } catch (IOException ex2) {

                // Close socket
                try {
                    newSocket.close();
                } catch (IOException ex3) {
                }

                // Before the failure is reported on API 14 and later, the headset, health and A2DP
                // profiles are checked in that order. The first one found in STATE_CONNECTING adds
                // a try-again hint to the message; otherwise the plain error is set.
                String error = "Bluetooth device connection error: " + ex2.getMessage();

                // Check for Advanced Audio, Health or Headset connections in progress
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTING) {
                        // Set error
                        setError("At this time there is a headset connection, try again later. " + error);
                        return;
                    } else if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH) == BluetoothProfile.STATE_CONNECTING) {
                        // Set error
                        setError("At this time there is a health connection, try again later. " + error);
                        return;
                    } else if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTING) {
                        // Set error
                        setError("At this time there is an Advanced Audio connection, try again later. " + error);
                        return;
                    }
                }

                // Set error
                setError(error);
                return;
            }
        }

        // At this point the socket is connected, by whichever of the two attempts succeeded.
        socket = newSocket;

        // Create input/output streams
        InputStream tmpInput = null;
        OutputStream tmpOutput = null;

        try {
            tmpInput = socket.getInputStream();
            tmpOutput = socket.getOutputStream();
        } catch (IOException ex) {
            // Close socket
            try {
                socket.close();
            } catch (IOException ex2) {
            }

            socket = null;

            // Set error
            setError("Bluetooth device connection error: " + ex.getMessage());
            return;
        }

        // Both streams are assigned together, only after both calls succeeded. setWorking then
        // marks WORK, and startReading in connect() sets it again before starting the reader.
        input = tmpInput;
        output = tmpOutput;

        // Set connection working
        setWorking();

        // Status
        log("Bluetooth device connected");
    }
}
