package com.synofen.remotexy2;

import android.companion.CompanionDeviceManager;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synofen.remotexy2.bluetooth.WifiSystem;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;

/**
 * Android 10 and later: Wi-Fi is switched in the system settings, the system's companion chooser
 * picks the board's network, and the board is opened on the port given.
 */
public class WiFiActivity_API29 extends BaseActivity {
    static final int REQUEST_SELECT = 1;

    private WifiSystem wifiSystem = null;
    private TextView stateText;
    private EditText portEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenLayout layout = new ScreenLayout(this);
        layout.setView(Layout.activity_wifi_api29);
        setContentView(layout);
        layout.titleBar.setTitle(getString(ResourceIds.activity_wifi));
        layout.titleBar.addBackButton(this);

        stateText = findViewById(ViewId.activity_wifi_api29_state_text);
        portEdit = findViewById(ViewId.activity_wifi_api29_port);

        findViewById(ViewId.activity_wifi_api29_state_change_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiSystem.startSettingsActivity(WiFiActivity_API29.this);
            }
        });

        findViewById(ViewId.activity_wifi_api29_select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int port;
                try {
                    port = Integer.parseInt(portEdit.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "Port error", Toast.LENGTH_SHORT).show();
                    return;
                }
                session.putInt(RemoteXyDatabase.newDeviceWifiPort, port);
                wifiSystem.associateCompanionDevice(WiFiActivity_API29.this, REQUEST_SELECT, failure);
            }
        });
    }

    /**
     * With Wi-Fi off, associateCompanionDevice has already said so; otherwise no board was found or
     * chosen.
     */
    Runnable failure = new Runnable() {
        @Override
        public void run() {
            if (wifiSystem.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                showError(getString(ResourceIds.activity_wifi_not_access));
        }
    };

    private void updateState() {
        boolean enabled = wifiSystem.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
        stateText.setText(getString(enabled ? ResourceIds.activity_wifi_power_enabled : ResourceIds.activity_wifi_power_disabled));
    }

    @Override
    public void initialize() {
        wifiSystem = app.getWifiSystem();
        updateState();
        portEdit.setText(String.valueOf(session.getInt(RemoteXyDatabase.newDeviceWifiPort)));
    }

    @Override
    public void onShutdown() {
    }

    @Override
    public void onMessage(AppEvent event) {
        if (event.type == AppEvent.EventType.WIFI_SYSTEM_CHANGE_STATE)
            updateState();
        // Wi-Fi turned on closes the settings panel.
        WifiSystem.handleSystemEvent(this, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT && resultCode == RESULT_OK && data != null) {
            ScanResult result = data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
            wifiSystem.connectToDevice(this, new WifiSystem.WifiDevice(result), session.getInt(RemoteXyDatabase.newDeviceWifiPort));
        }
    }
}
