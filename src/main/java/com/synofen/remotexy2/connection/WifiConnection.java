/*
 * Connects the phone to a Wi-Fi access point and then opens the inherited socket to an IP address
 * taken from the DHCP server address. connect() drives the flow: it turns Wi-Fi on if the
 * preferences allow, then either reuses an already connected SSID, asks the system for the network
 * through a network specifier on API 29 and up, or configures and enables it through WifiManager
 * on older versions. Both paths then wait in waitForDhcp. getGatewayAddress fills ipAddress,
 * checkConnection confirms the link, and the socket is opened. Each step reports failure through
 * setError, and later steps check getResult().isSuccess() before running. disconnect() unbinds the
 * process or reconnects to the SSID held in previousSsid.
 */
package com.synofen.remotexy2.connection;

import android.annotation.SuppressLint;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.PermissionHelper;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.bluetooth.WifiSystem;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.r.Result;

import java.io.IOException;
import java.util.List;

public class WifiConnection extends Connection {
    String ssid;
    String bssid;
    String passphrase;
    String ipAddress;
    int port;
    /**
     * Taken once from the app manager; it holds the Wi-Fi state, the network callback and the
     * requested network that several methods here read.
     */
    WifiSystem wifiController;

    /**
     * Set only when the target SSID was already connected at the start of connect(); while true,
     * checkConnection skips all its checks and always passes.
     */
    private boolean connectionVerified = false;
    /**
     * The SSID that was connected before connectWifi switched networks; set only when that switch
     * succeeds, and used and cleared by disconnect() on versions before Q.
     */
    String previousSsid = null;
    /**
     * Chooses which error text connectWifi reports when the connection fails: the saved-network
     * message or the password message.
     */
    boolean usingSavedNetwork = false;

    public WifiConnection(Device device, AppManager appManager, String ssid, String bssid, String passphrase, String ipAddress, int port) {
        super(device, appManager);
        this.ssid = ssid;
        this.bssid = bssid;
        this.passphrase = passphrase;
        this.ipAddress = ipAddress;
        this.port = port;
        wifiController = appManager.getWifiSystem();
    }

    private String intToIpString(int ipAddress){
        String ipStr = "";
        for (int i=0; i<4; i++){
            ipStr += Integer.valueOf(ipAddress & 255).toString();
            ipAddress = ipAddress >> 8;
            if (i < 3) ipStr += ".";
        }
        return ipStr;
    }

