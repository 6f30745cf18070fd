/*
 * Connects to a Bluetooth Low Energy peripheral by address and presents it as a byte stream
 * through the shared PacketStream buffer and state. connect() enables Bluetooth, opens a GATT
 * connection and then polls until one of three things happens: the GATT callback finds the fixed
 * service and characteristic and calls setWorking, an error occurs, or five seconds pass.
 * Notifications and successful reads are appended to readBuffer as unsigned values under lock.
 * write() sends data in chunks of up to 20 bytes and waits for each chunk's write callback before
 * sending the next.
 */
package com.synofen.remotexy2.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.bluetooth.BluetoothSystem;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.r.Result;

import java.util.UUID;

//
// BLE connection class
//
public class BleConnection extends PacketStream
{
    protected BluetoothSystem host = null;
    protected BluetoothDevice device = null;
    /**
     * GATT handle returned by connectGatt; it stays null until connect(address) gets that far, and
     * write(), disconnect() and the descriptor write during discovery all use it.
     */
    private BluetoothGatt gatt = null;

    /**
     * One characteristic is used both for writes and for incoming notifications; it is set in
     * onServicesDiscovered, and while it is null write() sets an error instead of sending.
     */
    BluetoothGattCharacteristic characteristic = null;

    String address;

    public BleConnection(Device handler, AppManager connectionConfig, String address) {
        super(handler, connectionConfig);

        this.address = address;
        host = connectionConfig.getBluetoothSystem();
    }

    // BLE device callback
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // On connect, service discovery starts and the state stays CREATE until
        // onServicesDiscovered finishes. On disconnect the handle is closed and setError moves the
        // state to STOP, keeping an earlier error message if one exists.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Device connected, discover services
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
            // Device disconnected, clean up
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(getClass().toString(), "STATE_DISCONNECTED");
                gatt.close();

