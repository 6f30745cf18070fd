/*
 * Wraps the device's default Bluetooth adapter for the app. It tracks adapter state, collects
 * classic devices from system discovery broadcasts and BLE devices from a legacy scan callback,
 * and switches the adapter on or off for the app. Every change to state or a device list is pushed
 * to activities through app.notifyActivities, and readers get copies of the lists. From Android 10
 * (Q) on, the discovery and LE scan methods return at once, and a device is picked through
 * CompanionDeviceManager association instead. The chosen device comes back through the activity
 * result for the given requestCode. enableBluetooth records whether it switched the adapter on, so
 * turnOffIfEnabledByApp can undo only that.
 */
package com.synofen.remotexy2.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.companion.AssociationInfo;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.BluetoothLeDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.companion.DeviceFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.DebugLog;
import com.synofen.remotexy2.PermissionHelper;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.connection.PacketStream;
import com.synofen.remotexy2.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BluetoothSystem {

	/**
	 * Stays null on a device without Bluetooth. Every method checks it, and getState then reports
	 * STATE_OFF.
	 */
	private BluetoothAdapter adapter = null;

	/**
	 * Classic and dual-mode devices found by discovery. Writers and readers lock on the list
	 * itself, not on this object.
	 */
	private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();

	/**
	 * BLE devices reported by the LE scan callback, each added once. Only restartLeScan empties
	 * it.
	 */
	private ArrayList<BluetoothDevice> leDevices = new ArrayList<> ();

	/**
	 * Set only after enableBluetooth has itself switched the adapter on and seen STATE_ON. Cleared
	 * by every call to turnOffIfEnabledByApp.
	 */
	private boolean turnedOnByApp = false;

	BluetoothReceiver receiver = null;

	AppManager app;

	/**
	 * Held as Object and cast back to BluetoothAdapter.LeScanCallback where it is used. It stays
	 * null below API 18, from API 29 on, and without an adapter, which turns the LE scan methods
	 * into no-ops.
	 */
	private Object leScanCallback = null;

	public class BluetoothReceiver extends BroadcastReceiver {

	    @Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device;
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

				// Sent for every state change, including the intermediate turning-on and
				// turning-off states.
				app.notifyActivities(new AppEvent(AppEvent.EventType.BLUETOOTH_SYSTEM_CHANGE_STATE));

				int kind = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (kind == BluetoothAdapter.STATE_ON) DebugLog.write("BluetoothSystem", "Bluetooth adapter turn ON");
				if (kind == BluetoothAdapter.STATE_OFF) DebugLog.write("BluetoothSystem", "Bluetooth adapter turn OFF");
				// Only STATE_ON keeps the list. Any other state empties it and sends a devices
				// update, so found devices are dropped as soon as the adapter starts turning off.
				if (kind == BluetoothAdapter.STATE_ON) return;
				synchronized (discoveredDevices) {
					discoveredDevices.clear();
				}
				app.notifyActivities(new AppEvent(AppEvent.EventType.BLUETOOTH_SYSTEM_DEVICES_UPDATE));
				return;
			}
			if (!BluetoothDevice.ACTION_FOUND.equals(action)) return;
			// A Bluetooth device was found
			if (!PermissionHelper.checkBluetoothPermission(null, PermissionHelper.ScanType.Connect)) return;
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Duplicate broadcasts for a device already in the list are ignored.
			if (discoveredDevices.indexOf(device) >= 0) return;
			// Below API 18 there is no getType, so every device counts as classic. BLE-only
			// devices are skipped here and are gathered by the LE scan callback instead.
			int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? device.getType() : BluetoothDevice.DEVICE_TYPE_CLASSIC;
			if (type != BluetoothDevice.DEVICE_TYPE_CLASSIC && type != BluetoothDevice.DEVICE_TYPE_DUAL) return;
			DebugLog.write("BluetoothSystem", "Search new device: " + device.getAddress());
			synchronized (discoveredDevices) {
				discoveredDevices.add(device);
			}
			app.notifyActivities(new AppEvent(AppEvent.EventType.BLUETOOTH_SYSTEM_DEVICES_UPDATE));
		}
	}

	/**
	 * Request code for the system enable dialog started by requestEnable.
	 */
	public static int REQUEST_ENABLE = 454;

	/**
	 * Returns REQUEST_ENABLE only when this is the enable request, the user accepted, and the
	 * adapter already reports STATE_ON. Otherwise it returns 0; for example a RESULT_CANCELED
	 * result gives 0.
	 */
	public static int onActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_ENABLE) return 0;
		if (resultCode != Activity.RESULT_OK) return 0;
		BluetoothSystem bs = BluetoothSystem.getInstance();
		if (bs.getState() != BluetoothAdapter.STATE_ON) return 0;
		return REQUEST_ENABLE;
	}

	/**
	 * The single instance is owned by BaseApplication.helper, not created here.
	 */
	public static BluetoothSystem getInstance () {
		return BaseApplication.helper.getBluetoothSystem();
	}

	/**
	 * Stops any running discovery, then empties the list and notifies. From Q on, or without an
	 * adapter, it does nothing.
	 */
	public synchronized void clearDiscoveredDevices () {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;
		if (adapter == null) return;
		cancelDiscovery();
		synchronized (discoveredDevices) {
			discoveredDevices.clear();
		}
		app.notifyActivities(new AppEvent(AppEvent.EventType.BLUETOOTH_SYSTEM_DEVICES_UPDATE));
	}

	@SuppressLint("MissingPermission")
	public void requestEnable (Activity activity) {
		if (getState() != BluetoothAdapter.STATE_ON) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE);
		}
	}

	/**
	 * Without an adapter, no receiver is registered and no scan callback is created, so the object
	 * only reports STATE_OFF. The same receiver is registered twice, once for each action's
	 * filter.
	 */
	public BluetoothSystem (AppManager app) {
		new Handler ();
		this.app = app;
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			receiver = new BluetoothReceiver ();
			app.getContext().registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			app.getContext().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			// The legacy LE callback is created only on API 18 through 28.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				leScanCallback =
						new BluetoothAdapter.LeScanCallback() {
							@Override
							public void onLeScan (final BluetoothDevice device, int rssi, byte[] scanRecord) {
								boolean update = false;
								synchronized (leDevices) {
									// Deduplicates devices under the list's lock. The update event
									// is sent after the lock is released, and only for a new
									// device.
									if (leDevices.indexOf(device) < 0) {
										Log.d ("App", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(System.currentTimeMillis()) + ": onLeScan handler " + device.getName() + " " + leDevices.size());
										leDevices.add(device); update = true;
									}
								}
								if (update) app.notifyActivities(new AppEvent(AppEvent.EventType.BLUETOOTH_SYSTEM_BLEDEVICES_UPDATE));
							}
						};
			}
		}
	}

	/**
	 * Opens the companion chooser for any classic device (type 0) or any BLE device (type 1),
	 * using empty filters and allowing several devices. The result comes back through requestCode.
	 * Before Q, with an unknown type, when Bluetooth cannot be turned on, or when the chooser
	 * fails, failure is posted to the UI.
	 */
	public void associateCompanion (final BaseActivity activity, final int requestCode, final Runnable failure, int type) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// With no stream this may block for up to about 10 seconds. On S and later it only
			// opens the enable dialog and returns false, so failure is posted.
			if (!enableBluetooth(activity, null)) {
				activity.postToUi(failure);
				return;
			}

			CompanionDeviceManager deviceManager = (CompanionDeviceManager)activity.getSystemService(Context.COMPANION_DEVICE_SERVICE);
			AssociationRequest pairingRequest;
			DeviceFilter deviceFilter;

			if (type == 0) {
				deviceFilter = new BluetoothDeviceFilter.Builder().build();

				pairingRequest = new AssociationRequest.Builder()
						.addDeviceFilter(deviceFilter)
						.setSingleDevice(false)
						.build();
			}
			else if (type == 1) {
				deviceFilter = new BluetoothLeDeviceFilter.Builder().build();

				pairingRequest = new AssociationRequest.Builder()
						.addDeviceFilter(deviceFilter)
						.setSingleDevice(false)
						.build();
			}
			else {
				activity.postToUi(failure);
				return;
			}

			deviceManager.associate(pairingRequest,
				new CompanionDeviceManager.Callback() {

					@Override
					public void onDeviceFound(IntentSender chooserLauncher) {
					    try {
							// The chooser itself is shown by the system, and the picked device is
							// delivered to the activity with requestCode.
							activity.startIntentSenderForResult(chooserLauncher, requestCode, null, 0, 0, 0);
					    }
					    catch (IntentSender.SendIntentException  ex) {
							activity.postToUi(failure);
					    }
					}

					@Override
					public void onFailure(CharSequence error) {
						activity.postToUi(failure);
					}
				}
				, null);
		}
		else {
			activity.postToUi(failure);
		}
	}

	/**
	 * Below Android 12 (S) it disables the adapter only if enableBluetooth switched it on. The
	 * flag is cleared in every case, so a second call does nothing. The stream is used only on
	 * that disabling path.
	 */
	public void turnOffIfEnabledByApp (PacketStream stream) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			if (turnedOnByApp) {
				stream.log("Turning off Bluetooth");
				turnOff();
			}
		}
		turnedOnByApp = false;
	}

	/**
	 * Returns true only when the adapter ends up on. If it is already on, the result is true. On S
	 * and later it opens the dialog or sets a stream error, then returns false. If the
	 * autoConnectBluetooth preference is off, it reports to the user and returns false. Otherwise
	 * it calls turnOn and polls the state.
	 */
	public boolean enableBluetooth (BaseActivity activity, PacketStream stream) {
		if (getState() == BluetoothAdapter.STATE_ON) return true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (activity != null) {
				requestEnable (activity);
			}
			else if (stream != null) {
				stream.setError("Bluetooth is off, turn it on");
			}
			return false;
		}

		if (!app.getPrefs().isEnabled(RemoteXyDatabase.autoConnectBluetooth)) {
			if (activity != null) {
				activity.showMessage("Bluetooth is off, go to android settings and turn it on");
			}
			if (stream != null) {
				stream.setError("Bluetooth is off, turn it on");
			}
			return false;
		}

		if (activity != null) {
			activity.showToast("Turning on Bluetooth");
		}

		if (stream != null) {
			stream.log("Turning on Bluetooth ...");
		}
		turnOn();
		// Seconds left to wait. Each 0.1 s poll subtracts 0.1, so the loop runs about 100 times,
		// roughly 10 seconds.
		float t = 10f;
		while (getState() != BluetoothAdapter.STATE_ON) {
			if (stream != null) {
				// A cancelled stream wait ends the attempt at once, without setting turnedOnByApp.
				if (stream.waitOrCancel(0.1f)) return false;
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {

				}
			}
			t -= 0.1f;
			if (t < 0) break;
		}

		// Reached after the adapter turned on or after the timeout; only the timeout case fails
		// here.
		if (getState() != BluetoothAdapter.STATE_ON) {
			if (activity != null) {
				activity.showMessage("Bluetooth did not turn on");
			}
			if (stream != null) {
				stream.setError("Bluetooth did not turn on");
			}
			return false;
		}

		if (stream != null) {
			stream.log("Bluetooth turned on");
		}
		turnedOnByApp = true;
		return true;
	}

	/**
	 * Returns true only when an association request was sent. It returns false before Q, when the
	 * address is already associated, when Bluetooth cannot be turned on, and for an unknown
	 * deviceKind. In these cases failure is not posted.
	 */
	public boolean associateDevice (final BaseActivity activity, String address, final int requestCode, final Runnable failure, final Runnable denied, int deviceKind) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			CompanionDeviceManager deviceManager = (CompanionDeviceManager)activity.getSystemService(Context.COMPANION_DEVICE_SERVICE);

			boolean associate;
			// On Android 13 and later, the address counts as associated when, ignoring case, it
			// contains the MAC of any of this app's associations.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				associate = true;
				List<AssociationInfo> list = deviceManager.getMyAssociations();
				for (AssociationInfo a : list) {
					if (address.toLowerCase().contains(a.getDeviceMacAddress().toString().toLowerCase())) associate = false;
				}
			}
			else {
				// Before Android 13, the address must match an entry of getAssociations exactly,
				// including case.
				associate = !deviceManager.getAssociations().contains(address);
			}
			deviceManager.getAssociations();
			if (associate) {
				if (!enableBluetooth(activity, null)) return false;
				DeviceFilter deviceFilter;
				AssociationRequest.Builder pairingRequestBuilder;
				if (deviceKind == 0) {
					// Kind 0 asks for one classic device with exactly this address.
					deviceFilter = new BluetoothDeviceFilter.Builder().setAddress(address).build();
					pairingRequestBuilder = new AssociationRequest.Builder();
				}
				else if (deviceKind == 1) {
					// A board known by its name alone (no address) is looked for among all BLE devices.
					ScanFilter scanFilter = address.isEmpty() ? new ScanFilter.Builder().build() : new ScanFilter.Builder().setDeviceAddress(address).build();
					deviceFilter = new BluetoothLeDeviceFilter.Builder().setScanFilter(scanFilter).build();
					pairingRequestBuilder = new AssociationRequest.Builder();
				}
				else {
					return false;
				}
				// setSingleDevice(true) asks the system for a single-device confirmation rather
				// than a list.
				AssociationRequest pairingRequest = pairingRequestBuilder
						.addDeviceFilter(deviceFilter)
						.setSingleDevice(true)
						.build();

				deviceManager.associate (
					pairingRequest,
					new CompanionDeviceManager.Callback() {

						@Override
						public void onDeviceFound (IntentSender chooserLauncher) {
							try {
								activity.startIntentSenderForResult (chooserLauncher, requestCode, null, 0, 0, 0);
							}
							catch (IntentSender.SendIntentException ex) {
								activity.postToUi(failure);
							}
						}

						@Override
						public void onFailure (CharSequence error) {
							// An association failure reports lack of access and runs denied.
							// failure is used only when the chooser cannot be launched.
							activity.showMessage(activity.getString(ResourceIds.activity_bluetooth_not_access));
							activity.postToUi (denied);
						}
					}
				, null);
				return true;
			}
		}
		return false;
	}

	@SuppressLint("MissingPermission")
	public synchronized void restartLeScan () {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;

		if (adapter != null && leScanCallback != null) {
			adapter.stopLeScan ((BluetoothAdapter.LeScanCallback)leScanCallback);
			synchronized (leDevices) {
				leDevices.clear();
			}
			app.notifyActivities(new AppEvent(AppEvent.EventType.BLUETOOTH_SYSTEM_BLEDEVICES_UPDATE));
			adapter.startLeScan ((BluetoothAdapter.LeScanCallback)leScanCallback);
		}
	}

	@SuppressLint("MissingPermission")
	public synchronized void startDiscovery () {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;
		if (adapter != null) {
			clearDiscoveredDevices();
			DebugLog.write("BluetoothSystem", "Start search device");
			adapter.startDiscovery();
		}
	}

	@SuppressLint("MissingPermission")
	public synchronized void stopLeScan () {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;
		if (adapter != null && leScanCallback != null) {
			DebugLog.write("BluetoothSystem", "Stop search device");
			adapter.stopLeScan((BluetoothAdapter.LeScanCallback)leScanCallback);
		}
	}

	@SuppressLint("MissingPermission")
	public synchronized void cancelDiscovery () {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;
		if (adapter != null) {
			DebugLog.write("BluetoothSystem", "Stop search device");
			adapter.cancelDiscovery();
		}
	}

	public synchronized BluetoothAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Returns a shallow copy taken under the lock, so callers can iterate while the scan callback
	 * keeps adding.
	 */
	public ArrayList<BluetoothDevice> getLeDevices() {
		synchronized (leDevices) {
			return (ArrayList<BluetoothDevice>)leDevices.clone();
		}
	}

	/**
	 * Needs an adapter, API 18 or later, and the BLE system feature.
	 */
	public boolean isLeSupported () {
		return adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && app.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Shallow copy under the list's lock, as in getLeDevices.
	 */
	public ArrayList<BluetoothDevice> getDiscoveredDevices() {
		synchronized (discoveredDevices) {
			return (ArrayList<BluetoothDevice>)discoveredDevices.clone();
		}
	}

	/**
	 * A missing adapter reads as STATE_OFF, so callers treat it like switched-off Bluetooth.
	 */
	public synchronized int getState() {
		return adapter != null ? adapter.getState() : BluetoothAdapter.STATE_OFF;
	}

	public boolean hasAdapter () {
		return adapter != null;
	}

	/**
	 * Does nothing if the adapter is already off. The change is reported later through
	 * ACTION_STATE_CHANGED.
	 */
	public synchronized void turnOff() {
		if (adapter != null && adapter.isEnabled()) {
			DebugLog.write("BluetoothSystem", "Adapter adapter turn off...");
			adapter.disable();
		}
	}

	/**
	 * enable() only starts the switch-on and returns at once, which is why enableBluetooth polls
	 * getState afterwards.
	 */
	public synchronized void turnOn() {
		if (adapter != null && !adapter.isEnabled()) {
			DebugLog.write("BluetoothSystem", "Bluetooth adapter turn on...");
			adapter.enable();
		}
	}

}
