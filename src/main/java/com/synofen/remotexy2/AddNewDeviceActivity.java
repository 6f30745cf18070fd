/*
 * Lists the ways a new device can be added and opens the setup screen for the chosen one. onCreate
 * sets a SettingsDialog as the content. initialize clears it and adds rows in a fixed order: USB,
 * Bluetooth, Wi-Fi, Ethernet and cloud. On API 29 and up Bluetooth is a single row; below that it
 * is split into classic and BLE rows. The Wi-Fi row uses the same version test to choose its
 * activity. The USB, Bluetooth and Wi-Fi rows check hardware support when tapped and show a titled
 * message instead of opening a screen when support is missing.
 */
package com.synofen.remotexy2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.bluetooth.BluetoothSystem;
import com.synofen.remotexy2.bluetooth.UsbDeviceManager;
import com.synofen.remotexy2.bluetooth.WifiSystem;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.SettingsDialog;

public class AddNewDeviceActivity extends BaseActivity {
    /**
     * Created in onCreate; initialize fills it, so initialize must run after onCreate.
     */
    SettingsDialog deviceList = null;

    /**
     * Events are ignored; the rows are built only in initialize.
     */
    @Override
    public void onMessage(AppEvent event) {

    }

    @Override
    public void initialize() {
        // Captured as finals for the row listeners, which query support at tap time rather than
        // when the list is built.
        final BluetoothSystem bts = app.getBluetoothSystem();
        final WifiSystem wifiSystem = app.getWifiSystem();
        final UsbDeviceManager usb = app.getUsbDeviceManager();

        // Clearing first keeps a repeated initialize from adding a second copy of every row.
        deviceList.clear();

        // ###############################################
        // #              USB HEADER
        // ###############################################
        deviceList.addRow(new SettingsDialog.LeftImageRow(getString(ResourceIds.activity_usb), getString(ResourceIds.activity_usb_detail), 3) {
            @Override
            public void onIconClick() {
                // Without USB host support, a message is shown and no screen opens.
                if (usb.hasUsbHost()) {
                    Intent intent = new Intent(AddNewDeviceActivity.this, USBActivity.class);
                    startActivity(intent);
                } else {
                    showMessageWithTitle(getString(ResourceIds.message_nousb_title), getString(ResourceIds.message_nousb_str));
                }
            }
        });
        // ###############################################
        // #              BLUETOOTH HEADER
        // ###############################################
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            deviceList.addRow(new SettingsDialog.LeftImageRow(getString(ResourceIds.activity_bluetooth), getString(ResourceIds.activity_bluetooth_detail), 0) {
                @Override
                public void onIconClick() {
                    // API 29 and up: one Bluetooth row that opens BluetoothActivity_API29 when an
                    // adapter exists.
                    if (bts.hasAdapter()) {
                        Intent intent = new Intent(AddNewDeviceActivity.this, BluetoothActivity_API29.class);
                        startActivity(intent);
                    } else {
                        showMessageWithTitle(getString(ResourceIds.message_nobluetooth_title), getString(ResourceIds.message_nobluetooth_str));
                    }
                }
            });
        else {
            // Below API 29 there are two rows, and the classic one opens BluetoothActivity.
            deviceList.addRow(new SettingsDialog.LeftImageRow(getString(ResourceIds.activity_bluetooth_classic), getString(ResourceIds.activity_bluetooth_classic_detail), 0) {
                @Override
                public void onIconClick() {
                    if (bts.hasAdapter()) {
                        Intent intent = new Intent(AddNewDeviceActivity.this, BluetoothActivity.class);
                        startActivity(intent);
                    } else {
                        showMessageWithTitle(getString(ResourceIds.message_nobluetooth_title), getString(ResourceIds.message_nobluetooth_str));
                    }
                }
            });


            deviceList.addRow(new SettingsDialog.LeftImageRow(getString(ResourceIds.activity_bluetooth_ble), getString(ResourceIds.activity_bluetooth_ble_detail), 0) {
                @Override
                public void onIconClick() {
                    // The BLE row needs both an adapter and LE support; separate messages tell the
                    // user which one is missing.
                    if (!bts.hasAdapter()) showMessageWithTitle(getString(ResourceIds.message_nobluetooth_title), getString(ResourceIds.message_nobluetooth_str));
                    else
                    {
                        if (bts.isLeSupported()) {
                            Intent intent = new Intent(AddNewDeviceActivity.this, BleActivity.class);
                            startActivity(intent);
                        }
                        else showMessageWithTitle(getString(ResourceIds.message_noble_title), getString(ResourceIds.message_noble_str));
                    }
                }
            });
        }

        // ###############################################
        // #              WIFI HEADER
        // ###############################################
        deviceList.addRow(new SettingsDialog.LeftImageRow(getString(ResourceIds.activity_wifi), getString(ResourceIds.activity_wifi_detail), 1) {
            @Override
            public void onIconClick() {
                // Returns early, so no intent is built when Wi-Fi is unsupported.
                if (!wifiSystem.isWifiSupported()) {
                    showMessageWithTitle(getString(ResourceIds.message_nowifi_title), getString(ResourceIds.message_nowifi_str));
                    return;
                }
                Intent intent;
                // Same API 29 split as Bluetooth: WiFiActivity_API29 on Q and later, WifiActivity
                // before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    intent = new Intent(AddNewDeviceActivity.this, WiFiActivity_API29.class);
                else
                    intent = new Intent(AddNewDeviceActivity.this, WifiActivity.class);
                startActivity(intent);
            }
        });

        // ###############################################
        // #              ETHERNET
        // ###############################################
        deviceList.addRow(new SettingsDialog.LeftImageRow(getString(ResourceIds.activity_ethernet), getString(ResourceIds.activity_ethernet_detail), 2) {
            @Override
            public void onIconClick() {
                // The Ethernet and cloud rows open their screens without any capability check.
                Intent intent = new Intent(AddNewDeviceActivity.this, EthernetActivity.class);
                startActivity(intent);
            }
        });

        // ###############################################
        // #              CLOUD
        // ###############################################
        deviceList.addRow(new SettingsDialog.LeftImageRow(getString(ResourceIds.activity_cloud), getString(ResourceIds.activity_cloud_detail), 4) {
            @Override
            public void onIconClick() {
                Intent intent = new Intent(AddNewDeviceActivity.this, CloudActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onShutdown() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is both the content view and the list that initialize fills; its title bar
        // gets the title and a back button.
        deviceList = new SettingsDialog(this);
        setContentView(deviceList);
        deviceList.titleBar.setTitle(getString(ResourceIds.add_new_device));
        deviceList.titleBar.addBackButton(this);
    }
}
