/*
 * Links to a device over Wi-Fi as a TCP client. connect() powers the radio on if the
 * AutoConnectWifi setting allows it, joins the configured access point and waits for association
 * and a DHCP address. It then opens a socket to the DHCP server's address on the configured port,
 * and read/write pass bytes straight to that socket's streams. turnedOff and turnedSSID record
 * what connect changed, so setOldTurned can later re-enable the earlier network and power the
 * radio back off. read and write need a successful connect first, and disconnect closes the socket
 * and runs the restore.
 */
package com.example.remotexy2;

import android.annotation.SuppressLint;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

public class WifiWire extends DeviceWire {

	WifiSystem wifiSystem = null;
    Socket mmSocket = null;

    private InputStream  mmInStream  = null;
    private OutputStream mmOutStream = null;

	String SSID = "";
    int port = 0;
    /**
     * True only when connect itself brought the radio from a non-enabled state to
     * WIFI_STATE_ENABLED, so setOldTurned switches it off again.
     */
    boolean turnedOff = false;
    /**
     * Quoted SSID of the network active before connect switched away, or empty when no switch was
     * made or nothing was connected.
     */
    String turnedSSID = "";
 
    public WifiWire(MainService service, Handler messageHandler, DeviceSettings settings) {
		super(service, messageHandler, settings);
    	wifiSystem = service.getWifiSystem();
    }

    // Возврат состояния точки доступа
    private void setOldTurned() {
    	WifiManager wifiManager = wifiSystem.getManager();

    	// Empty turnedSSID means connect did not change networks, so there is nothing to
    	// re-enable.
    	if (!turnedSSID.isEmpty()) {
        	String curSSID = wifiManager.getConnectionInfo().getSSID();
        	if (curSSID != null)
			{
				// getSSID may return the name without quotes. Wrapping it (MyNet becomes "MyNet")
				// makes it comparable with turnedSSID and the quoted SSIDs of saved
				// configurations.
				if (curSSID.indexOf("\"") != 0)
					curSSID = "\"" + curSSID + "\"";
			}
			else
				curSSID = "";
        	
			// The earlier network is re-enabled only if it is not already current. enableNetwork
			// with true disables the other saved networks, and only the first matching entry is
			// used.
			if (!curSSID.equals(turnedSSID)) {
		        List <WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		        for (WifiConfiguration conf : list)
		            if (conf.SSID != null && conf.SSID.equals(turnedSSID)) {
		            	wifiManager.enableNetwork(conf.networkId, true);
		            	break;
		            }
			}
    	}
    	
        // Runs even when no network was switched, so a radio that connect powered on is powered
        // off again.
        if (turnedOff)
        	wifiSystem.setPowerOff();
    }
    
