/*
 * Builds a settings screen for the device in app.selectedDevice. It has rows for icon, history
 * days, close action, sessions, password reset and delete, plus an inflated header with name,
 * address and a colour button. Row callbacks and the colour picker write straight into that shared
 * record. saveSettings stores the record when the name editor's action fires, when a colour comes
 * back and on shutdown. From the sessions dialog each stored session can be exported as a CSV file
 * or deleted after confirmation.
 */
package com.synofen.remotexy2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.dialog.ConfirmDialog;
import com.synofen.remotexy2.license.LicenseChecker;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.SettingsDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edits the name, button colour, icon, history days and close action of the device chosen on the
 * main screen, resets its stored password, lists its history sessions and deletes it.
 */
public class DeviceSettingsActivity extends BaseActivity {

	/**
	 * The record every row edits in place; after a delete it is null, so later saves do nothing.
	 */
	ConnectionSettings deviceSettings = null;
    Button button_colorSelect;
    EditText nameEdit;
    SettingsDialog layout = null;
    /**
     * Formats millisecond timestamps, both for the session list and for the first CSV column.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new SettingsDialog(this);
        setContentView(layout);
        layout.titleBar.setTitle(getString(ResourceIds.activity_device_setting));
        layout.titleBar.addBackButton(this);
    }
    
	/**
	 * Copies the edited name and saves the whole record. Does nothing before settings are loaded
	 * or once the device is deleted.
	 */
	void saveSettings() {
		if (deviceSettings != null) {
			deviceSettings.label = nameEdit.getText().toString();
			session.saveDevice(deviceSettings);
		};
	};

