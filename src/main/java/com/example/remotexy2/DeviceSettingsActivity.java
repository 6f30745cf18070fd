package com.example.remotexy2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Edits the name and button colour of the settings handed over by the service.
 */
public class DeviceSettingsActivity extends AppActivity {

	DeviceSettings deviceSettings = null;
    Button button_colorSelect;
    EditText etitText_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings_dvice);
		
        button_colorSelect = (Button) findViewById(R.id.device_setting_ButtonColorSelect);
        etitText_name = (EditText) findViewById(R.id.device_setting_devicename);

        //  Cобытие закрытия
        ImageButton iv_close = (ImageButton)findViewById(R.id.device_setting_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }
    
	/**
	 * Copies the edited name and saves the whole record. Does nothing before settings are loaded.
	 */
	void SaveSettings() {
		if (deviceSettings != null) {
			deviceSettings.Name = etitText_name.getText().toString();
			dataBase.saveDevice(deviceSettings);
		};
	};

    @Override
	public void onStartActivity() {
    
    		// Must not be null, because it is read directly below.
    		deviceSettings = service.getDeviceSettingsForActivity();

        TextView tv_name = (TextView)findViewById(R.id.device_setting_Name);
        TextView tv_address = (TextView)findViewById(R.id.device_setting_Address);

        String[] descriptions = deviceSettings.getDescriptionStrings();
        tv_name.setText(descriptions[0]);
        tv_address.setText(descriptions[1]);

        button_colorSelect.setBackgroundColor(deviceSettings.Color);
        button_colorSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Intent intent = new Intent(
						DeviceSettingsActivity.this,
						SelectColorActivity.class);
				// The key must match the one read back in onActivityResult.
				intent.putExtra(
						"com.example.remotexy.SelectColorActivity.color",
						deviceSettings.Color);
				// Request code 1 is the code onActivityResult checks.
				startActivityForResult(intent, 1);
			};
		});
        
        etitText_name.setText(deviceSettings.Name);
        etitText_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView tv, int arg1, KeyEvent arg2) {
				SaveSettings();
				// Returning false lets the default editor action still run.
				return false;
			}
        	
        });
	};

    @Override
	public void onStopActivity() {
		// Saves on stop so a name typed without the action key is kept.
		SaveSettings();
	};

    @Override
	public void onMessageActivity(int msg) {
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 1 && resultCode == RESULT_OK) {
				int color = data.getIntExtra(
						"com.example.remotexy.SelectColorActivity.color", 0);
				button_colorSelect.setBackgroundColor(color);
				deviceSettings.Color = color;

				// Saves at once, which also stores the current text of the name field.
				SaveSettings();
			};
		}
	};
}
