package com.example.remotexy2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the service's active device and reacts to service messages: 5 started, 6 redraw, 7
 * stopped.
 */
public class DeviceActivity extends AppActivity {

    public Device device = null;	//  control for activity
    DeviceView deviceView = null;

    /**
     * Set by message 5. Only a session that actually started leads to the purchase screen on
     * close.
     */
    boolean worked = false;		// flag for limited version
    
	@SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    };
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back detaches the view from the device first, then stops the device and removes it from
	    // the service.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && service != null) {
	    		deviceView.setDevice(null);
	    		service.stopDevice(device.getSettings());
	    		service.removeDevice(device.getSettings());
	    };
	    return super.onKeyDown(keyCode, event);
	};

    private void showErrorMessage(String error) {
		AlertDialog.Builder adberr = new AlertDialog.Builder(this);

		adberr.setTitle(getString(R.string.error));
		adberr.setMessage(error);

		// OK and cancel both go through close, so a dismissed error still ends the activity.
		adberr.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					close();
				};
			}
		);
		
		adberr.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					close();
				};
			}
		);
		
		adberr.create();
		adberr.show();
    };
	
    @Override
	public void onStartActivity() {
	
	    // Without an active device there is nothing to show.
	    device = service.getActiveDevice();
	    if (device == null) {
	    		finish();
        } else {	        
	        
	        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        // Stored for the device to pass to controls with each sensor event.
	        device.rotation = display.getRotation();
	        
	        // Параметры окна
	        int FullScreen = dataBase.getIntConstant("FullScreen", 1);
	        if (FullScreen == 1) 
	        		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        deviceView = new DeviceView(this);
	        deviceView.setDevice(device);	        
	        setContentView(deviceView);
	        
	        // The device may already have stopped before this screen appeared. A stop with a
	        // success result is reported as a lost connection.
	        if (device.getState() == Device.DEVICE_STATE_DISCONNECT) {
        			if (device.getResult()) {
        				showErrorMessage(getString(R.string.error_connection_was_lost));
        			} else {
        				showErrorMessage(device.getErrorMessage());
        			};
	        		service.removeDevice(device.getSettings());
	        };
        };
    };

	@Override
	public void onStopActivity() {
	};

    @Override
	public void onMessageActivity(int msg) {
		switch (msg) {
		// Начали работу
		case 5:
			worked = true;
			deviceView.updateViewControls();
			deviceView.invalidate();
			break;
		// Перерисовка элементов
		case 6:
			deviceView.invalidate();
			break;
		// Закончили работу
		case 7:
			// After removal, a failed result keeps the screen open with the error. Otherwise it
			// closes with RESULT_OK.
			service.removeDevice(device.getSettings());
			if (device != null && !device.getResult()) {
				showErrorMessage(device.getErrorMessage());
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				close();
			};
			break;	
		};
	}; 	// onMessageActivity
	
	private void close() {
		// Если версия с ограничением, переходим на окоп покупки
		if (worked && !service.getFullVersion() &&
		    !service.getLicense().getLicenceFromConnectionType(device.getSettings().ConnectionType)) {
			Intent intnt = new Intent(this, VersionActivity.class);
			startActivity(intnt);
		};

		finish();
	};
}	// Activity