    @SuppressLint("MissingPermission")
    private void connectWifi(String targetSsid, String password){
        // Clears any network left from an earlier request, because this legacy path does not bind
        // to a specific Network.
        setNetwork(null);
        log("Connecting to WiFi point " + targetSsid + " ...");
        WifiManager wifiManager = wifiController.getWifiManager();

        String currentSsid = wifiController.getConnectedSsid();
        // Returns before previousSsid is set, so disconnect() will not try to reconnect anything
        // in this case.
        if (currentSsid.equals(targetSsid)){
            log("WiFi point " + this.ssid + " is already connected");
            return;
        }

        WifiConfiguration conf;
        boolean connectionRequested = false;

        // WifiConfiguration.SSID stores the name wrapped in double quotes, so saved entries are
        // compared against this quoted form.
        String quotedSsid = "\"" + targetSsid + "\"";

        // ---- Wi-Fi network searching ---->>>>
        boolean foundWifi = false;
        boolean searching = false;
        // About 100 polls of 0.1 s. The system scan is started only once, and a cancel during a
        // wait returns without setting an error.
        float timeout = 10.0f;
        ScanResult scanResult = null;
        while (!foundWifi){
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (int i = 0; i < scanResults.size(); i++){
                scanResult = scanResults.get(i);
                if (scanResult.SSID.trim().equals(targetSsid.trim())){
                    foundWifi = true;
                    log("WiFi point available");
                    break;
                }
            }
            if (!foundWifi){
                if (!searching) {
                    wifiController.startSearch();
                    searching = true;
                }
                if (waitOrCancel(0.1f)) return;
                timeout -= 0.1f;
                if (timeout < 0) break;
            }
        }
        // ---- Wi-Fi network searching ----|||

        if (!foundWifi){
            // Without location permission the scan list can come back empty, so the missing
            // permission gets its own message instead of "not available".
            if (PermissionHelper.isLocationGranted()){
                setError("WiFi point not available");
            } else {
                log("No permission to search for WiFi point");
                setError(app.getContext().getString(ResourceIds.activity_location_permition_connection_error));
            }
            return;
        }

        // The branches below treat index 9 as needing no key (key management NONE), 2 as WEP, and
        // 1 and 0 as WPA and WPA2, matching their log lines; any other value ends in an error.
        int networkSecurity = WifiSystem.findSecurityIndex(scanResult.capabilities);

        // ---- Wi-Fi network connection ----
        // Without a password, use an already-configured network:
        if (password.equals("") && (networkSecurity != 9)){
            usingSavedNetwork = true;
            for (WifiConfiguration saved : wifiManager.getConfiguredNetworks()) {
                if ((saved.SSID != null) && (saved.SSID.equals(quotedSsid))){
                    boolean wifiEnabled = wifiManager.enableNetwork(saved.networkId, true);
                    if (wifiEnabled){
                        connectionRequested = true;
                        wifiManager.saveConfiguration();
                        break;
                    }
                }
            }
        } else {
            conf = new WifiConfiguration();
            conf.SSID = quotedSsid;
            conf.status = WifiConfiguration.Status.DISABLED;
            conf.priority = 40;

            if (networkSecurity == 9){
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.clear();
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); //CCMP
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); //TKIP
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40); //WEP40
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104); //WEP104
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); //CCMP
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP); //TKIP
            } else if (networkSecurity == 2) {
                log("Authenticating (WEP)...");
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); //CCMP
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); //TKIP
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40); //WEP40
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104); //WEP104

                // A quoted WEP key is taken as an ASCII string rather than hex digits.
                conf.wepKeys[0] = "\"" + password + "\"";
                conf.wepTxKeyIndex = 0;
            } else if ((networkSecurity == 1) || (networkSecurity == 0)) {
                if (networkSecurity == 1) log("Authenticating (WPA)...");
                if (networkSecurity == 0) log("Authenticating (WPA2)...");
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); //CCMP
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); //TKIP
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40); //WEP40
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104); //WEP104
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); //CCMP
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP); //TKIP
                // The quotes make the platform read the key as a passphrase rather than a raw hex
                // key.
                conf.preSharedKey = "\"" + password + "\"";
            } else {
                setError("WiFi point has unknown security type");
                return;
            }

            // Remove an existing network with the same SSID so it can be re-created;
            // if that is not allowed, fall back to the saved one:
            int netId = -1;
            // Only the first saved entry with this SSID is handled. If it is removed, netId stays
            // -1 and the new configuration is added; if removal is refused, that entry's id is
            // enabled and the new configuration is discarded.
            for (WifiConfiguration saved : wifiManager.getConfiguredNetworks()) {
                if ((saved.SSID != null) && (saved.SSID.equals(quotedSsid))){
                    boolean result = wifiManager.removeNetwork(saved.networkId);
                    if (!result) {
                        usingSavedNetwork = true;
                        netId = saved.networkId;
                        log("Unable to reconfigure Wi-Fi network");
                        log("Saved network data used ...");
                    }
                    break;
                }
            }

            if (netId == -1) {
                netId = wifiManager.addNetwork(conf);
            }
            // addNetwork returns -1 on failure, in which case nothing is enabled and the
            // authentication error follows.
            if (netId >= 0){
                boolean netEnabled = wifiManager.enableNetwork(netId, true);
                if (netEnabled){
                    connectionRequested = true;
                    wifiManager.saveConfiguration();
                }
            }
        }
        // Short-circuit order matters: waitForDhcp runs only after an enable request succeeded.
        if (!connectionRequested || !waitForDhcp()){
            setError(usingSavedNetwork ?
                    app.getContext().getString(ResourceIds.activity_wifi_error_network_saved) :
                    "WiFi point authentication error, check password");
        } else {
            this.log("WiFi point authenticated");
            // currentSsid may be empty when nothing was connected; reconnectWifi ignores an empty
            // SSID.
            previousSsid = currentSsid;
        }
    }

    @SuppressLint("MissingPermission")
    private void reconnectWifi(String ssid){
        // Works only while Wi-Fi is enabled. It just enables the saved entry for the SSID and does
        // not wait for or report the result.
        if (wifiController.getWifiState() != WifiManager.WIFI_STATE_ENABLED) return;
        if (ssid.equals("")) return;
        WifiManager wifiManager = wifiController.getWifiManager();
        log("Reconnecting to WiFi point " + ssid + " ...");
        String currentSsid = wifiController.getConnectedSsid();
        if (!ssid.equals(currentSsid)){
            String quotedSsid = "\"" + ssid + "\"";
            for (WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
                if ((conf.SSID != null) && (conf.SSID.equals(quotedSsid))){
                    wifiManager.enableNetwork(conf.networkId, true);
                    break;
                }
            }
        }
    }

    /**
     * On Q and later it fails only when a network has been set and the system no longer reports it
     * AVAILABLE. Before Q it compares the connected SSID, but only with location permission;
     * without it the check always passes.
     */
    private boolean checkConnection(){
        if (!connectionVerified){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                if ((getNetwork() != null) && (wifiController.getNetworkState() != WifiSystem.NetworkState.AVAILABLE)){
                    String str = app.getContext().getString(ResourceIds.activity_wifi_error_dropped_connection);
                    setError(str);
                    return false;
                }
            } else {
                if (PermissionHelper.isLocationGranted()){
                    String ss = wifiController.getConnectedSsid();
                    if (!ssid.equals(ss)){
                        setError("Device unexpectedly disconnected WiFi point");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean waitForDhcp(){
        log("Waiting DHCP configuration...");
        WifiManager wifiManager = wifiController.getWifiManager();
        float timeout = 15.0f;
        boolean sysDataOK = false;
        while (true){
            // All three must hold together. On Q and later the SSID test is skipped, since the
            // requested network is checked through the supplicant state and a nonzero DHCP address
            // instead.
            if ((ssid.equals(wifiController.getConnectedSsid()) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) &&
                    (wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) &&
                    (wifiManager.getDhcpInfo().ipAddress != 0)){
                sysDataOK = true;
                break;
            }
            if (waitOrCancel(0.1f)) return false;
            // A 15 s limit, about 150 polls of 0.1 s; running out returns false with no error set
            // here, so callers set their own.
            timeout -= 0.1f;
            if (timeout < 0) break;
        }

        if (sysDataOK) {
            log("DHCP configuration found");
        } else {
            return false;
        }

        // A short settle delay after DHCP; a cancel during it also counts as failure.
        return !waitOrCancel(0.3f);
    }

    public Network requestNetwork(String ssid, String bssid, String passphrase){
        // Drops any earlier callback first, so the network state polled below belongs only to this
        // request.
        wifiController.unregisterNetworkCallback();

        log("Finding Wi-Fi point ...");
        WifiNetworkSpecifier.Builder builder;
        NetworkRequest networkRequest;

        try {
            builder = new WifiNetworkSpecifier.Builder();
            builder.setSsid(ssid);
            // Empty BSSID or passphrase leaves that constraint off, so an empty passphrase
            // requests an open network.
            if (!bssid.equals("")){
                builder.setBssid(MacAddress.fromString(bssid));
            }
            if (!passphrase.equals("")){
                builder.setWpa2Passphrase(passphrase);
            }

            // Dropping the INTERNET capability lets the request match an access point that offers
            // no internet route.
            networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(builder.build()).build();
        } catch (IllegalStateException | IllegalArgumentException e) {
            setError("Illegal Wifi network params");
            return null;
        }

        wifiController.requestNetwork(networkRequest);

        float timeout = 60.0f;
        // Polls for up to 60 s while the state is UNKNOWN. The loop also ends on cancel, after
        // which the state check below decides.
        while ((wifiController.getNetworkState() == WifiSystem.NetworkState.UNKNOWN) && !waitOrCancel(0.1f)){
            timeout -= 0.1f;
            if (timeout < 0) break;
        }

        if (wifiController.getNetworkState() == WifiSystem.NetworkState.AVAILABLE){
            Network network = wifiController.getNetwork();
            // Binding the process routes its later sockets over this network, so the device socket
            // reaches the access point even when another network has internet.
            wifiController.getConnectivityManager().bindProcessToNetwork(network);
            log("Wi-Fi point found");
            boolean dhcpConfigured = waitForDhcp();
            if (dhcpConfigured) return network;
            else {
                // On failure the binding and callback are released so the process is not left tied
                // to a network that is not in use.
                wifiController.getConnectivityManager().bindProcessToNetwork(null);
                wifiController.unregisterNetworkCallback();
                setError("DHCP configuration not found");
                return null;
            }
        } else {
            wifiController.getConnectivityManager().bindProcessToNetwork(null);
            wifiController.unregisterNetworkCallback();
            // Only logged here; connect() turns the null result into the "Unable connect" error.
            log("Wi-Fi point not found");
            return null;
        }
    }

    @Override
    public void connect(){
        log("WiFi point connection started");
        String errorMessage;
        // Both version branches behave the same: Wi-Fi is turned on only if auto-connect is
        // enabled in the preferences, and enableWifi reports failure through this connection's
        // result.
        if (wifiController.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
            boolean autoConnect = app.getPrefs().isEnabled(RemoteXyDatabase.autoConnectWifi);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!autoConnect){
                    errorMessage = "WiFi turn off";
                    setError(errorMessage);
                    return;
                }
                wifiController.enableWifi(null, this);
                if (!getResult().isSuccess()) return;
            }else{
                if (!autoConnect) {
                    errorMessage = "WiFi turn off";
                    setError(errorMessage);
                    return;
                }
                wifiController.enableWifi(null, this);
                if (!getResult().isSuccess()) return;
            }
        }

        String currentSsid = wifiController.getConnectedSsid();
        // Clearing the field means the IP passed to the constructor is never used; the gateway
        // lookup below always sets it when earlier steps succeeded.
        ipAddress = "";
        if (ssid.equals(currentSsid)){
            connectionVerified = true;
            log("WiFi point " + this.ssid + " is already connected");
            boolean dhcpConfigured = waitForDhcp();
            if (!dhcpConfigured){
                errorMessage = "DHCP configuration not found";
                setError(errorMessage);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                // API>=29 Wi-Fi access procedure:
                Network network = this.requestNetwork(ssid, bssid, passphrase);
                if (network == null){
                    errorMessage = "Unable connect to " + ssid;
                    setError(errorMessage);
                    return;
                } else {
                    setNetwork(network);
                }
            } else {
                // API<29 Wi-Fi access procedure:
                connectWifi(ssid, passphrase);
            }
        }

        // Runs only if every earlier step succeeded; getGatewayAddress can itself set an error
        // through checkConnection, so success is checked again before using its result.
        if ((getResult().isSuccess()) && (this.ipAddress.equals(""))){
            log("Finding IP address...");
            String gatewayIp = getGatewayAddress();
            if (getResult().isSuccess()){
                if (gatewayIp != null) {
                    this.ipAddress = gatewayIp;
                    log("Network IP address: " + getLocalIpAddress());
                } else {
                    setError("IP address not found");
                }
            }
        }

        if (getResult().isSuccess()){
            log("Device IP address: " + this.ipAddress);
            // A 0.5 s pause before opening the socket; a cancel here skips the socket and falls
            // through to the unbind below.
            if (!waitOrCancel(0.5f)){
                if (checkConnection()) {
                    setAddress(ipAddress, port);
                    openSocket();
                    if (getResult().isSuccess()){
                        startReading();
                        return;
                    } else {
                        // Called only to set the dropped-connection error when the socket failed
                        // because the Wi-Fi link itself was lost.
                        checkConnection();
                    }
                }
            }
        }

        // Reached on every path that did not start reading, except the early returns above; on Q
        // and later it releases the process binding and the network callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) unbindNetwork();
    }

    @Override
    public Result write(byte[] message){
        // A lost link is reported as the result instead of writing to a socket on the wrong
        // network.
        if (!checkConnection()){
            return this.getResult();
        } else {
            return super.write(message);
        }
    }

    @Override
    public void disconnect(){
        super.disconnect();
        // Errors while closing are ignored; the socket field is cleared either way.
        if (socket != null){
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        socket = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            unbindNetwork();
            // restoreWifiState is handed this connection, matching the enableWifi call in
            // connect(), so the Wi-Fi state can be put back.
            wifiController.restoreWifiState(this);
        } else {
            wifiController.restoreWifiState(this);
            // Only the legacy path changed the phone's active network, so only it reconnects to
            // the earlier SSID.
            if (previousSsid != null){
                reconnectWifi(previousSsid);
                previousSsid = null;
            }
        }
    }

    public void unbindNetwork(){
        wifiController.getConnectivityManager().bindProcessToNetwork(null);
        wifiController.unregisterNetworkCallback();
    }

    public String getBssid(){
        return wifiController.getWifiManager().getConnectionInfo().getBSSID();
    }

    public String getGatewayAddress(){
        float searchTimer = 10.0f;
        String gatewayIp = "";
        while(true){
            gatewayIp = intToIpString(wifiController.getWifiManager().getDhcpInfo().serverAddress);
            if (gatewayIp.equals("0.0.0.0") || gatewayIp.equals("127.0.0.1")){
                gatewayIp = null;
                if (waitOrCancel(0.1f)) break;
                searchTimer -= 0.1f;
                if (searchTimer < 0) break;
            } else {
                break;
            }
            if (!checkConnection()) break;
        }
        return gatewayIp;
    }

    public String getLocalIpAddress(){
        // The phone's own address on the Wi-Fi link, used only for the log line in connect().
        return intToIpString(wifiController.getWifiManager().getConnectionInfo().getIpAddress());
    }
}
