/*
 * Holds one saved connection entry: its transport type, the parameters that transport needs, and
 * how its tile looks on the device grid. Static factories build an entry for each transport.
 * Instance methods switch on `type` to pick the stream, permission check, association, identity
 * test and icon. `session` links the entry to a running `Device` and is passed into every stream
 * `createStream` builds, so a session attached beforehand is the one the stream gets. `handle`
 * stays -1 until the repository saves the entry.
 */
package com.synofen.remotexy2.device;

import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.os.Build;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.PermissionHelper;
import com.synofen.remotexy2.controls.GridCell;
import com.synofen.remotexy2.protocol.BoardProtocol;
import com.synofen.remotexy2.protocol.DefaultBoardProtocol;
import com.synofen.remotexy2.step.GuiConfigStep;
import com.synofen.remotexy2.step.Step;
import com.synofen.remotexy2.connection.BleConnection;
import com.synofen.remotexy2.connection.BluetoothConnection;
import com.synofen.remotexy2.connection.Connection;
import com.synofen.remotexy2.connection.PacketStream;
import com.synofen.remotexy2.connection.UsbConnection;
import com.synofen.remotexy2.connection.WifiConnection;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.bluetooth.BluetoothSystem;
import com.synofen.remotexy2.bluetooth.WifiSystem;

import java.util.Random;

public class ConnectionSettings {
	public static final int Disconnected = 0;
	public static final int Bluetooth = 1;
	public static final int Serial = 2;
	public static final int WiFi = 3;
	public static final int Ethernet = 4;
	public static final int BLE = 5;
	public static final int Cloud = 6;

	public Device session = null;
	
	/**
	 * -1 means the entry is not stored in the repository, and `isRegistered` and
	 * `ConnectionManager` rely on that marker.
	 */
	public long handle = -1;
	
	// Device params
	public String label = "";
	/**
	 * The factories leave this null. `ConnectionManager` assigns a free cell when it registers the
	 * entry.
	 */
	public GridCell location = null;
	/**
	 * Holds a packed 0xRRGGBB value taken from `buildPalette`, with no alpha byte.
	 */
	public int color = 0;
	public int iconType = 0;

	// Connection params
	public int type = Disconnected;
	public String password = "";
	public String controlsHash = "";
	public int historyDays = 3;
	public int closeAction = 0;
	public int timeout = 10;
	public boolean reconnect = true;

	// WiFi
	public String wifiName = "";
	public String bssid = "";
	public String wifiIp = "";
	public int wifiPort = 0;
	public String wifiPassword = ""; // "-no-" means enteredPassword (Android 10+) or nothing is passed instead
	/**
	 * Handed to the stream instead of `wifiPassword` only on Android 10+ and only when
	 * `wifiPassword` is "-no-".
	 */
	public String enteredPassword = "";

	// Ethernet and Cloud
	public String host = "";
	public int hostPort = 0;
	
	// Bluetooth and BLE
	public String bluetoothName = "";
	public String bluetoothAddress = "";
	
	// Cloud
	public String cloudToken = "";

	// Serial
	public int vendorId = 0;
	public int productId = 0;
	public int baudRate = 9600;
		
	/**
	 * `matches` tells serial entries apart only by vendor id, product id and baud rate. The name
	 * serves only as the label.
	 */
	public static ConnectionSettings createSerial(int vendorId, int productId, int baudRate, String name) {
		ConnectionSettings d = new ConnectionSettings();
		d.type = Serial;
		d.label = name;
		d.vendorId = vendorId;
		d.productId = productId;
		d.baudRate = baudRate;
		return d;
	}
    
	public static ConnectionSettings createEthernet(String host, int port) {
		ConnectionSettings d = new ConnectionSettings();
		d.type = Ethernet;
		d.host = (host == null) ? "" : host;
		d.hostPort = port;
		d.label = (host == null) ? "Ethernet" : host;
		return d;
	}
	
	public static ConnectionSettings createCloud(String host, int port, String token) {
		ConnectionSettings d = new ConnectionSettings();
		d.type = Cloud;
		d.host = (host == null) ? "" : host;
		d.hostPort = port;
		d.cloudToken = token != null ? token : "";
		// The label falls back to "Cloud" only when `token` is null; an empty token gives an empty
		// label.
		d.label = (token == null) ? "Cloud" : token;
		return d;
	}
	
