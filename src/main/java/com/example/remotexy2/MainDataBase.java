package com.example.remotexy2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.UUID;

/**
 * Holds a name/value Constants table and a Devices table in one SQLite file.
 */
public class MainDataBase extends SQLiteOpenHelper
{
	static final String CONSTANT_UUID = "UUID";
	static final String CONSTANT_UUID_DEF = "";
	
    public static final String CONSTANT_AUTO_CONNECT_BLUETOOTH = "AutoConnectBluetooth";
    public static final String CONSTANT_AUTO_CONNECT_WIFI = "AutoConnectWifi";
    public static final String CONSTANT_CUR_SCREEN = "CurScreen";
    public static final String CONSTANT_FULL_SCREEN = "FullScreen";
    public static final String CONSTANT_GSENSOR_INVERSE_X = "GSensorInverseX";
    public static final String CONSTANT_GSENSOR_INVERSE_Y = "GSensorInverseY";
    public static final String CONSTANT_GSENSOR_SENSITIVITY = "GSensorSensitivity";
    public static final String CONSTANT_LICENCE_BLUETOOTH = "LicenseBluetooth";
    public static final String CONSTANT_LICENCE_WIFI = "LicenseWifi";
    public static final String CONSTANT_LICENCE_ETHERNET = "LicenseEthernet";
    public static final String CONSTANT_LICENCE_TIME = "LicenseTime";
    public static final String CONSTANT_LICENCE_TRY = "LicenseTry";
    public static final int CONSTANT_AUTO_CONNECT_BLUETOOTH_DEF = 1;
    public static final int CONSTANT_AUTO_CONNECT_WIFI_DEF = 1;
    public static final int CONSTANT_CUR_SCREEN_DEF = 0;
    public static final int CONSTANT_FULL_SCREEN_DEF = 1;
    public static final int CONSTANT_GSENSOR_INVERSE_X_DEF = 0;
    public static final int CONSTANT_GSENSOR_INVERSE_Y_DEF = 0;
    public static final int CONSTANT_GSENSOR_SENSITIVITY_DEF = 50;
    public static final int CONSTANT_LICENCE_BLUETOOTH_DEF = 0;
    public static final int CONSTANT_LICENCE_WIFI_DEF = 0;
    public static final int CONSTANT_LICENCE_ETHERNET_DEF = 0;
    public static final String CONSTANT_LICENCE_TIME_DEF = "0";
    public static final int CONSTANT_LICENCE_TRY_DEF = 0;
    
	/**
	 * Raising this runs onUpgrade, which drops both tables: all devices and constants are lost.
	 */
	private static final int DATABASE_VERSION = 12;
	private static final String DATABASE_NAME = "remotexy_database.db";
	
	/**
	 * Instance initializers run after the super constructor, so the helper is configured. Opening
	 * here creates or upgrades the file at construction.
	 */
	private SQLiteDatabase sqldatabase = getWritableDatabase();
	
