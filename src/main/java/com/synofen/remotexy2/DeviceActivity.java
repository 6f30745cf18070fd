package com.synofen.remotexy2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.TextScrollView;
import com.synofen.remotexy2.dialog.MessageDialog;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.r.RepeatingTask;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.ui.BaseActivity;

/**
 * Shows the app's active session: its connection log until a panel is loaded, then the panel.
 * Reacts to the session's state changes: WORK loads the panel, WAIT_PASSWORD asks the password,
 * STOP shows the error or closes.
 */
public class DeviceActivity extends BaseActivity {

    public Device device = null;	//  control for activity
    DeviceView deviceView = null;
    TextScrollView logView = null;

    /**
     * Touches, new values and the countdown set the session's running flag; each tick that finds
     * it set clears it and redraws the panel.
     */
    RepeatingTask redrawTask = new RepeatingTask() {
        @Override
        public void onTick() {
            if (device.isRunning()) {
                device.pause();
                deviceView.invalidate();
            }
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        deviceView = new DeviceView(this);
        logView = new TextScrollView(this);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(deviceView);
        frame.addView(logView);
        setContentView(frame);
    };
    
	@Override
	public void onBackPressed() {
	    // The device's close action: 0 stops the session, 1 leaves it running in the background.
	    if (device != null && device.settings.closeAction == 0)
	    		device.stop();
	    super.onBackPressed();
	};

    private void showErrorMessage(String error) {
		// OK and cancel both go through close, so a dismissed error still ends the activity.
		MessageDialog dialog = new MessageDialog(this, getString(ResourceIds.error), error) {
			@Override
			public void onConfirm() {
				close();
			};

			@Override
			public void onDismissed() {
				close();
			};
		};
		dialog.setTitleColor(MessageDialog.errorColor);
		dialog.addDefaultOkButton();
		dialog.show();
    };

    private void askPassword() {
		View body = getLayoutInflater().inflate(Layout.dialog_device_password, null);
		final EditText password = body.findViewById(ViewId.dialog_device_password_edittext);
		final CheckBox save = body.findViewById(ViewId.dialog_device_password_checkbox);

		AlertDialog.Builder builder = createDialogBuilder();
		if (builder == null) return;
		builder.setTitle(getString(ResourceIds.dialog_device_password_enter_password));
		builder.setView(body);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(ResourceIds.connect), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					device.connect(password.getText().toString(), save.isChecked());
				};
			}
		);
		// The session cannot go on without a password, so cancel stops it.
		builder.setNegativeButton(getString(ResourceIds.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					device.stop();
				};
			}
		);
		builder.show();
    };
	
    @Override
	public void initialize() {
	
	    // Without an active device there is nothing to show.
	    device = app.getActiveConnection();
	    if (device == null) {
	    		finish();
	    		return;
	    };

	    // Window parameters
	    if (session.isEnabled(RemoteXyDatabase.fullScreen))
	    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    logView.setSource(device.logger);
	    // The panel is loaded only in WORK: before it the session thread is still filling the
	    // modules. The screen registers first, so a WORK reached after this check comes to onMessage.
	    app.addActivity(this);
	    if (device.getState() == Device.DeviceState.WORK)
	    		deviceView.setDeviceForView(device);
	    showState();
	    redrawTask.start(20);
    };

	@Override
	public void onShutdown() {
		redrawTask.stop();
		logView.detach();
		// Detaches the painters from the session, which may go on in the background.
		deviceView.reset();
	};

    @Override
	public void onMessage(AppEvent event) {
		if (isDestroyed() || event.type != AppEvent.EventType.DEVICE_CHANGED_STATE || event.source != device)
			return;
		// Every registration builds new modules, so the panel is loaded again on each WORK.
		if (device.getState() == Device.DeviceState.WORK)
			deviceView.setDeviceForView(device);
		showState();
	}; 	// onMessage

	private void showState() {
		logView.setVisibility(deviceView.layout == null ? View.VISIBLE : View.GONE);
		switch (device.getState()) {
		// Work started
		case WORK:
			onControlsInactive();
			break;
		case WAIT_PASSWORD:
			askPassword();
			break;
		// Work ended
		case STOP:
			// A failed session keeps the screen open with the error. Otherwise it closes with
			// RESULT_OK.
			Result status = device.getStatus();
			if (status.isError()) {
				showErrorMessage(status.getMessage());
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				close();
			};
			break;
		};
	};

	/**
	 * A control that follows the phone's tilt is in use: the screen must not turn under it.
	 */
	public void onControlsActive() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	};

	/**
	 * The screen turns only to the orientations the panel has sizes for: 0 landscape, 1 portrait,
	 * 2 both.
	 */
	public void onControlsInactive() {
		int type = device.getMobileType();
		setRequestedOrientation(type == 0 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: type == 1 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	};
	
	private void close() {
		// A session that ran under the free licence's countdown leads to the version screen.
		if (device.isWorking() && device.countdown != Device.DEFAULT_COUNTDOWN) {
			Intent intnt = new Intent(this, VersionActivity.class);
			startActivity(intnt);
		};

		finish();
	};
}	// Activity
