package com.synofen.remotexy2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.companion.CompanionDeviceManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.synofen.remotexy2.bluetooth.BluetoothSystem;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;
import com.synofen.remotexy2.view.ViewSwitch;

/**
 * Android 10 and later: the system's companion chooser picks the board, classic or BLE, and the
 * chosen device is opened.
 */
public class BluetoothActivity_API29 extends BaseActivity {
    static final int REQUEST_CLASSIC = 1;
    static final int REQUEST_BLE = 2;

    private BluetoothSystem bluetoothSystem = null;
    private ViewSwitch bluetoothSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenLayout layout = new ScreenLayout(this);
        layout.setView(Layout.activity_bluetooth_api29);
        setContentView(layout);
        layout.titleBar.setTitle(getString(ResourceIds.activity_bluetooth));
        layout.titleBar.addBackButton(this);

        bluetoothSwitch = findViewById(ViewId.activity_bluetooth_api29_switch);
        // Position 1 turns the adapter on, any other position turns it off.
        bluetoothSwitch.setOnSwitchListener(new Runnable() {
            @Override
            public void run() {
                if (bluetoothSwitch.position == 1) bluetoothSystem.turnOn();
                else bluetoothSystem.turnOff();
            }
        });

        findViewById(ViewId.activity_bluetooth_api29_select_classic_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothSystem.associateCompanion(BluetoothActivity_API29.this, REQUEST_CLASSIC, failure, 0);
            }
        });
        findViewById(ViewId.activity_bluetooth_api29_select_ble_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothSystem.associateCompanion(BluetoothActivity_API29.this, REQUEST_BLE, failure, 1);
            }
        });
    }

    /**
     * With the adapter off, associateCompanion has already asked to turn it on; otherwise no board
     * was found or chosen.
     */
    Runnable failure = new Runnable() {
        @Override
        public void run() {
            if (bluetoothSystem.getState() == BluetoothAdapter.STATE_ON)
                showError(getString(ResourceIds.activity_bluetooth_not_access));
        }
    };

    private void updateSwitchState() {
        int state = bluetoothSystem.getState();
        // The transitional states lock the switch; on and turning on show position 1.
        bluetoothSwitch.setBlocked(state == BluetoothAdapter.STATE_TURNING_ON || state == BluetoothAdapter.STATE_TURNING_OFF);
        bluetoothSwitch.setPosition(state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON ? 1 : 0);
    }

    @Override
    public void initialize() {
        bluetoothSystem = app.getBluetoothSystem();
        updateSwitchState();
        findViewById(ViewId.activity_bluetooth_api29_ble_layout).setVisibility(bluetoothSystem.isLeSupported() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onShutdown() {
    }

    @Override
    public void onMessage(AppEvent event) {
        if (event.type == AppEvent.EventType.BLUETOOTH_SYSTEM_CHANGE_STATE)
            updateSwitchState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;

        // The chooser hands back a BluetoothDevice for classic and a ScanResult for BLE.
        ConnectionSettings settings = null;
        if (requestCode == REQUEST_CLASSIC) {
            BluetoothDevice device = data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
            settings = ConnectionSettings.createBluetooth(device.getName(), device.getAddress());
        } else if (requestCode == REQUEST_BLE) {
            BluetoothDevice device = ((ScanResult) data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE)).getDevice();
            settings = ConnectionSettings.createBle(device.getName(), device.getAddress());
        }
        if (settings != null)
            app.openDevice(this, settings);
    }
}
