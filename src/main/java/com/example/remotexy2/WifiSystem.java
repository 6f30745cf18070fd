/*
 * Wraps the platform WifiManager for the service: it reads and sets adapter power, starts scans
 * and keeps scan results in one list. That list is only cleared and refilled, never replaced, so
 * references from getDevicesArrayList stay current. A receiver registered in the constructor
 * updates the list and reports changes through service.sendMessage. Without a WifiManager no
 * receiver is registered, getState reports DISABLED and the power and scan methods do nothing.
 * Destroy unregisters the receiver.
 */
package com.example.remotexy2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiSystem {
    MainService service;
    private WifiManager wifiManager = null;
    private ArrayList<ScanResult> devices = new ArrayList<ScanResult>();

    WiFiSystemReceiver receiver = null;

    /**
     * The first three values index secureTypes. SECURE_TYPES_OPEN lies outside the array and means
     * that no name matched.
     */
    static final int SECURE_TYPES_WPA2 = 0;
    static final int SECURE_TYPES_WPA = 1;
    static final int SECURE_TYPES_WEP = 2;

    static final int SECURE_TYPES_OPEN = 9;

    static final String[] secureTypes = {
            "WPA2",
            "WPA",
            "WEP"
    };

    WifiSystem(MainService service) {
        this.service = service;
        this.wifiManager = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
        if(this.wifiManager != null) {
            this.receiver = new WiFiSystemReceiver();
            // One receiver is registered once per filter; the single unregisterReceiver in Destroy
            // removes both registrations.
            service.registerReceiver(this.receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            service.registerReceiver(this.receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
    }

    public void Destroy() {
        if(this.receiver != null) {
            service.unregisterReceiver(this.receiver);
        }
    }

    public boolean getSupported() {
        return (this.wifiManager!=null);
    }

    public synchronized int getState() {
        return ((wifiManager!=null) ? this.wifiManager.getWifiState() : WifiManager.WIFI_STATE_DISABLED);
    }

    public synchronized WifiManager getManager() {
        return this.wifiManager;
    }

    public synchronized void setPowerOn() {
        if(wifiManager!=null) {
            if(!this.wifiManager.isWifiEnabled()) {
                MyLog.d("WiFiSystem", "Adapter turn on...");
                this.wifiManager.setWifiEnabled(true);
            }
        }
    }

    public synchronized void setPowerOff() {
        if(wifiManager!=null) {
            if(this.wifiManager.isWifiEnabled()) {
                MyLog.d("WiFiSystem", "Adapter turn off...");
                this.wifiManager.setWifiEnabled(false);
            }
        }
    }

    public ArrayList<ScanResult> getDevicesArrayList() {
        return this.devices;
    }

    /**
     * The list is emptied and message 4 is sent before the scan, so the screen clears at once.
     * Results arrive later through SCAN_RESULTS_AVAILABLE_ACTION.
     */
    public synchronized void SearchDevice() {
        if(this.wifiManager!=null) {
            this.devices.clear();
            service.sendMessage(4);
            MyLog.d("WiFiSystem", "Start search device");
            wifiManager.startScan();
        }
    }

    public synchronized void ResetSearchDevice() {
        if(wifiManager!=null) {
            devices.clear();
            service.sendMessage(4);
        }
    }

    public ScanResult getDeviceFromScanResult(int position) {
        return ((position < this.devices.size()) ? this.devices.get(position) : null);
    }

    /**
     * Runs a case-insensitive substring search in array order, and the first match wins. WPA2 is
     * tried before WPA because "wpa" also occurs in "wpa2". Example: "[WPA2-PSK-CCMP][ESS]" gives
     * 0, "[WPA-PSK-TKIP]" gives 1, and a string with none of the names gives SECURE_TYPES_OPEN.
     */
    public static int getSecureType(String capabilities) {
        int p, sec = WifiSystem.SECURE_TYPES_OPEN;
        for (int i = 0; i < WifiSystem.secureTypes.length; i++) {
            p = capabilities.toLowerCase().indexOf(WifiSystem.secureTypes[i].toLowerCase());
            if (p >= 0) {
                sec = i;
                break;
            }
        }
        return sec;
    }

    public static String getSecureName(int secureType) {
        // OPEN is tested first because 9 is not a valid index into secureTypes.
        return (secureType==WifiSystem.SECURE_TYPES_OPEN) ? "Open" : "Secured with " + WifiSystem.secureTypes[secureType];
    }

    public class WiFiSystemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {

            String action = intent.getAction();

            // Message 3 goes out for every state change, intermediate ones included. Any state
            // other than ENABLED empties the list, and message 4 is sent only if the list had
            // entries.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // 3 - изменилось состояние Wi-Fi адаптера
                service.sendMessage(3);

                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                if(state == WifiManager.WIFI_STATE_ENABLED) {
                    MyLog.d("WiFiSystem", "Adapter turn ON");
                }
                if(state == WifiManager.WIFI_STATE_DISABLED) {
                    MyLog.d("WiFiSystem", "Adapter turn OFF");
                }
                if(state != WifiManager.WIFI_STATE_ENABLED) {
                    // очищаем массив устройств
                    if ((devices.size() > 0)) {
                        devices.clear();
                        service.sendMessage(4);
                    }
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Each scan result broadcast replaces the whole list before message 4 is sent.
                List<ScanResult> wifiScanList = wifiManager.getScanResults();
                devices.clear();
                for (int i = 0; i < wifiScanList.size(); i++) {
                    devices.add(wifiScanList.get(i));
                }
                // 4 - изменился список найденных устройств
                service.sendMessage(4);
            }
        }
    }

}