	public static ConnectionSettings createBle(String name, String address) {
		ConnectionSettings d = new ConnectionSettings();
		d.type = BLE;
		d.bluetoothName = (name == null) ? "" : name;
		// Unlike the name, the address is stored as given, and `matches` and `connect` read it
		// directly.
		d.bluetoothAddress = address;
		d.label = (name == null) ? "BLE" : name;
		return d;
	}
	
	public static ConnectionSettings createWifi(String ssid, String bssid, int port, String password) {
		ConnectionSettings d = new ConnectionSettings();
		d.type = WiFi;
		d.wifiName = (ssid == null) ? "" : ssid;
		d.bssid = (bssid == null) ? "" : bssid;
		d.wifiPort = port;
		// The password is kept in `wifiPassword`, not in `enteredPassword`; `createStream` and
		// `matches` read `wifiPassword`.
		d.wifiPassword = password;
		d.label = (ssid == null) ? "WiFi" : ssid;
		return d;
	}
	
	public static ConnectionSettings createBluetooth(String name, String address) {
		ConnectionSettings d = new ConnectionSettings();
		d.type = Bluetooth;
		d.bluetoothName = (name == null) ? "" : name;
		d.bluetoothAddress = address;
		d.label = (name == null) ? "Bluetooth" : name;
		return d;
	}
	
	// creates 30 colors: three primaries followed by a 3x3x3 RGB cube
	public static int[] buildPalette() {
		int a[] = new int[30];
		a[0] = 0xCF0000;
		a[1] = 0x00CF00;
		a[2] = 0x0000CF;	
		int c = 3;
		int i, j, k;
		for (i = 0; i < 3; i++) {
			// Each channel takes 96, 144 or 192 (0x60, 0x90, 0xC0). For example, i=1, j=0, k=2
			// fills index 3+9+0+2=14 with 0x9060C0.
			int r = (i * 48) + 96;
			for (j = 0; j < 3; j++) {
				int g = (j * 48) + 96;
	    		for (k = 0; k < 3; k++) {
	    			int b = (k * 48) + 96;
	    			a[c++] = (r << 16) | (g << 8) | b;
	    		}
	    	}
		}
		return a;
	}
	
	/**
	 * Returns a new stream bound to the current `session`. It returns null for `Disconnected`, for
	 * any unknown type, and for Serial below Android 3.1, so callers must handle null.
	 */
	public PacketStream createStream(AppManager app) {
		switch (type) {
		case ConnectionSettings.Bluetooth:
			return new BluetoothConnection(session, app, bluetoothAddress);
		case ConnectionSettings.WiFi:
			
			// With "-no-", Android 10+ passes the `enteredPassword` field and older versions pass an
			// empty string. Any other value of `wifiPassword` is passed as is.
			if (wifiPassword.equals("-no-")) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					return new WifiConnection(session, app, wifiName, bssid, enteredPassword, wifiIp, wifiPort);
				} else {
					return new WifiConnection(session, app, wifiName, bssid, "", wifiIp, wifiPort);
				}
			} else {
				return new WifiConnection(session, app, wifiName, bssid, wifiPassword, wifiIp, wifiPort);
			}
			
