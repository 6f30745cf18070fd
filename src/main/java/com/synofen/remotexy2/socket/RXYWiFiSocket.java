/*
 * Opens a TCP link to a device over WiFi, first putting the phone on the device's access point and
 * then connecting through the Ethernet socket logic of the parent class. connect() enables the
 * WiFi radio if allowed, joins the configured SSID when it is not already current, reads the DHCP
 * server address as the device host, and opens the socket and read thread. Each step sets an error
 * state and returns on failure, so callers check getResult() after each call. disconnect() undoes
 * the radio changes it recorded: it switches WiFi off if connect() turned it on, or otherwise
 * re-selects the SSID that was current before. write() refuses to send once the phone has left the
 * device's SSID.
 */
package com.synofen.remotexy2.socket;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.synofen.remotexy2.DataBase;
import com.synofen.remotexy2.MainService;
import com.synofen.remotexy2.R;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.librarys.Result;
import com.synofen.remotexy2.systems.WifiSystem;

import java.io.IOException;
import java.util.List;

public class RXYWiFiSocket extends RXYEthernetSocket{
	String wifiSsid;
	String wifiPass;
	int wifiPort;
	WifiSystem wifiSystem = null;
	/**
	 * Set only after enableWiFi() succeeds in connect(); it takes precedence over the reconnect
	 * SSID in disconnect().
	 */
	boolean needWiFiDisableWhenDisconnect = false;		// если wifi включался из коннектов, то он будет выключен при дисконнекте
	/**
	 * Holds the SSID that was current before connect() switched networks; it is stored only after
	 * connectToWiFi() succeeds, so a failed switch restores nothing.
	 */
	String needWiFiReconnectWhenDisconnect = null;			// если wifi был включен и подключен с другим SSID, то при дисконнекте будет включено точку с данным SSID
	WifiManager.WifiLock wifiLock = null;
	
	public RXYWiFiSocket(Device device, MainService service, String wifiSsid, String wifiPass, int wifiPort){
		super(device, service);
		this.wifiSsid = wifiSsid;
		this.wifiPass = wifiPass;
		this.wifiPort = wifiPort;
		wifiSystem = service.getWifiSystem();	
	}
	
	/**
	 * Polls the radio state every 0.1 s for about 10 s (roughly 100 polls). An interrupted delay
	 * returns without recording an error; a timeout sets the error state, which connect() reads
	 * through getResult().
	 */
	private void enableWiFi(){
		device.addToWireLog("Turning on WiFi ...");
		wifiSystem.setPowerOn();
		float i = 10;
		while (wifiSystem.getState() != WifiManager.WIFI_STATE_ENABLED){
			if(delayIsInterrupted(0.1f)){ return; }
			i -= 0.1f;
			if(i < 0){break;}
		}
		if(wifiSystem.getState() == WifiManager.WIFI_STATE_ENABLED){
			device.addToWireLog("WiFi turned on");
		} else {
			setStateToError("WiFi did not turn on");
		}		
		return;
	}

	private void disableWiFi(){
		device.addToWireLog("Turning off WiFi");
		wifiSystem.setPowerOff();
	}