    @Override
	public void initialize() {
    
    		// The row callbacks below change this same object, so their values reach the database
    		// only through saveSettings.
    		deviceSettings = app.selectedDevice;

        // Emptied first, so each call to initialize builds the rows afresh instead of adding to
        // them.
        layout.clear();
        layout.addRow(new SettingsDialog.ImageRow(getString(ResourceIds.activity_device_setting_icon), getString(ResourceIds.activity_device_setting_icon_desc), deviceSettings.iconType) {
            @Override
            public void onImageChanged(int resId) {
                deviceSettings.iconType = resId;
            }
        });
        layout.addRow(new SettingsDialog.NumberCheckRow(getString(ResourceIds.activity_device_setting_history_days), deviceSettings.historyDays) {
            @Override
            public void onValueChanged(int value) {
                deviceSettings.historyDays = value;
            }
        });
        // 0 stops the session on Back, 1 leaves it running.
        HashMap<Integer, String> closeActions = new HashMap<>();
        closeActions.put(0, getString(ResourceIds.activity_device_setting_close_action_stop));
        closeActions.put(1, getString(ResourceIds.activity_device_setting_close_action_background));
        layout.addRow(new SettingsDialog.ChoiceRow(getString(ResourceIds.activity_device_setting_close_action), closeActions, deviceSettings.closeAction) {
            @Override
            public void onSelected(int value) {
                deviceSettings.closeAction = value;
            }
        });
        layout.addRow(new SettingsDialog.ActionRow(getString(ResourceIds.activity_device_setting_sessions), getString(ResourceIds.activity_device_setting_sessions_desc)) {
            @Override
            public void onAction() {
                showSessions();
            }
        });
        // The stored password is kept in `password`.
        layout.addRow(new SettingsDialog.ActionRow(getString(ResourceIds.activity_device_setting_resetpassword), getString(ResourceIds.activity_device_setting_resetpassword_desc)) {
            @Override
            public void onAction() {
                // The message depends on whether a password was stored. The cleared value is
                // written only when saveSettings runs next.
                showError(getString(deviceSettings.password.equals("") ? ResourceIds.activity_device_setting_resetpassword_dlg_desc_already : ResourceIds.activity_device_setting_resetpassword_dlg_desc));
                deviceSettings.password = "";
            }
        });
        layout.addRow(new SettingsDialog.ActionRow(getString(ResourceIds.activity_device_setting_delete), getString(ResourceIds.activity_device_setting_delete_desc)) {
            @Override
            public void onAction() {
                new ConfirmDialog(DeviceSettingsActivity.this, getString(ResourceIds.activity_device_setting_delete_dlg), getString(ResourceIds.activity_device_setting_delete_dlg_desc), getString(ResourceIds.delete)) {
                    @Override
                    public void onConfirmAction() {
                        app.deviceList.remove(deviceSettings);
                        // Nothing is saved after this, so the deleted record is not written back.
                        deviceSettings = null;
                        finish();
                    }
                }.show();
            }
        });
        // The name and colour part goes above the rows, into the list the first row created.
        ((ViewGroup) layout.currentPanel.getChildAt(0)).addView(getLayoutInflater().inflate(Layout.activity_settings_device, null), 0);

        // These lookups work because the inflated header was just added to the content view.
        button_colorSelect = findViewById(ViewId.device_setting_ButtonColorSelect);
        nameEdit = findViewById(ViewId.device_setting_devicename);
        TextView tv_name = findViewById(ViewId.device_setting_Name);
        TextView tv_address = findViewById(ViewId.device_setting_Address);

        // Bluetooth and BLE share one display, as do Ethernet and Cloud; any other type leaves
        // both texts as inflated.
        switch (deviceSettings.type) {
			case ConnectionSettings.Bluetooth:
			case ConnectionSettings.BLE:
				tv_name.setText(deviceSettings.bluetoothName);
				tv_address.setText(deviceSettings.bluetoothAddress);
				break;
			case ConnectionSettings.WiFi:
				tv_name.setText(deviceSettings.wifiName);
				tv_address.setText("Port: " + String.valueOf(deviceSettings.wifiPort));
				break;
			case ConnectionSettings.Ethernet:
			case ConnectionSettings.Cloud:
				tv_name.setText(deviceSettings.host);
				tv_address.setText("Port: " + String.valueOf(deviceSettings.hostPort));
				break;
        };

        // color holds an RGB value without alpha.
        button_colorSelect.setBackgroundColor(0xFF000000 | deviceSettings.color);
        button_colorSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(
						DeviceSettingsActivity.this,
						SelectColorActivity.class);
				intent.putExtra(SelectColorActivity.COLOR, deviceSettings.color);
				// Request code 1 is the one onActivityResult matches to take the chosen colour.
				startActivityForResult(intent, 1);
			};
		});
        
        nameEdit.setText(deviceSettings.label);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
				saveSettings();
				// Returning false leaves the editor's own handling of the action in place.
				return false;
			}
        	
        });
	};

    @Override
	public void onShutdown() {
		// Saves on stop so a name typed without the action key and the row values are kept.
		saveSettings();
	};

	/**
	 * Lists the device's sessions, newest first; a tap offers saving it as CSV or deleting it.
	 */
	void showSessions() {
		// Each entry is {ID, StartTime, EndTime}, kept in the order the query returns.
		final ArrayList<long[]> sessions = new ArrayList<>();
		Cursor cursor = session.querySessions(deviceSettings.handle);
		while (cursor.moveToNext())
			sessions.add(new long[] { cursor.getLong(cursor.getColumnIndex("ID")), cursor.getLong(cursor.getColumnIndex("StartTime")), cursor.getLong(cursor.getColumnIndex("EndTime")) });
		cursor.close();

		ArrayAdapter<long[]> adapter = new ArrayAdapter<long[]>(this, Layout.listview_session, sessions) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled row view is reused, and only its texts are replaced.
				if (view == null) view = getLayoutInflater().inflate(Layout.listview_session, parent, false);
				long[] s = getItem(position);
				((TextView) view.findViewById(ViewId.listview_session_title)).setText(dateFormat.format(s[1]));
				// An end time of 0 marks the session that is still open.
				((TextView) view.findViewById(ViewId.listview_session_message)).setText(s[2] == 0 ? "" : dateFormat.format(s[2]));
				return view;
			}
		};
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setTitle(getString(ResourceIds.activity_device_setting_sessions));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the list position, and sessions has the same order as the adapter, so
				// it yields that session's ID.
				showSession(sessions.get(which)[0]);
			}
		});
		builder.setNegativeButton(getString(ResourceIds.cancel), null);
		builder.show();
	}

	void showSession(final long id) {
		String[] items = { getString(ResourceIds.activity_device_setting_sessions_save_to_file), getString(ResourceIds.delete) };
		AlertDialog.Builder builder = createDialogBuilder();
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 exports the session; item 1 deletes it only after confirmation.
				if (which == 0) saveSession(id);
				else new ConfirmDialog(DeviceSettingsActivity.this, getString(ResourceIds.activity_device_setting_sessions_delete_dlg), getString(ResourceIds.activity_device_setting_sessions_delete_dlg_desc), getString(ResourceIds.delete)) {
					@Override
					public void onConfirmAction() {
						session.deleteSession(id);
					}
				}.show();
			}
		});
		builder.show();
	}

	/**
	 * Writes the session's history table as CSV, one line per time point, into the app's files
	 * folder. Real values use the decimal mark of CSV_dot.
	 */
	void saveSession(long id) {
		String divider = getString(ResourceIds.CSV_divider);
		Cursor cursor = session.queryHistoryTable(id, app);
		// One file per session ID in the app's external files folder; FileWriter without append
		// replaces an earlier export of the same session.
		File file = new File(getExternalFilesDir(null), "session_" + id + ".csv");
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			// The header line is the cursor's column names joined by the divider.
			writer.write(TextUtils.join(divider, cursor.getColumnNames()) + "\r\n");
			while (cursor.moveToNext()) {
				// Column 0 is a time in milliseconds, written as a formatted date; the other
				// columns follow as text.
				String line = dateFormat.format(cursor.getLong(0));
				for (int i = 1; i < cursor.getColumnCount(); i++) {
					String value = cursor.isNull(i) ? "" : cursor.getString(i);
					// For real columns the "." is swapped for the CSV_dot string; for example,
					// with "," as that string, 1.5 becomes 1,5. Null cells become empty fields.
					line += divider + (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT ? value.replace(".", getString(ResourceIds.CSV_dot)) : value);
				}
				writer.write(line + "\r\n");
			}
			writer.close();
			showToast(file.getPath());
			// Without support or a license, queryHistoryTable returns only the first time points.
			if (!(app.isSupported() || LicenseChecker.isLicensed()))
				showError(getString(ResourceIds.activity_device_setting_sessions_save_to_file_free));
		} catch (IOException e) {
			showMessage(e.getMessage());
			// Closes a writer left open by the failure; the cursor is closed below on both paths.
			if (writer != null) try { writer.close(); } catch (IOException ignored) {}
		}
		cursor.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no returned data nothing changes.
		if (data != null) {
			if (requestCode == 1 && resultCode == RESULT_OK) {
				// Falls back to 0 if the extra is missing, and is saved at once.
				int color = data.getIntExtra(SelectColorActivity.COLOR, 0);
				button_colorSelect.setBackgroundColor(0xFF000000 | color);
				deviceSettings.color = color;

				saveSettings();
			};
		}
	};
}
