/*
 * Manages the phone's Wi-Fi adapter for the app: it tracks adapter state, keeps a list of visible
 * networks, turns the adapter on and off, and opens connections to Wi-Fi devices. The constructor
 * gets the WifiManager and registers WifiStateReceiver for scan-result and state-change
 * broadcasts. The receiver either rebuilds the list through refreshDevices or clears it, and every
 * change is reported to activities through host.notifyActivities. The devices list is shared by
 * startSearch, refreshDevices, the receiver and getDevices, which all lock on the list itself.
 * From API 29 (Q), requestNetwork records the granted Network and a volatile NetworkState for
 * polling, and companion-device association and the settings panel take the place of direct
 * adapter control.
 */
package com.synofen.remotexy2.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.companion.AssociationInfo;
import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;
import android.companion.WifiDeviceFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.DebugLog;
import com.synofen.remotexy2.PermissionHelper;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.connection.PacketStream;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class WifiSystem {

    /**
     * Returned by handleSystemEvent when it has handled the Wi-Fi-enabled event, so callers can
     * tell that case apart from the 0 returned for other events.
     */
    public static int resultCode = 643;
    /**
     * Passed to startActivityForResult for the settings panel, so that finishSettingsActivity
     * closes that same activity.
     */
    private static int requestCode = 424;
    private WifiManager wifiManager = null;
    ConnectivityManager connectivityManager = null;
    private ArrayList<WifiDevice> devices = new ArrayList<>();
    WifiStateReceiver stateReceiver = null;
    /**
     * Set only when enableWifi itself turned the adapter on, so restoreWifiState turns off only an
     * adapter this class enabled.
     */
    private boolean enabledByApp = false;
    /**
     * Order matters because findSecurityIndex returns the first match and "WPA2" contains "WPA".
     * "[WPA2-PSK-CCMP]" gives 0, while listing "WPA" first would map every WPA2 network to it.
     */
    public static final String[] SECURITY_TYPES = new String[] {"WPA2", "WPA", "WEP"};

    private ConnectivityManager.NetworkCallback networkCallback = null;
    private Network network = null;
    /**
     * Written by the network callback and read through getNetworkState, which may run on another
     * thread, so it is volatile.
     */
    private volatile NetworkState networkState;
    AppManager host;

    /**
     * Closes the settings panel opened by startSettingsActivity once the adapter reports enabled.
     */
    public static int handleSystemEvent(BaseActivity activity, AppEvent event) {
        if (event.type == AppEvent.EventType.WIFI_SYSTEM_ENABLED) {
            WifiSystem.getInstance();
            finishSettingsActivity(activity);
            return resultCode;
        }

        return 0;
    }

    // Returns 9 for an open network
    public static int findSecurityIndex(String capabilities) {
        // Both sides are lowercased, so "[wpa-psk-tkip]" matches "WPA" and gives 1, and "[ESS]"
        // matches nothing and falls through to 9.
        for (int i = 0; i < SECURITY_TYPES.length; i++) {
            if (capabilities.toLowerCase().indexOf(SECURITY_TYPES[i].toLowerCase()) >= 0)
                return i;
        }
        return 9;
    }

    /**
     * Only 0 to 2 or 9 are valid here: 9 maps to "Open", and any other index reads SECURITY_TYPES
     * directly.
     */
    public static String getSecurityName(int index) {
        if (index == 9)
            return "Open";
        return "Secured with " + SECURITY_TYPES[index];
    }

    public static void finishSettingsActivity(Activity activity) {
        activity.finishActivity(requestCode);
    }

    public static void startSettingsActivity(Activity activity) {
        Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
        activity.startActivityForResult(panelIntent, requestCode);
    }

    public static WifiSystem getInstance() {
        return BaseApplication.helper.getWifiSystem();
    }

    /**
     * Rebuilds the list with the connected network first, followed by every scan result whose SSID
     * differs from it, which drops the duplicate entry for the connected network. Without location
     * permission only the connected network is listed. An exception while reading results is
     * swallowed, and the update event is still sent. From API 29 it returns without touching the
     * list.
     */
    private void refreshDevices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        String connectedSsid = getConnectedSsid();

        if (PermissionHelper.isLocationGranted()) {
            try {
                List<ScanResult> results =  wifiManager.getScanResults();
                WifiDevice connected = getCurrentDevice();
                synchronized (devices) {
                    devices.clear();
                    if (connected != null)
                        devices.add(connected);
                    for (int i = 0; i < results.size(); i++) {
                        ScanResult result = results.get(i);
                        if (!result.SSID.equals(connectedSsid))
                            devices.add(new WifiDevice(result));
                    }
                }
            }
            catch (Exception e) {

            }
        }
        else {
            WifiDevice connected = getCurrentDevice();
            synchronized (devices) {
                devices.clear();
                if (connected != null)
                    devices.add(connected);
            }
        }
        host.notifyActivities(new AppEvent(AppEvent.EventType.WIFI_SYSTEM_DEVICES_UPDATE));
    }

    /**
     * Shows the connected network at once, then asks for a scan. The results arrive later as
     * SCAN_RESULTS_AVAILABLE_ACTION in WifiStateReceiver, which calls refreshDevices. When
     * startScan returns false, refreshDevices runs immediately on the results already cached.
     * Without location permission no scan is made.
     */
    synchronized public void startSearch() {
        if (wifiManager != null) {
            WifiDevice connected = getCurrentDevice();
            synchronized (devices) {
                devices.clear();
                if (connected != null)
                    devices.add(connected);
            }
            host.notifyActivities(new AppEvent(AppEvent.EventType.WIFI_SYSTEM_DEVICES_UPDATE));
            DebugLog.write("WiFiSystem", "Start search device");
            if (PermissionHelper.isLocationGranted()) {
                try {
                    if (!wifiManager.startScan())
                        refreshDevices();
                } catch (SecurityException e) {

                }
            }
        }
    }

    /**
     * Keeps only one callback registered by dropping the previous one. The state is reset to
     * UNKNOWN and network to null so pollers don't see the last request's outcome. onLost leaves
     * network set, so callers should check getNetworkState before using getNetwork.
     */
    public void requestNetwork(NetworkRequest request) {
        unregisterNetworkCallback();
        networkState = NetworkState.UNKNOWN;
        network = null;
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                WifiSystem.this.network = network;
                networkState = NetworkState.AVAILABLE;
            }

            @Override
            public void onLost(Network network) {
                networkState = NetworkState.LOST;
            }

            @Override
            public void onUnavailable() {
                networkState = NetworkState.UNAVAILABLE;
            }
        };

        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * Below API 26, or with the adapter off, it only posts onFailure. The empty filter with
     * setSingleDevice(false) lets the system chooser list any Wi-Fi device. The chooser is
     * launched with this requestCode, so the choice comes back to the activity's result handler
     * under that code.
     */
    public void associateCompanionDevice(BaseActivity activity, int requestCode, Runnable onFailure) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            activity.postToUi(onFailure);
            return;
        }

        if (getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            activity.showMessage("WiFi turn off");
            activity.postToUi(onFailure);
            return;
        }

        CompanionDeviceManager cdm = (CompanionDeviceManager)activity.getSystemService(Context.COMPANION_DEVICE_SERVICE);
        WifiDeviceFilter deviceFilter = new WifiDeviceFilter.Builder().build();

        AssociationRequest pairingRequest = new AssociationRequest.Builder()
                .addDeviceFilter(deviceFilter)
                .setSingleDevice(false)
                .build();

        cdm.associate(pairingRequest, new CompanionDeviceManager.Callback() {
            @Override
            public void onDeviceFound(IntentSender chooserLauncher) {
                try {
                    activity.startIntentSenderForResult(chooserLauncher, requestCode, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    activity.postToUi(onFailure);
                }
            }

            @Override
            public void onFailure(CharSequence error) {
                activity.postToUi(onFailure);
            }
        }, null);
    }

    public void connectToDevice(BaseActivity activity, final WifiDevice device, final int port) {
        // Open networks connect straight away with an empty password.
        if (findSecurityIndex(device.capabilities) == 9) {
            ConnectionSettings settings = ConnectionSettings.createWifi(device.ssid, device.bssid, port, "");
            host.openDevice(activity, settings);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && device.ssid.equals(getConnectedSsid())) {
            ConnectionSettings settings = ConnectionSettings.createWifi(device.ssid, device.bssid, port, "");
            host.openDevice(activity, settings);
        } else {
            AlertDialog.Builder builder = activity.createDialogBuilder();
            // With no builder nothing is shown and no connection is attempted.
            if (builder == null)
                return;
            builder.setTitle(BaseApplication.getLocalizedString(ResourceIds.accessPassword));
            builder.setMessage(BaseApplication.getLocalizedString(ResourceIds.activity_wifi_enter_password_for) + " " + device.ssid);

            final EditText passwordInput;
            // AlertDialog.Builder.getContext exists only from API 11, so older versions build the
            // field on the activity context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                passwordInput = new EditText(builder.getContext());
            else
                passwordInput = new EditText(activity);

            builder.setView(passwordInput);

            builder.setPositiveButton(BaseApplication.getLocalizedString(ResourceIds.connect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The password is read when the button is pressed, not when the dialog is
                    // built.
                    ConnectionSettings settings = ConnectionSettings.createWifi(device.ssid, device.bssid, port, passwordInput.getText().toString());
                    host.openDevice(activity, settings);
                }
            });

            builder.setNegativeButton(BaseApplication.getLocalizedString(ResourceIds.cancel), null);

            builder.create();
            builder.show();
        }
    }

    /**
     * Undoes enableWifi. The adapter is switched off only below API 29 and only if this class
     * switched it on. The flag is always cleared, so a second call does nothing.
     */
    public void restoreWifiState(PacketStream stream) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (enabledByApp) {
                stream.log("Turning off WiFi");
                turnOffWifi();
            }
        }
        enabledByApp = false;
    }

    /**
     * Returns true only if the adapter is enabled when it returns. From API 29 it cannot switch
     * the adapter, so it opens the settings panel and returns false, and the caller must wait for
     * the enabled event. Below that it needs the autoConnectWifi preference. It then blocks the
     * calling thread while polling.
     */
    public boolean enableWifi(BaseActivity activity, PacketStream stream) {
        if (getWifiState() == WifiManager.WIFI_STATE_ENABLED)
            return true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (activity != null) {
                startSettingsActivity(activity);
                return false;
            }
            if (stream != null)
                stream.setError("WiFi is off, turn it on");
            return false;
        }

        if (!host.getPrefs().isEnabled(RemoteXyDatabase.autoConnectWifi)) {
            if (activity != null)
                activity.showMessage("WiFi is off, go to android settings and turn it on");
            if (stream != null)
                stream.setError("WiFi is off, turn it on");
            return false;
        }

        if (activity != null)
            activity.showToast("Turning on WiFi");
        if (stream != null)
            stream.log("Turning on WiFi ...");

        turnOnWifi();

        // Wait up to about 10 seconds for the adapter to turn on
        for (float i = 10; i >= 0; i -= 0.1f) {
            if (getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                break;
            if (stream != null) {
                // A true result from waitOrCancel ends the attempt with false, and enabledByApp stays
                // unset.
                if (stream.waitOrCancel(0.1f))
                    return false;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {

                }
            }
        }

        // Checked again here because the loop can also end by running out of time.
        if (getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            if (activity != null)
                activity.showMessage("WiFi did not turn on");
            if (stream != null)
                stream.setError("WiFi did not turn on");
            return false;
        }

        if (stream != null)
            stream.log("WiFi turned on");

        // Marked only after success, so a failed or cancelled attempt leaves the adapter for
        // restoreWifiState to ignore.
        enabledByApp = true;
        return true;
    }

    /**
     * Returns true only when an association request was started. It returns false below API 26,
     * when an association for macAddr already exists, or when Wi-Fi is off. From API 33 the
     * existing associations are matched by their MAC address text appearing in macAddr. Before
     * that, the association strings are compared with macAddr exactly.
     */
    public boolean associateNamedDevice(final BaseActivity activity, String deviceName, String macAddr, final int requestCode, final Runnable onSendFailure, final Runnable onNotFound) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return false;

        CompanionDeviceManager cdm = (CompanionDeviceManager)activity.getSystemService(Context.COMPANION_DEVICE_SERVICE);

        boolean req;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            req = true;
            List<AssociationInfo> infos = cdm.getMyAssociations();
            for (AssociationInfo info : infos) {
                if (macAddr.contains(info.getDeviceMacAddress().toString()))
                    req = false;
            }
        } else {
            req = !cdm.getAssociations().contains(macAddr);
        }

        if (req) {
            if (getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                activity.showMessage("WiFi turn off");
                return false;
            }

            WifiDeviceFilter deviceFilter;
            // From SDK 30 the filter uses the exact BSSID when one is known (MacAddress.fromString
            // throws IllegalArgumentException for an empty or malformed macAddr).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !macAddr.equals("")) {
                deviceFilter = new WifiDeviceFilter.Builder().setBssid(MacAddress.fromString(macAddr)).build();
            } else {
                // deviceName is quoted, so regex characters in it match literally. With
                // word boundaries "ESP" matches "ESP-01" but not "ESP32".
                String p = "(?<!\\w)" + Pattern.quote(deviceName) + "(?!\\w)";
                Pattern pattern = Pattern.compile(p, 0);
                deviceFilter = new WifiDeviceFilter.Builder().setNamePattern(pattern).build();
            }

            // setSingleDevice(true) asks the system to confirm one matching device instead of
            // listing them all.
            AssociationRequest pairingRequest = new AssociationRequest.Builder()
                    .addDeviceFilter(deviceFilter)
                    .setSingleDevice(true)
                    .build();

            cdm.associate(pairingRequest, new CompanionDeviceManager.Callback() {
                @Override
                public void onDeviceFound(IntentSender chooserLauncher) {
                    try {
                        activity.startIntentSenderForResult(chooserLauncher, requestCode, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        activity.postToUi(onSendFailure);
                    }
                }

                @Override
                public void onFailure(CharSequence error) {
                    activity.showMessage(activity.getString(ResourceIds.activity_wifi_not_access));
                    activity.postToUi(onNotFound);
                }
            }, null);

            return true;
        }

        return false;
    }

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    /**
     * Returns "" when the adapter is off, when no network is joined (network id -1), or when the
     * SSID is null. An SSID reported in double quotes has its first and last characters cut, so
     * "\"Home\"" becomes "Home".
     */
    public String getConnectedSsid() {
        if (getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info.getNetworkId() != -1) {
                String ssid = info.getSSID();
                if (ssid != null) {
                    if (ssid.indexOf("\"") == 0)
                        ssid = ssid.substring(1, ssid.length() - 1);
                    ssid = ssid.trim();
                    return ssid;
                }
            }
        }

        return "";
    }

    /**
     * Returns the first connected network with Wi-Fi transport that is not Wi-Fi P2P, or null. It
     * fetches its own ConnectivityManager, so it also works below API 29, where the field stays
     * null.
     */
    public Network findWifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) host.getContext().getSystemService(host.getContext().CONNECTIVITY_SERVICE);
        if (cm == null)
            return null;
        Network[] networks = cm.getAllNetworks();
        for (int i = 0; i < networks.length; i++) {
            Network net = networks[i];
            NetworkInfo info = cm.getNetworkInfo(net);
            NetworkCapabilities caps = cm.getNetworkCapabilities(net);
            if (info == null || caps == null)
                continue;
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && info.isConnected() && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P))
                return net;
        }

        return null;
    }

    /**
     * The result carries only the SSID. Its empty capabilities make findSecurityIndex return 9, so
     * connectToDevice treats the connected entry as open.
     */
    public WifiDevice getCurrentDevice() {
        String ssid = getConnectedSsid();
        if (!ssid.equals("")) {
            WifiDevice device = new WifiDevice(ssid);
            device.connected = true;
            return device;
        } else
            return null;
    }

    public ArrayList<WifiDevice> getDevices() {
        synchronized (devices) {
            // Returns a shallow copy taken under the lock, so callers can iterate while the
            // receiver rebuilds the list, although the WifiDevice objects themselves are shared.
            return (ArrayList<WifiDevice>)devices.clone();
        }
    }

    public synchronized WifiManager getWifiManager() {
        return wifiManager;
    }

    public Network getNetwork() {
        return network;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    /**
     * A missing WifiManager is reported as disabled, so callers treat no Wi-Fi the same as Wi-Fi
     * off.
     */
    synchronized public int getWifiState() {
        if (wifiManager != null)
            return wifiManager.getWifiState();
        else
            return WifiManager.WIFI_STATE_DISABLED;
    }

    public boolean isWifiSupported() {
        if (wifiManager == null)
            return false;
        return host.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /**
     * Acts only when the adapter is on, so repeated calls log and switch once.
     */
    synchronized public void turnOffWifi() {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            DebugLog.write("WiFiSystem", "Adapter turn off...");
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Acts only when the adapter is off. From API 29 setWifiEnabled has no effect for ordinary
     * apps, so callers guard that case themselves.
     */
    synchronized public void turnOnWifi() {
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            DebugLog.write("WiFiSystem", "Adapter turn on...");
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * The reference is cleared so a second call does not unregister again, which
     * ConnectivityManager rejects with IllegalArgumentException.
     */
    public void unregisterNetworkCallback() {
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    public WifiSystem(AppManager appManager) {
        host = appManager;
        // The application context is used so the manager is not tied to any one activity.
        wifiManager = (WifiManager)appManager.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            stateReceiver = new WifiStateReceiver();
            BaseApplication.getInstance().registerReceiver(stateReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            BaseApplication.getInstance().registerReceiver(stateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }

        // connectivityManager stays null below API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Every state change first sends WIFI_SYSTEM_CHANGE_STATE and then DISABLED or ENABLED. An
     * intent without the state extra reads as DISABLING, so it clears the list but sends neither
     * DISABLED nor ENABLED.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {

            String action = intent.getAction();

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                host.notifyActivities(new AppEvent(AppEvent.EventType.WIFI_SYSTEM_CHANGE_STATE));
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    DebugLog.write("WiFiSystem", "WiFi turn OFF");
                    host.notifyActivities(new AppEvent(AppEvent.EventType.WIFI_SYSTEM_DISABLED));
                }
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    DebugLog.write("WiFiSystem", "WiFi turn ON");
                    host.notifyActivities(new AppEvent(AppEvent.EventType.WIFI_SYSTEM_ENABLED));
                }
                // Any non-enabled state, including enabling and disabling, empties the list.
                if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
                    // The size is checked first so an already empty list sends no update event.
                    if (devices.size() > 0) {
                        synchronized (devices) {
                            devices.clear();
                        }
                        host.notifyActivities(new AppEvent(AppEvent.EventType.WIFI_SYSTEM_DEVICES_UPDATE));
                    }
                }
            } else {
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    refreshDevices();
                }
            }
        }
    }

    /**
     * Built either from a scan result, or from an SSID alone with empty bssid and capabilities for
     * the connected network.
     */
    public static class WifiDevice {
        public String ssid;
        public String bssid;
        public String capabilities;
        public boolean connected = false;

        public WifiDevice(String ssid) {
            this.ssid = ssid;
            this.bssid = "";
            this.capabilities = "";
        }

        public WifiDevice(ScanResult result) {
            ssid = result.SSID;
            bssid = result.BSSID;
            capabilities = result.capabilities;
        }
    }

    /**
     * Stays UNKNOWN from requestNetwork until the callback reports AVAILABLE, UNAVAILABLE or LOST.
     */
    public enum NetworkState {
        UNKNOWN,
        AVAILABLE,
        UNAVAILABLE,
        LOST
    }
}
