/*
 * Holds one device's stored record: connection type with per-type address fields, name, button
 * colour, image, font size and window slot. Each initX method sets the type and that type's fields
 * together. equalsSettings compares only the fields that identify a connection, and
 * getDescriptionStrings gives two display lines. SearchNewPosition picks a free window slot by
 * scanning the devices already in the database.
 */
package com.example.remotexy2;

import android.database.Cursor;

public class DeviceSettings {

	// Подключение
	final static int CONNECTION_TYPE_BLUETOOTH = 1,	
					 CONNECTION_TYPE_USB = 2,
					 CONNECTION_TYPE_WIFI = 3,
					 CONNECTION_TYPE_ETHERNET = 4;

	final static int DEFAULT_PORT = 6377;
	
	/**
	 * Order in which the 16 slots of a screen are tried; screensequence lists the screen offsets
	 * tried in turn: 0, +1, -1, +2, -2.
	 */
	final static int possequence[] = {5, 6, 9, 10, 4, 7, 8, 11, 1, 2, 13, 14, 0, 3, 12, 15};
	final static int screensequence[] = {0, 1, -1, 2, -2};

    // ---------------------------------------------------------------------------------------
    //  DATA BASE --- BEGIN
	
	//  MAIN -------------------------------
    int ID = 0, 	// Индекс
    			// Заполняется самой БД
    	ConnectionType = 0;
    String Name = "";	// Имя устройства
	int Color = 0,		// цвет кнопки устройсмтва
		Image = 0;		// иконка устрйоства

    int FontSize = 0;

	//  Window
	int WindowPosition = 0;

	//  CONNECTION BLUETOOTH -----------------------------
	 String Bluetooth_Address = "";
	 String Bluetooth_Name = "";
	 
	//  CONNECTION WIFI ---------------------------------
	String wifiSSID = "";
	int wifiPort = 0;
	String wifiPassword = "";
	
	//  CONNECTION ETHERNET -----------------------------
	String ethernetHost = "";
	int ethernetPort = 0;
	
	//  DATA BASE --- END
    // ---------------------------------------------------------------------------------------
    
    DeviceSettings() {
	};	//  end Device
    
    public void initBluetooth(String Address) {
    		ConnectionType = CONNECTION_TYPE_BLUETOOTH;
    		Bluetooth_Address = Address;
    };
    
    public void initWifi(String ssid, int port, String password) {
		ConnectionType = CONNECTION_TYPE_WIFI;
		wifiSSID = ssid;
		wifiPort = port;
		wifiPassword = password;
    };
    
    public void initEthernet(String host, int port) {
		ConnectionType = CONNECTION_TYPE_ETHERNET;
		ethernetHost = host;
		ethernetPort = port;
    };
    
    /**
     * Names and the WiFi password are not compared. Any other type, USB included, never counts as
     * equal.
     */
    public boolean equalsSettings(DeviceSettings ds) {
    		if (ConnectionType != ds.ConnectionType) return false;
    		switch (ConnectionType) {
			case DeviceSettings.CONNECTION_TYPE_BLUETOOTH:
				if (!Bluetooth_Address.equals(ds.Bluetooth_Address)) return false;
				break;
			case DeviceSettings.CONNECTION_TYPE_WIFI:
				if (!wifiSSID.equals(ds.wifiSSID) || wifiPort != ds.wifiPort) return false; 
				break;
			case DeviceSettings.CONNECTION_TYPE_ETHERNET:
				if (!ethernetHost.equals(ds.ethernetHost) || ethernetPort != ds.ethernetPort) return false; 
				break;
			default:
				return false;
    		};
    		return true;
	};

    /**
     * The first string is the name or host, the second the address or port; for example, WiFi port
     * 6377 gives "Port: 6377". An unknown type gives two empty strings.
     */
    public String[] getDescriptionStrings() {
    		String[] s = {"", ""};
    		switch (ConnectionType) {
			case CONNECTION_TYPE_BLUETOOTH:
				s[0] = Bluetooth_Name;
				s[1] = Bluetooth_Address;
				break;
			case CONNECTION_TYPE_WIFI:
				s[0] = wifiSSID;
				s[1] = "Port: " + String.valueOf(wifiPort);
				break;
			case CONNECTION_TYPE_ETHERNET:
				s[0] = ethernetHost;
				s[1] = "Port: " + String.valueOf(ethernetPort);
				break;
    		};
    		return s;
    };
    
    /**
     * Stored positions are relative to screen 0, and ofset shifts them into the array. For
     * example, screen_left_right 1 gives 3 screens, 48 slots and ofset 16, so position -16 maps to
     * index 0.
     */
    void SearchNewPosition(MainDataBase dataBase) {
		int csreens = WindowView.screen_left_right * 2 + 1;
		int count = csreens * 16;
		int ofset = WindowView.screen_left_right * 16;
	
		//  Создаем массив для хранения состояния позиций
		boolean[] posarrey = new boolean[count];
		for (int i = 0; i < count; i++) posarrey[i] = false;
	
		//  центральные кнопки устанавливаем в занятое состояни
		for (int i=ofset; i<ofset+4; i++) {
			posarrey[i] = true;
			posarrey[i+12] = true;
		};
	
		//  Сканируем данные о текущих устщройствах
		Cursor cursor = dataBase.selectDevices();
		while (cursor.moveToNext()) {
			int i = cursor.getInt(cursor.getColumnIndex("WindowPosition")) + ofset;
			// Stored positions outside the array are ignored.
			if (i >= 0 && i < count) posarrey[i] = true;
		};
		cursor.close();
	
		//  Провеием кнпоки в порядке приоритета
		WindowPosition = 999;
		for (int s = 0; s < csreens; s++) {
			for (int j=0; j<16; j++) {
				int i = possequence[j] + screensequence[s] * 16 + ofset;
				if (!posarrey[i]) {
					WindowPosition = possequence[j] + screensequence[s] * 16;
					return;
					};
				}
			};
    };
}	//  DeviceSettings