                // Set error
                setError("BLE device disconnected");
            }
        }

        // Only a successful discovery is handled; any other status changes nothing here, and
        // connect(address) later runs out of time with its not-found error. Writes are switched to
        // no-response, notifications are enabled, and the connection is then marked WORK, which
        // ends the wait in connect(address).
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Find GATT service
                BluetoothGattService service = gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
                if (service != null) {
                    characteristic = service.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                    if (characteristic != null) {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                        gatt.setCharacteristicNotification(characteristic, true);

                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

                        // A missing descriptor is skipped, and the connection is marked working
                        // either way.
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            BleConnection.this.gatt.writeDescriptor(descriptor);
                        }

                        setWorking();
                    }
                    else {

                        // Set error
                        setError("Did not found GATT Characteristic");
                    }
                }
                else {

                    // Set error
                    setError("Did not found GATT Service");
                }
            }
        }

        // Reads and notifications feed the same buffer path, and failed reads are dropped.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS)
                storeCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            storeCharacteristic(characteristic);
        }

        // Every status, success or not, sets the flag that write() polls for the current chunk.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completed
            synchronized (writeLock) {
                writeCompleted = true;
            }
        }
    };

    /**
     * Set on the GATT callback thread and polled by write(); every access goes through writeLock.
     */
    private Boolean writeCompleted = false;
    private final Object writeLock = new Object();

    // Store data from GATT characteristic to the buffer
    private void storeCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        byte[] data = characteristic.getValue();
        if (data.length > 0) {

            // Add data to buffer
            synchronized (lock) {
                // Each byte is stored unsigned, so 0xFF becomes 255. The first check fires when
                // the buffer is already full on entry, and the second fires after the byte that
                // fills it. Because readBuffer holds 10*1024 entries, both limits are the same
                // 10240 slots. In either case setError stops the connection and the rest of the
                // data is discarded.
                for (int i = 0; i < data.length; i++) {
                    if (readCount >= readBuffer.length) {
                        setError("Read buffer overflow");
                        break;
                    }
                    readBuffer[readCount++] = (short) (data[i] & 0xFF);
                    if (readCount >= 10240) {
                        setError("Read buffer overflow");
                        break;
                    }
                }
            }
        }
    }

    // Connect to remote BLE
    @Override
    public void connect() {

        // If enableBluetooth returns false, this returns without connecting. Otherwise
        // connect(address) runs on the caller's thread and blocks for up to about five seconds.
        log("BLE connection started");

        // Enable Bluetooth
        if (!host.enableBluetooth(null, this))
            return;

        // Connect
        connect(address);
    }

    // Write to BLE
    @Override
    public Result write(byte[] buffer) {
        // Outside WORK nothing is sent, and the stored result, such as an earlier error or a
        // cancel, is returned.
        if (getState() == ConnectionState.WORK) {

            if (characteristic != null) {

                // Write buffer to BLE device
                int offset = 0;
                // Chunks go out one at a time, each waiting for its callback: a 45-byte buffer is
                // sent as 20, 20 and 5 bytes.
                while (offset < buffer.length) {

                    // Copy data chunk of at most 20 bytes
                    int size = Math.min(buffer.length - offset, 20);
                    byte[] chunk = new byte[size];
                    System.arraycopy(buffer, offset, chunk, 0, size);

                    // Write data to BLE device
                    characteristic.setValue(chunk);
                    synchronized (writeLock) {
                        // The flag is cleared before each write so that a late callback from the
                        // previous chunk cannot end this chunk's wait.
                        writeCompleted = false;
                    }

                    boolean writeSuccess = gatt.writeCharacteristic(characteristic);
                    // A refused write is retried up to 20 times, 0.1 s apart, which is about two
                    // seconds in all. A cancel or error during a pause returns at once. If every
                    // retry is refused, the code still moves on to wait for a callback.
                    if (!writeSuccess) {
                        for (int i = 0; i < 20; i++) {
                            if (waitOrCancel(0.1f))
                                return getResult();

                            boolean w = gatt.writeCharacteristic(characteristic);
                            if (w)
                                break;
                        }
                    }

                    // Shift offset
                    offset += size;

                    // Wait while data will be sent
                    float tmo = 2.0f;
                    // The flag is polled in 1 ms steps against a 2.0 s budget that shrinks by
                    // 0.001 per step. After about 2000 steps without a callback, a timeout error
                    // is set and returned.
                    for (;;) {
                        synchronized (writeLock) {
                            if (writeCompleted == true)
                                break;
                        }

                        if (waitOrCancel(0.001f))
                            return getResult();

                        tmo -= 0.001f;
                        if (tmo < 0.0f) {
                            setError("BLE device write timeout error");
                            return getResult();
                        }
                    }
                }
            }
            else {
                // Set error
                setError("BLE device characteristic write error");
            }
        }

        return getResult();
    }

    // Disconnect from remote BLE
    @Override
    public void disconnect() {
        // This only requests the disconnect; the STATE_DISCONNECTED callback then closes the
        // handle and sets an error. Exceptions are ignored so that the Bluetooth call below still
        // runs.
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (Exception ex) {
            }
        }

        host.turnOffIfEnabledByApp(this);
    }

    // Connect to the remote device
    public void connect(String address) {

        float timeout;

        log("Connecting to BLE device " + address + " ...");

        BluetoothAdapter bluetoothAdapter = host.getAdapter();

        // Get remote BLE device
        try {
            // getRemoteDevice rejects a malformed address with IllegalArgumentException, which is
            // reported as device not found.
            device = bluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException ex) {
            // Set error
            setError("BLE device not found: " + ex.getMessage());
            return;
        }

        // Attempt to connect to the device
        try {
            // autoConnect is false, so a direct attempt starts now. Its results arrive on
            // gattCallback, and the five-second budget starts only after this call returns.
            gatt = device.connectGatt(app.getContext(), false, gattCallback);
            timeout = 5.0f;
        } catch (IllegalArgumentException ex) {
            disconnect();
            setError("Did not connect to GATT: " + ex.getMessage());
            return;
        }

        // Wait configuration
        for (; ; ) {
            // Subtracting 0.1 from 5.0 before each 0.1 s wait gives about 50 rounds. The loop ends
            // early once the state leaves CREATE (WORK after discovery, STOP after an error), and
            // returns at once on a cancel or error.
            timeout = (float) (timeout - 0.1);
            if (timeout < 0.0f) {
                break;
            }
            if (getState() != ConnectionState.CREATE)
                break;
            if (waitOrCancel(0.1f))
                return;
        }

        // If BLE configured
        if (getState() == ConnectionState.WORK) {
            // High connection priority is requested only on API 21 and later, where this call
            // exists.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            log("BLE device connected");
        } else {
            // If the state is still CREATE after the wait, the attempt is dropped and an error is
            // set.
            gatt.disconnect();
            setError("BLE device not found. Try unpairing your device using Android settings");
        }
    }
}
