/*
 * Scans for Bluetooth Low Energy devices, lists them and opens the one the user taps as a BLE
 * connection. Scan state and results come from the application's BluetoothSystem. initialize
 * fetches it, syncs the power switch and binds the list adapter. onMessage handles two kinds of
 * event: when the adapter reaches STATE_ON it restarts the scan one second later, and when the
 * device list updates it swaps in the controller's list and refreshes the adapter. The switch
 * turns the adapter on or off, the title-bar button rescans after a permission check, and
 * onShutdown stops scanning while the adapter is on.
 */
package com.synofen.remotexy2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.bluetooth.BluetoothSystem;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ImageButton;
import com.synofen.remotexy2.ui.ScreenLayout;
import com.synofen.remotexy2.view.ViewSwitch;

import java.util.ArrayList;

public class BleActivity extends BaseActivity {
    private BluetoothSystem bluetoothController = null;
    /**
     * Replaced as a whole by the controller's list on each update; the adapter reads this field on
     * every call, so the new list shows after notifyDataSetChanged.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private DeviceAdapter adapter = null;

    public class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns null for an index past the end instead of throwing.
            if (pos < devices.size())
                return devices.get(pos);
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(BleActivity.this);
            // Inflates a row only when no recycled view is passed in; otherwise it refills the
            // given view with the device's name and address.
            if (view == null)
                view = inflater.inflate(Layout.listview_bluetooth, viewGroup, false);

            TextView name = view.findViewById(ViewId.textView_main);
            TextView address = view.findViewById(ViewId.textView_code);
            BluetoothDevice device = devices.get(pos);
            name.setText(device.getName());
            address.setText(device.getAddress());
            return view;
        }
    }

    @Override
    public void onMessage(AppEvent event) {
        AppEvent.EventType t = event.type;
        if (t == AppEvent.EventType.BLUETOOTH_SYSTEM_CHANGE_STATE) {
            // Every state change re-syncs the switch, even when no scan follows.
            int state = updateSwitchState();
            if (state == BluetoothAdapter.STATE_ON) {
                // Each STATE_ON event posts its own delayed restart on a new Handler, one second
                // later.
                Handler handler = new Handler();
                Runnable stopper = new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        bluetoothController.restartLeScan();
                    }
                };
                handler.postDelayed(stopper, 1000);
            }
        } else if (t == AppEvent.EventType.BLUETOOTH_SYSTEM_BLEDEVICES_UPDATE) {
            // Takes the controller's current list, then redraws the list view if it is already
            // bound.
            devices = bluetoothController.getLeDevices();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void initialize() {
        bluetoothController = app.getBluetoothSystem();
        // If the application has no BluetoothSystem, nothing is bound and the list stays empty.
        if (bluetoothController != null) {
            updateSwitchState();
            devices = bluetoothController.getLeDevices();
            adapter = new DeviceAdapter();
            devicesList.setAdapter(adapter);

            // Starts a scan automatically only when the adapter is on and no results exist yet;
            // existing results are shown without rescanning.
            if (bluetoothController.getState() == BluetoothAdapter.STATE_ON) {
                if (devices.size() == 0) {
                    bluetoothController.restartLeScan();
                }
            }
        }
    }

    @Override
    public void onShutdown() {
        // Stops scanning only when the adapter is on; the null check covers an initialize that
        // found no controller.
        if ((bluetoothController != null) && (bluetoothController.getState() == BluetoothAdapter.STATE_ON)) {
            bluetoothController.stopLeScan();
        }
    }

    private ViewSwitch bluetoothSwitch;
    private ListView devicesList;
    /**
     * Mirrors the adapter state on the switch and returns that state. It is blocked during the
     * TURNING states so the user cannot toggle mid-transition. Any state outside the four cases
     * leaves the switch as it was. bluetoothController must already be set.
     */
    public int updateSwitchState() {
        int state = bluetoothController.getState();
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                bluetoothSwitch.setBlocked(false);
                bluetoothSwitch.setPosition(0);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                bluetoothSwitch.setBlocked(true);
                bluetoothSwitch.setPosition(0);
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                bluetoothSwitch.setBlocked(true);
                bluetoothSwitch.setPosition(1);
                break;
            case BluetoothAdapter.STATE_ON:
                bluetoothSwitch.setBlocked(false);
                bluetoothSwitch.setPosition(1);
                break;
        }
        return state;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenLayout layout = new ScreenLayout(this);
        layout.setView(Layout.activity_bluetooth);
        setContentView(layout);
        layout.titleBar.setTitle(getString(ResourceIds.activity_bluetooth_ble));
        layout.titleBar.addBackButton(this);

        ImageButton findDevice = new ImageButton(this) {
            @Override
            public void onClick() {
                // Rescans only when the adapter is on and the permission check returns true; when
                // it is off, the user is told to power Bluetooth on.
                if (bluetoothController != null)
                    if (bluetoothController.getState() == BluetoothAdapter.STATE_ON) {
                        if (PermissionHelper.checkBluetoothPermission(BleActivity.this, PermissionHelper.ScanType.Search))
                            bluetoothController.restartLeScan();
                    } else
                        showError(getString(ResourceIds.activity_bluetooth_power_notif));
            }
        };
        findDevice.setImage(BitmapFactory.decodeResource(getResources(), Drawable.find3x));
        layout.titleBar.addRightButton(findDevice);


        bluetoothSwitch = findViewById(ViewId.bluetooth_Switch);
        devicesList = findViewById(ViewId.bluetooth_DevicesListView);
        bluetoothSwitch.setOnSwitchListener(new Runnable() {
            @Override
            public void run() {
                if (bluetoothController != null) {
                    // Position 1 means on, so sliding the switch calls turnOn; any other position
                    // calls turnOff.
                    if (bluetoothSwitch.position == 1) bluetoothController.turnOn();
                    else
                        bluetoothController.turnOff();
                }
            }
        });

        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if (bluetoothController == null) return;
                // Taps are ignored unless the adapter is on.
                if (bluetoothController.getState() == BluetoothAdapter.STATE_ON) {
                    BluetoothDevice device = devices.get(pos);
                    if (device != null) {
                        // The connection is described only by the device's name and address.
                        ConnectionSettings settings = ConnectionSettings.createBle(device.getName(), device.getAddress());
                        app.openDevice(BleActivity.this, settings);
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Restarts the scan only when the permission helper reports the Bluetooth action for this
        // result.
        int r = PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
        if (r == PermissionHelper.ACTION_BLUETOOTH) bluetoothController.restartLeScan();
    }

}
