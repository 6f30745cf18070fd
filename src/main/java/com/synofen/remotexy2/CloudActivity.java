package com.synofen.remotexy2;

import android.os.Bundle;
import android.view.Window;

import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.SettingsDialog;

/**
 * Cloud server host and port and the board's token, kept for the next new device, then connect.
 */
public class CloudActivity extends BaseActivity {
    private SettingsDialog rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rows = new SettingsDialog(this);
        setContentView(rows);
        rows.titleBar.setTitle(getString(ResourceIds.activity_cloud));
        rows.titleBar.addBackButton(this);
    }

    @Override
    public void initialize() {
        // Cleared first so that a second initialize rebuilds the rows instead of adding more.
        rows.clear();
        rows.addRow(new SettingsDialog.TextRow(getString(ResourceIds.activity_cloud_host), session.getString(RemoteXyDatabase.newDeviceCloudHost)) {
            @Override
            public void onTextChanged(String value) {
                session.putString(RemoteXyDatabase.newDeviceCloudHost, value);
            }
        });
        rows.addRow(new SettingsDialog.NumberRow(getString(R.string.activity_cloud_port), session.getInt(RemoteXyDatabase.newDeviceCloudPort)) {
            @Override
            public void onValueChanged(int value) {
                session.putInt(RemoteXyDatabase.newDeviceCloudPort, value);
            }
        });
        rows.addRow(new SettingsDialog.TextRow(getString(ResourceIds.activity_cloud_token), session.getString(RemoteXyDatabase.newDeviceCloudToken)) {
            @Override
            public void onTextChanged(String value) {
                session.putString(RemoteXyDatabase.newDeviceCloudToken, value);
            }
        });
        rows.addRow(new SettingsDialog.ButtonRow(getString(ResourceIds.connect)) {
            @Override
            public void onPressed() {
                String token = session.getString(RemoteXyDatabase.newDeviceCloudToken);
                if (token.equals("")) {
                    showMessageWithTitle(getString(ResourceIds.message_notoken_title), getString(ResourceIds.message_notoken_str));
                    return;
                }
                app.openDevice(CloudActivity.this, ConnectionSettings.createCloud(session.getString(RemoteXyDatabase.newDeviceCloudHost), session.getInt(RemoteXyDatabase.newDeviceCloudPort), token));
            }
        });
    }

    @Override
    public void onShutdown() {
    }
}