	// Соединение c точкой доступа
    @Override
	@SuppressLint("NewApi")
	public Result connect() {
    	// Reset on every attempt so a later restore reflects only what this call changed.
    	turnedOff = false;
    	turnedSSID = "";
    	
        WifiManager wifiManager = wifiSystem.getManager();
    	
		// Включение модуля
    	if (wifiSystem.getState() != WifiManager.WIFI_STATE_ENABLED) {

    		// Проверка параметра запрета включения радиомодуля
    		MainDataBase dataBase = mainService.getDataBase();
    		// Defaults to 1, so the radio is switched on automatically unless the stored constant
    		// is 0.
    		int autoconnectWifi = dataBase.getIntConstant("AutoConnectWifi", 1);
    		
    		if (autoconnectWifi == 0)
        		return Result.Error("Wi-Fi is turned off");
    		
        	wifiSystem.setPowerOn();
        	
    		// Polls up to 200 times at 50 ms, about 10 s in all. An interrupt ends the wait early,
    		// and turnedOff then stays false, so an error is returned.
    		int t = 200;
    		for (;t > 0; t -= 1) {
    			try {
    				Thread.sleep(50);
    				if (wifiSystem.getState() == WifiManager.WIFI_STATE_ENABLED) {
    					turnedOff = true;
    					break;
    				}
    			} catch (InterruptedException e) {
    				break;
    			}
    		}
    		
    		if (!turnedOff)
    			return Result.Error("Wi-Fi module did not turn on");
    		
    	}
    		
    	// Saved configurations keep SSIDs in quotes, so the setting is wrapped to match them and
    	// curSSID.
    	String confSSID = "\"" + deviceSettings.wifiSSID + "\"";
    	String curSSID = wifiManager.getConnectionInfo().getSSID();
		if (curSSID != null)
		{
			if (curSSID.indexOf("\"") != 0)
				curSSID = "\"" + curSSID + "\"";
		}
		else
			curSSID = "";
    	
    	
        // Если точка доступа неверная
        if (!curSSID.equals(confSSID)) {

        	MyLog.d("WiFiWire", "Enable network " + confSSID + " ...");
        	
        	// Сохранение SSID текущей точки доступа
        	turnedSSID = curSSID;
        	
	        boolean isAvailable = false;
	        ScanResult scan = null;
	        
	        // Ожидание готовности устройства
	        int t = 200;
	        // Cached scan results are checked first and a scan is started only on the first pass
	        // (t == 200). Later passes pick up its results, for up to about 10 s.
	        for (;t > 0; t -= 1) {

	        	List<ScanResult> result = wifiManager.getScanResults();
				for (int i = 0; i < result.size(); i++) {
			        scan = result.get(i);
					
			        // Scan results hold the bare SSID, so it is compared, trimmed, with the
			        // unquoted setting. On a match, scan is left pointing at the matching entry,
			        // whose capabilities are used below.
			        if (scan.SSID.toString().trim().equals(deviceSettings.wifiSSID.trim())) {
			        	isAvailable = true;
			        	break;
			        }
				}

				if (isAvailable)
					break;
				
				// Запуск сканирование Wi-Fi
				if (t == 200)
					wifiSystem.SearchDevice();
				
	    		try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					break;
				}
	    		
	        }
	        
        	if (!isAvailable) {
        		
        		String Error = "Wi-Fi access point is not available";
        		MyLog.d("WiFiWire", Error);
        		return Result.Error(Error);
        	}
	        
	        
	        // Тип защиты
	        int sec = WifiSystem.getSecureType(scan.capabilities);
	        
	        // Пароль не задан, а сеть защищена: используются сохранённые настройки
	        boolean isConnect = false;
	        // With no password on a secured network (sec other than 9), only an already saved
	        // configuration for this SSID can be used. The first one that enableNetwork accepts
	        // wins.
	        if (deviceSettings.wifiPassword.isEmpty() && sec != 9) {

		        List <WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		        for (WifiConfiguration conf : list) {
		        	
		            if (conf.SSID != null && conf.SSID.equals(confSSID) && deviceSettings.wifiPassword.isEmpty()) {

						if (wifiManager.enableNetwork(conf.networkId, true)) {
				        	isConnect = true;
			        		break;
						}
		            }
		        }
	        } else {
	            // Otherwise a fresh configuration is built. A sec value other than 9, 2, 1 or 0
	            // gets only the SSID, status and priority set.
	            WifiConfiguration wfc = new WifiConfiguration();

	            wfc.SSID     = confSSID;
	            wfc.status   = WifiConfiguration.Status.DISABLED;
	            wfc.priority = 40;
	 
	            // Без пароля
	            if (sec == 9) {
	            	
	                wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	                wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	                wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

	                wfc.allowedAuthAlgorithms.clear();
	                wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
	                
	                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

	                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
	                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
	                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	                
	            } else
	            // WEP
	            if (sec == 2) {
	            	
	                wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	                wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	                wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

	            	wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
	            	wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
	                
	            	wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	            	wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

	            	wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
	            	wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

	                // Quotes mark the key as an ASCII passphrase for WifiConfiguration, as with
	                // preSharedKey below.
	                wfc.wepKeys[0] = "\"" + deviceSettings.wifiPassword + "\"";
	                wfc.wepTxKeyIndex = 0;
	            } else

	            // WPA-PSK, WPA2-PSK
	            if (sec == 1 || sec == 0) {
	            	
	            	wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	            	wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

	            	wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

	                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	                wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

	                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
	                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
	                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	                wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

	                wfc.preSharedKey = "\"" + deviceSettings.wifiPassword + "\"";
	            } 
	 	 
	    	    // Удаление прежней настройки этой сети
	            List <WifiConfiguration> list = wifiManager.getConfiguredNetworks();
	            for (WifiConfiguration conf : list) {
	                if (conf.SSID != null && conf.SSID.equals(confSSID)) {
	                    wifiManager.removeNetwork(conf.networkId);
	                    break;
	                }
	            }
	            
	            // Добавление новой
	            int res = wifiManager.addNetwork(wfc);
	 			// addNetwork returns -1 when the configuration is rejected, and isConnect then
	 			// stays false.
	 			if (res != -1) {
	 				if (wifiManager.enableNetwork(res, true))
	 					isConnect = true;
	 			}
	        }
	        
	        
	        if (!isConnect)
	        	return Result.Error("Wi-Fi access point error, check the password");

	        // Short pause after enableNetwork before polling the connection state.
	        try {Thread.sleep(1000);}
	    	catch (InterruptedException e) {
				e.printStackTrace();
			}
	        
			// Ожидание подключения
	        isConnect = false;
	        t = 200;
	        for (;t > 0; t -= 1) {
        		// Connected means the supplicant reached COMPLETED and DHCP has assigned a nonzero
        		// IP. It is polled at 50 ms for about 10 s.
        		if (wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED && wifiManager.getDhcpInfo().ipAddress != 0) {
		        	isConnect = true;
	        		break;
        		}
        		
	    		try {Thread.sleep(50);}
	    		catch (InterruptedException e) {
					break;
    			}
	        }
	        
	        if (!isConnect) {
        		String Error = "Wi-Fi access point error, check the password";
        		MyLog.d("WiFiWire", Error);
	        	return Result.Error(Error);
	        }

	        // Extra 500 ms after the address is obtained, before the socket is opened.
	        try {Thread.sleep(500);}
	    	catch (InterruptedException e) {
				e.printStackTrace();
			}

        	MyLog.d("WiFiWire", "Network enabled");
        }
		