	@SuppressWarnings("deprecation")
	private void connectToWiFi(String ssid, String pass){
		device.addToWireLog("Connecting to WiFi point " + ssid + " ...");
		WifiManager wifiManager = wifiSystem.getManager();
		// WifiConfiguration.SSID stores names wrapped in double quotes, so saved entries are
		// compared and created against this quoted form.
		String quotedSsid = "\"" + ssid + "\"";
		List<WifiConfiguration> netList;
		List<ScanResult> scanRes;
		WifiConfiguration conf;
		ScanResult sR = null;
		boolean ssidFound = false;
		boolean connected = false;
		
		// проверка в списке найденых WiFi точек
		ssidFound = false;
		float i = 10;
		boolean needScan = true;
		// Cached scan results are checked first; a fresh scan is requested only on the first miss,
		// and polling continues every 0.1 s for about 10 s.
		while(ssidFound == false){
			scanRes = wifiManager.getScanResults();
			for(int k=0; k<scanRes.size(); k++){
				sR = scanRes.get(k);
				if(sR.SSID.toString().trim().equals(ssid.trim())){
					ssidFound = true;
					device.addToWireLog("WiFi point available");
					break;
				}
			}
			if(ssidFound){break;}
			if(needScan){ 
				wifiSystem.SearchDevice(); 
				needScan = false; 
			}
			if(delayIsInterrupted(0.1f)){ return; }
			i -= 0.1f;
			if(i < 0){break;}
		}
		if(!ssidFound){ 
			// Without both location permissions scan results can come back empty, so the error
			// then names the missing permission rather than the access point.
			if(service.isAppLocationPermission() && service.isGoogleLocationPermission()){
				setStateToError("WiFi point not available"); 
			} else {
				device.addToWireLog("No permission to search for WiFi point"); 
				setStateToError(service.getContext().getString(R.string.activity_location_permition_message_no)); 
			}
			return; 
		}
		
		// подключение к WiFi
		int secureType = WifiSystem.getSecureType(sR.capabilities);
		connected = false;
		// An empty password with any type other than 9 can only use a network already saved in the
		// system, so the first saved entry that enableNetwork accepts is used and no new
		// configuration is built.
		if(pass.equals("") && secureType != 9){			// если юзер указал пароль пустым, то это могут быть как OPEN сети, так ранее сохраненные в системе под любой безопасностью
			netList = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration wConf : netList) {
				if(wConf.SSID != null && wConf.SSID.equals(quotedSsid)){
					if(pass.equals("")){
						if( wifiManager.enableNetwork( wConf.networkId, true) ){ connected = true; break; }
					}	
				}
			}		
		} else {
			conf = new WifiConfiguration();
			conf.SSID = quotedSsid;			
			conf.status = WifiConfiguration.Status.DISABLED;
			conf.priority = 40;
			// Type 9 gets no key management (KeyMgmt.NONE) and no key; types 2, 1 and 0 are logged
			// as WEP, WPA and WPA2 and get their key quoted the same way as the SSID.
			if(secureType == 9){
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				conf.allowedAuthAlgorithms.clear();									// ПОД ВОПРОСОМ
				conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN); //ПОД ВОПРОСОМ
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			} else if(secureType == 2){
				device.addToWireLog("Authenticating (WEP)...");
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);  //ПОД ВОПРОСОМ
				conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				conf.wepKeys[0] = "\"" + pass + "\"";
				conf.wepTxKeyIndex = 0;
			} else if(secureType == 1 || secureType == 0){
				if(secureType == 1){
					device.addToWireLog("Authenticating (WPA)...");
				}
				if(secureType == 0){
					device.addToWireLog("Authenticating (WPA2)...");
				}
				conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);		
				conf.preSharedKey = "\"" + pass + "\"";
			} else {
				setStateToError("WiFi point has unknown security type");
				return;
			}
		
			// создание конфигурации WiFi (удаляем ранее созданную запись в системе)
			netList = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration wConf : netList) {			
				if(wConf.SSID != null && wConf.SSID.equals(quotedSsid)){
					wifiManager.removeNetwork(wConf.networkId);
					break;
				}
			}
			// addNetwork returns -1 on failure, which leaves connected false and produces the
			// authentication error below.
			int netID = wifiManager.addNetwork(conf);
			if(netID != -1){
				if( wifiManager.enableNetwork( netID, true ) ){ connected = true; }
			}			
		}
		if(!connected){
			setStateToError("WiFi point authentication error, check password");
			return;
		} else {
			device.addToWireLog("WiFi point authenticated");
		}
		
		// ожидание подключения к WiFi
		device.addToWireLog("Finding DHCP configuration...");
		connected = false;
		i = 15;
		// Success needs all three conditions together: the current SSID matches, the supplicant
		// has reached COMPLETED, and a non-zero IP has been leased; polling runs for about 15 s.
		while(connected == false){
			if(ssid.equals(wifiSystem.getCurrentSsid()) && 
				wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED && 
				wifiManager.getDhcpInfo().ipAddress != 0){
				connected = true;
			}
			if(connected){break;}			
			if(delayIsInterrupted(0.1f)){ return; }
			i -= 0.1f;
			if(i < 0){break;}
		}
		if(!connected){ 
			setStateToError("DHCP configuration not found"); 
			return; 
		} else {
			device.addToWireLog("DHCP configuration found");
		}		
		// The short pause comes before the configuration is saved; an interruption here returns
		// with no error.
		if(delayIsInterrupted(0.5f)){ return; }
		wifiManager.saveConfiguration();
		return;
	}	
	
	/**
	 * An empty SSID means nothing was connected before connect(), so there is nothing to restore.
	 */
	private void reconnectToWiFi(String ssid){
		if(ssid.equals("")){ return; } 
		device.addToWireLog("Reconnecting to WiFi point " + ssid + " ...");
		WifiManager wifiManager = wifiSystem.getManager();
		List<WifiConfiguration> netList;
		if(!ssid.equals(wifiSystem.getCurrentSsid())){			// если до включения wifi уже что-то было подключено, то отключаем текущую и включаем предыдущую точку wifi, но только в том случае, если текущая точка и предыдущая - это не одно и то же
			String quotedSsid = "\"" + ssid + "\"";
			netList = wifiManager.getConfiguredNetworks();
			for (WifiConfiguration wConf : netList) {
				if(wConf.SSID != null && wConf.SSID.equals(quotedSsid)){
					// Passing true to enableNetwork disables the other saved networks, steering
					// the radio back to the earlier access point.
					wifiManager.enableNetwork( wConf.networkId, true);
					break;
				}
			}
		}
	}

	public String getDhcpIp(){
		float i = 10;
		do{
			WifiManager wifiManager = wifiSystem.getManager();
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			int tempIp = dhcpInfo.serverAddress;
			String ip = "";
			for (int k = 0; k < 4; k++) {
				ip += Integer.valueOf(tempIp&0xFF).toString();
				tempIp = tempIp>>8;
				if (k < 3) {ip += "."; }
			}
			// Zero or loopback means no lease yet, so polling repeats every 0.1 s for about 10 s.
			if(!ip.equals("0.0.0.0") && !ip.equals("127.0.0.1")){
				return ip;
			}
			if(delayIsInterrupted(0.1f)){ return null; }
			i -= 0.1f;
			if(i < 0){ return null; }	
		} while(isWiFiConnecting());
		return null;
	}
	
	/**
	 * Returns false and sets the error state as a side effect whenever the current SSID differs
	 * from the configured one.
	 */
	private boolean isWiFiConnecting(){
		String currentSsid = wifiSystem.getCurrentSsid();
		if(!wifiSsid.equals(currentSsid)){
			setStateToError("Device unexpectedly disconnected WiFi point");
			return false;
		}		
		return true;
	}	
	
  	/**
  	 * Each helper reports failure only through the result state, so every call is followed by a
  	 * getResult() check and an early return.
  	 */
  	public void connect(){
		// подключение к WiFi
		if(wifiSystem.getState() != WifiManager.WIFI_STATE_ENABLED){
			if(!service.getDataBase().getBoolConstant(DataBase.SETTING_AUTO_CONNECT_WIFI)){ setStateToError("WiFi turn off"); return;	}
			enableWiFi(); if(!getResult().success()){ return; }
			needWiFiDisableWhenDisconnect = true;
		}		
		// Captured before connectToWiFi() changes networks, so disconnect() can go back to it.
		String needWiFiReconnectWhenDisconnect_temp = wifiSystem.getCurrentSsid();
		if(!wifiSsid.equals(needWiFiReconnectWhenDisconnect_temp)){
			connectToWiFi(wifiSsid, wifiPass); if(!getResult().success()){ return; }	
			needWiFiReconnectWhenDisconnect = needWiFiReconnectWhenDisconnect_temp;
		} else {
			device.addToWireLog("WiFi point " + wifiSsid + " is already connected");
		}
		
		// поиск IP-адреса устройства
		device.addToWireLog("Finding IP address...");
  		String connectHost = getDhcpIp(); if(!getResult().success()){ return; }
		if(connectHost == null){ 
	  		setStateToError("IP address not found");
	  		return;
	  	}
	  	device.addToWireLog("IP address found: " + connectHost);
	  	// After the pause the SSID is checked again, since the link may drop while the address is
	  	// being found.
	  	if(delayIsInterrupted(0.5f)){ return; }
		if(!isWiFiConnecting()){ return; }
		
	  	// подключение по сети
	  	setEthernetHostAndPort(connectHost, wifiPort);
	  	openSocket(); if(!getResult().success()){ return; }
	  	
	  	// запуск потока чтения сокета
	  	startReadThread();
  	}    
  	
	// ====================================================================================
	public void disconnect(){
		// The parent disconnect runs first; afterwards the socket is closed here and any
		// IOException is ignored, so cleanup continues to the WiFi restore.
		super.disconnect();
		if(mmSocket != null){
			try {
				mmSocket.close();
			} catch (IOException e) {}
		}
  		mmSocket = null;
  		// Each flag is cleared after use, so a second disconnect() does not repeat the radio
  		// change.
  		if(needWiFiDisableWhenDisconnect){ needWiFiDisableWhenDisconnect = false; disableWiFi(); } 	// если wifi включался из коннектов, то он будет выключен при дисконнекте
  		else if(needWiFiReconnectWhenDisconnect != null){ 	// если wifi был включен и подключен с другим SSID, то при дисконнекте будет включено точку с данным SSID
  			reconnectToWiFi(needWiFiReconnectWhenDisconnect);
  			needWiFiReconnectWhenDisconnect = null;  			
  		}
	}
	// ====================================================================================
  	
  	public Result write(byte[] writeData){
  		// The returned result already carries the error that isWiFiConnecting() recorded.
  		if(!isWiFiConnecting()){ return getResult(); }
  		return super.write(writeData);
  	}
}
