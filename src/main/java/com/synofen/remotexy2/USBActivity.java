package com.synofen.remotexy2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synofen.remotexy2.bluetooth.UsbDeviceManager;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;

import java.util.ArrayList;

/**
 * Lists the attached USB devices. A tap asks the baud rate and opens a serial session.
 */
public class USBActivity extends BaseActivity {
    ArrayList<UsbDeviceManager.UsbDeviceInfo> devices = new ArrayList<>();
    private DeviceAdapter adapter = new DeviceAdapter();
    private ListView devicesList;

    public class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int pos) {
            return devices.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            if (view == null)
                view = LayoutInflater.from(USBActivity.this).inflate(Layout.listview_bluetooth, viewGroup, false);

            UsbDeviceManager.UsbDeviceInfo device = devices.get(pos);
            ((TextView) view.findViewById(ViewId.textView_main)).setText(device.productName);
            ((TextView) view.findViewById(ViewId.textView_code)).setText("VID " + Integer.toHexString(device.vendorId) + ", PID " + Integer.toHexString(device.productId));
            return view;
        }
    }

    @Override
    public void onMessage(AppEvent event) {
        if (event.type == AppEvent.EventType.USB_SYSTEM_DEVICES_UPDATE)
            initialize();
    }

    @Override
    public void initialize() {
        app.getUsbDeviceManager().collectDevices(devices);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShutdown() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenLayout layout = new ScreenLayout(this);
        layout.setView(Layout.activity_usb);
        setContentView(layout);
        layout.titleBar.setTitle(getString(ResourceIds.activity_usb));
        layout.titleBar.addBackButton(this);

        devicesList = findViewById(ViewId.usb_DevicesListView);
        devicesList.setAdapter(adapter);
        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                selectBaudRate(devices.get(pos));
            }
        });
    }

    // the baud rate list; the chosen rate opens the device
    void selectBaudRate(final UsbDeviceManager.UsbDeviceInfo device) {
        final int[] rates = UsbDeviceManager.getBaudRates();
        String[] items = new String[rates.length];
        for (int i = 0; i < rates.length; i++)
            items[i] = String.valueOf(rates[i]);

        AlertDialog.Builder builder = createDialogBuilder();
        if (builder == null)
            return;
        builder.setTitle(getString(ResourceIds.activity_usb_baudrate));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConnectionSettings settings = ConnectionSettings.createSerial(device.vendorId, device.productId, rates[which], device.productName);
                app.openDevice(USBActivity.this, settings);
            }
        });
        builder.setNegativeButton(getString(ResourceIds.cancel), null);
        builder.show();
    }
}