        // Reached both after a switch and when the right network was already current. Only a
        // socket failure triggers the restore here; the earlier error returns leave the radio and
        // network as they are.
        Result conRes = connectSocket();
        if (conRes.getResult() == false)
        	setOldTurned();

        // Persists the saved-network list, including any configuration added above.
        wifiManager.saveConfiguration();
        
        return conRes;
	}

	// Соединение по Socket
	protected Result connectSocket() {
    	WifiManager wifiManager = wifiSystem.getManager();
    	Socket tmpSocket = null;

		// IP адрес сервера
		DhcpInfo d = wifiManager.getDhcpInfo();
		
		String serverIP = "";
		int ip = d.serverAddress;
		for (int k = 0; k < 4; k++) {
			Integer b = (ip&0xff);
			serverIP += b.toString();
			ip >>= 8;
			if (k < 3)
				serverIP += ".";
		}
		
		
        // Открытие сокета
		try {
			// The Socket constructor blocks until the TCP connection succeeds or fails; both
			// failure kinds return an error with mmSocket unchanged.
			mmSocket = new Socket(serverIP, deviceSettings.wifiPort);
		} catch (UnknownHostException e) {
			String Error = "Socket create error: " + e.getMessage();
    		MyLog.d("WiFiWire", Error);
			if (tmpSocket != null) {
				try {tmpSocket.close();}
				catch (IOException e1) {}
			}
			return Result.Error(Error);
		} catch (IOException e) {
			String Error = "Socket create error: " + e.getMessage();
    		MyLog.d("WiFiWire", Error);
			if (tmpSocket != null) {
				try {tmpSocket.close();}
				catch (IOException e1) {}
			}
			return Result.Error(Error);
		};

        // Открытие потоков
		InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try {
            // If either stream fails, the socket is closed and cleared, so a partial connection is
            // never kept.
            tmpIn = mmSocket.getInputStream();
            tmpOut = mmSocket.getOutputStream();
        } catch (IOException e) {
        	try {mmSocket.close();}
        	catch (IOException e1) {
        	}
        	mmSocket = null;
        	String Error = "Stream create error: " + e.getMessage();
    		MyLog.d("WiFiWire", Error);
    		return Result.Error(Error);
        }
        
        // The stream fields are set only after both streams were obtained; read and write depend
        // on them.
        mmInStream  = tmpIn;
        mmOutStream = tmpOut;
        
        MyLog.d("WiFiWire", "Socket connect is OK");
        
        return Result.Success();
	}
	
	// Отсоединение
	@Override
	protected Result disconnect() {
    	
		MyLog.d("WiFiWire", "Socet disonnect...");

		// Clearing the streams first means later read or write calls throw NullPointerException
		// rather than using a closed socket.
		mmOutStream = null;
        mmInStream  = null;
        
        // Закрытие сокета
        if (mmSocket != null)
			try {mmSocket.close();}
			catch (IOException e) {
				String Error = "Socket close error: " + e.getMessage();
	    		MyLog.d("WiFiWire", Error);
			}

		// Cleared even when close failed; the method still returns Success.
		mmSocket = null;
		
        MyLog.d("WiFiWire", "Socet closed");

        // Restores the previous network and radio state after every disconnect.
        setOldTurned();
        
    	return Result.Success();
	}

	@Override
	protected void fillDeviceSettings(DeviceSettings deviceSettings) {
		// Дополнительных полей не требуется
	}

	
	@Override
	protected int read(byte[] buf) throws IOException {
		// Blocks until data arrives; returns the byte count, or -1 when the device closes the
		// connection.
		return mmInStream.read(buf);
	}

	@Override
	protected void write(byte[] buf) throws IOException {
		// Writes the whole buffer to the socket; IOException propagates to the caller.
		mmOutStream.write(buf);
	}

}