		case ConnectionSettings.Ethernet:
			// Ethernet and Cloud both open a plain `Connection` to `host:hostPort`. `cloudToken` is
			// not handed to the stream.
			return new Connection(session, app, host, hostPort);
		case ConnectionSettings.BLE:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				return new BleConnection(session, app, bluetoothAddress);
			}
		case ConnectionSettings.Cloud:
			return new Connection(session, app, host, hostPort);
		case ConnectionSettings.Serial:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				return new UsbConnection(session, app, vendorId, productId, baudRate);
			}
		}
		return null;
	}

	public void detachSession() {
		session = null;
	}
    
	public void attachSession(Device session) {
		this.session = session;
	}

	/**
	 * Only Bluetooth, BLE and WiFi go through a runtime permission check. Every other type reports
	 * true without asking.
	 */
	public boolean checkPermissions(BaseActivity a) {
		switch (type) {
		case Bluetooth:
		case BLE:
			return PermissionHelper.checkBluetoothPermission(a, PermissionHelper.ScanType.Connect);
		case WiFi:
			return PermissionHelper.checkLocationPermission(a);
		}
		return true;
	}
	
	/**
	 * Starts system association for Bluetooth, BLE and WiFi and returns the helper's result.
	 * Serial, Ethernet, Cloud and Disconnected return false, and neither callback is run from
	 * here.
	 */
	public boolean connect(BaseActivity a, int tries, Runnable success, Runnable failure) {
		if (type == Bluetooth) {
			return BluetoothSystem.getInstance()
					.associateDevice(a, bluetoothAddress, tries, success, failure, 0);
		} else if (type == BLE) {
			return BluetoothSystem.getInstance()
					.associateDevice(a, bluetoothAddress, tries, success, failure, 1);
		} else if (type == WiFi) {
			return WifiSystem.getInstance().associateNamedDevice(a, wifiName, bssid, tries,
					success, failure);
		}
		return false;
	}
	
	/**
	 * Decides whether two entries point at the same device, and entries of different types never
	 * match. Label, color, location and handle are ignored, so a freshly built entry can match a
	 * stored one. For WiFi the password is part of the key: the same network and port with another
	 * password is a different entry.
	 */
	public boolean matches(ConnectionSettings d) {
		if (type != d.type) return false;

		switch (type) {
		case Bluetooth:
			if (bluetoothName.equals(d.bluetoothName) && bluetoothAddress.equals(d.bluetoothAddress)) {
				return true;
			}
			break;
		case WiFi:
			if (wifiName.equals(d.wifiName) && bssid.equals(d.bssid)
				&& wifiPort == d.wifiPort && wifiPassword.equals(d.wifiPassword)) {
				return true;
			} 
			break;
		case Ethernet:
			if (host.equals(d.host) && hostPort == d.hostPort) {
				return true;
			}
			break;
		case BLE:
			if (bluetoothName.equals(d.bluetoothName) && bluetoothAddress.equals(d.bluetoothAddress)) {
				return true;
			}
			break;
		case Cloud:
			if (host.equals(d.host) && hostPort == d.hostPort
					&& cloudToken.equals(d.cloudToken)) {
				return true;
			}
			break;
		case Serial:
			if (vendorId == d.vendorId && productId == d.productId
				&& baudRate == d.baudRate) {
				return true;
			}
		}
		
		return false;
	}
	
	public Step createLoginStep(Device device) {
		return new GuiConfigStep(device);
	}

	public BoardProtocol createProtocol(Device device) {
		return new DefaultBoardProtocol(device);
	}

	public boolean isRegistered() {
		return (handle != -1);
	}
	
	public void assignRandomColor() {
		int[] colors = buildPalette();
		Random r = new Random();
		// `nextInt(29)` picks entries 0..28. The RGB value itself, not its position, is stored in
		// `color`.
		color = colors[r.nextInt(colors.length - 1)];
	}

	/**
	 * Bluetooth and BLE share icon 0. Disconnected or any unknown type keeps the default 5.
	 */
	public void assignIconType() {
		int icon = 5;
		switch (type) {
		case WiFi:
			icon = 1;
			break;
		case Ethernet:
			icon = 2;
			break;
		case Serial:
			icon = 3;
			break;
		case Cloud:
			icon = 4;
			break;
		case Bluetooth:
		case BLE:
			icon = 0;
			break;
		}
		iconType = icon;
	}
	
	/**
	 * Removes the system companion association, which this code touches only on Android 10+.
	 * Bluetooth and BLE use the device address as the key and WiFi uses the BSSID. Other types
	 * return before any call.
	 */
	public void disassociateDevice() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			CompanionDeviceManager cdm = (CompanionDeviceManager) BaseApplication.getInstance().getSystemService(Context.COMPANION_DEVICE_SERVICE);
			if (cdm != null) {
				String assoc = null;
				try {
					// The `try` wraps the key choice as well, but only `disassociate` is passed a
					// value here.
					if (type == Bluetooth || type == BLE) {
						assoc = bluetoothAddress;
					} else if (type == WiFi) {
						assoc = bssid;
					} else {
						return;
					}
					// An `IllegalArgumentException` thrown here is swallowed, so that case returns
					// normally.
					cdm.disassociate(assoc);
				} catch (IllegalArgumentException ex) {
					// ignored
				}
			}
		}
	}

	
	/**
	 * Asks the system helper to switch on WiFi or Bluetooth. Serial, Ethernet, Cloud and
	 * Disconnected need no radio and return true.
	 */
	public boolean enableTransport(BaseActivity a) {
		switch (type) {
		case WiFi:
			// The cast selects the `enableWifi` overload that takes a `PacketStream`, with no
			// stream passed.
			return WifiSystem.getInstance().enableWifi(a, (PacketStream) null);
		case Bluetooth:
		case BLE:
			return BluetoothSystem.getInstance().enableBluetooth(a, null);
		}
		return true;
	}
}