	public MainDataBase(Context context)
	{
		super(context, DATABASE_NAME , null, DATABASE_VERSION);	
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	    // Name has no unique constraint. The setters look the name up first to keep one row per
	    // name, and string and int values of one name share that row.
	    db.execSQL("CREATE TABLE Constants ( Name VARCHAR(32), ValueCHAR VARCHAR(32), ValueINT INTEGER );");
	    
		db.execSQL("CREATE TABLE Devices ( ID INTEGER PRIMARY KEY AUTOINCREMENT, ConnectionType INTEGER, Name VARCHAR(256), Color INTEGER, Image INTEGER, FontSize INTEGER, WindowPosition INTEGER, Bluetooth_Address VARCHAR(32), Bluetooth_Name VARCHAR(256), WiFi_Name VARCHAR(64), WiFi_Port INTEGER, Ethernet_IP VARCHAR(256), Ethernet_Port INTEGER );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.w("LOG_TAG", "Обновление базы данных с версии " + oldVersion + " до версии " + newVersion + ", которое удалит все старые данные");
		db.execSQL("DROP TABLE IF EXISTS Constants");
		db.execSQL("DROP TABLE IF EXISTS Devices");
		onCreate(db);
	}
	
	void saveDevice(DeviceSettings ds)
	{
		// An ID of 0 means not stored yet. The insert leaves Image and FontSize NULL and does not
		// write the new ID back into ds. String.valueOf stores a null field as the text "null".
		if(ds.ID==0)
			sqldatabase.execSQL("INSERT INTO Devices (ConnectionType, Name, Color, WindowPosition, " + 
						"Bluetooth_Address, Bluetooth_Name, WiFi_Name, WiFi_Port, Ethernet_IP, " +
						"Ethernet_Port ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );",
						new Object[] { ds.ConnectionType, String.valueOf(ds.Name), ds.Color, ds.WindowPosition,
						String.valueOf(ds.Bluetooth_Address), String.valueOf(ds.Bluetooth_Name),
						String.valueOf(ds.wifiSSID), ds.wifiPort,
						String.valueOf(ds.ethernetHost), ds.ethernetPort });
		else
			sqldatabase.execSQL("UPDATE Devices SET ConnectionType = ?" + 
								", Name = ?, Color = ?" + 
								", Image = ?, FontSize = ?" + 
								", WindowPosition = ?" + 
								", Bluetooth_Address = ?, Bluetooth_Name = ?" +  
								", WiFi_Name = ?, WiFi_Port = ?" +  
								", Ethernet_IP = ?, Ethernet_Port = ?" +  
								" WHERE ID = ?;",
								new Object[] { ds.ConnectionType, String.valueOf(ds.Name), ds.Color,
								ds.Image, ds.FontSize, ds.WindowPosition,
								String.valueOf(ds.Bluetooth_Address), String.valueOf(ds.Bluetooth_Name),
								String.valueOf(ds.wifiSSID), ds.wifiPort,
								String.valueOf(ds.ethernetHost), ds.ethernetPort, ds.ID });
	}
	void deleteDevice(DeviceSettings ds)
	{
		// IDs of 0 or less are never stored, so deleting them does nothing.
		if(ds.ID>0)
			sqldatabase.execSQL("DELETE FROM Devices WHERE ID = " + ds.ID + ";");
	}
	/**
	 * Advances the caller's cursor one row and returns null once past the last row.
	 */
	public DeviceSettings getNextDevice(Cursor cursor)
	{
		DeviceSettings ds;
		if(cursor.moveToNext())
		{
			ds = new DeviceSettings();
            ds.ID = cursor.getInt(cursor.getColumnIndex("ID"));
            ds.ConnectionType = cursor.getInt(cursor.getColumnIndex("ConnectionType"));
            ds.Name = cursor.getString(cursor.getColumnIndex("Name"));
            ds.Color = cursor.getInt(cursor.getColumnIndex("Color"));
            ds.Image = cursor.getInt(cursor.getColumnIndex("Image"));
            ds.FontSize = cursor.getInt(cursor.getColumnIndex("FontSize"));
            ds.WindowPosition = cursor.getInt(cursor.getColumnIndex("WindowPosition"));
            ds.Bluetooth_Address = cursor.getString(cursor.getColumnIndex("Bluetooth_Address"));
            ds.Bluetooth_Name = cursor.getString(cursor.getColumnIndex("Bluetooth_Name"));
            ds.wifiSSID = cursor.getString(cursor.getColumnIndex("WiFi_Name"));
            ds.wifiPort = cursor.getInt(cursor.getColumnIndex("WiFi_Port"));
            ds.ethernetHost = cursor.getString(cursor.getColumnIndex("Ethernet_IP"));
            ds.ethernetPort = cursor.getInt(cursor.getColumnIndex("Ethernet_Port"));
		}
		else
			ds = null;
		return ds;
	}
	public Cursor selectDevices()
	{
	    return sqldatabase.rawQuery("SELECT * FROM Devices;", null);
	}
	public Cursor selectDevicesByBluetoothAddress(String Bluetooth_Address)
	{
	    // Matches Bluetooth devices only (ConnectionType 1).
	    return sqldatabase.rawQuery("SELECT * FROM Devices WHERE Bluetooth_Address = ? AND ConnectionType = 1;", new String[] { String.valueOf(Bluetooth_Address) });
	}
	/**
	 * Generated on the first call when the stored value equals the default, then persisted so
	 * later calls return the same identifier.
	 */
	public String getUUID()
	{
		String uuid = getStringConstant(CONSTANT_UUID, CONSTANT_UUID_DEF);
		if(uuid.equals(CONSTANT_UUID_DEF))
		{
			uuid = UUID.randomUUID().toString();
			setStringConstant(CONSTANT_UUID, uuid);
		}
		return uuid;
	}
	void setStringConstant(String name, String value)
	{
		Cursor cursor = sqldatabase.rawQuery("SELECT * FROM Constants WHERE Name = ?;", new String[] { String.valueOf(name) });
		// Update-or-insert: inserting blindly would add a second row for the name, and the getters
		// read only the first.
		if(cursor.moveToNext())
			sqldatabase.execSQL("UPDATE Constants SET ValueCHAR = ? WHERE Name = ?;", new Object[] { String.valueOf(value), String.valueOf(name) });
		else
			sqldatabase.execSQL("INSERT INTO Constants (Name, ValueCHAR) VALUES (?, ?);", new Object[] { String.valueOf(name), String.valueOf(value) });
		cursor.close();
	}
	void setIntConstant(String name, int value)
	{
		Cursor cursor = sqldatabase.rawQuery("SELECT * FROM Constants WHERE Name = ?;", new String[] { String.valueOf(name) });
		if(cursor.moveToNext())
			sqldatabase.execSQL("UPDATE Constants SET ValueINT = ? WHERE Name = ?;", new Object[] { value, String.valueOf(name) });
		else
			sqldatabase.execSQL("INSERT INTO Constants (Name, ValueINT) VALUES (?, ?);", new Object[] { String.valueOf(name), value });
		cursor.close();
	}
	/**
	 * Returns def only when no row exists. A row created by setIntConstant has a NULL ValueCHAR.
	 */
	public String getStringConstant(String name, String def)
	{
		Cursor cursor = sqldatabase.rawQuery("SELECT * FROM Constants WHERE Name = ?;", new String[] { String.valueOf(name) });
		String rezultat;
		if(cursor.moveToNext())
			rezultat = cursor.getString(cursor.getColumnIndex("ValueCHAR"));
		else
			rezultat = def;
		cursor.close();
		return rezultat;
	}
	/**
	 * Returns def only when no row exists, including one made by setStringConstant with a NULL
	 * ValueINT.
	 */
	public int getIntConstant(String name, int def)
	{
		Cursor cursor = sqldatabase.rawQuery("SELECT * FROM Constants WHERE Name = ?;", new String[] { String.valueOf(name) });
		int rezultat;
		if(cursor.moveToNext())
			rezultat = cursor.getInt(cursor.getColumnIndex("ValueINT"));
		else
			rezultat = def;
		cursor.close();
		return rezultat;
	}
}
