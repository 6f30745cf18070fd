package com.example.remotexy2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;

public class MainActivity extends AppActivity
{
	public static int FREEVERSIONTIME = 30;
	/**
	 * Always returns true, and onStartActivity passes it to the service.
	 */
	public boolean GetFullVersion()
	{	
		return true; //full
	}
    
    WindowView view = null;

    private Bitmap bitmapBluetooth = null;
    private Bitmap bitmapWifi = null;
    private Bitmap bitmapEthernet = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
        // Decoded once and shared by the menu buttons and every device button of the matching
        // connection type.
        bitmapBluetooth = BitmapFactory.decodeResource(getResources(), R.drawable.bluetooth);
        bitmapWifi = BitmapFactory.decodeResource(getResources(), R.drawable.wifi);
        bitmapEthernet = BitmapFactory.decodeResource(getResources(), R.drawable.ethernet);
        
        view = new WindowView(this);
        setContentView(view);
    }
    /**
     * Stores the current screen index so onStartActivity can restore it. Nothing is saved without
     * a database.
     */
    public void saveCurScreen()
    {
    	if(dataBase != null)
    		dataBase.setIntConstant(MainDataBase.CONSTANT_CUR_SCREEN, view.curscreen_count);
    }
    
    void ShowMessage(String title, String str)
    {
    	AlertDialog.Builder adberr = new AlertDialog.Builder(MainActivity.this); 
        adberr.setTitle(title); 
        adberr.setMessage(str); 
        adberr.setPositiveButton("ОК", null); 
        adberr.create(); 
        adberr.show(); 
    }
	@Override
	public void onStartActivity()
	{
		service.setFullVersion(GetFullVersion());
		final BluetoothSystem bluetoothSystem = service.getBluetoothSystem();
		final WifiSystem wifiSystem = service.getWifiSystem();
	
        // Buttons are rebuilt on every call. Clearing first keeps repeated starts from adding them
        // twice.
        view.clearButton();
        if(!service.getFullVersion())
        {
        	service.runLicense();
        	License license = service.getLicense();
        	int feature_bluetooth = license.getFeatureBluetooth();
    		// A Bluetooth feature value of exactly 1 switches the theme. Other values keep the
    		// current one.
    		if(feature_bluetooth==1)
    			view.setTheam(R.drawable.logo_airboard_kickstarter);
        }
        WindowButton buttonBlutooth = new WindowButton(0, 0xFF2C89F0)
		{
		 	public void onClick()
		 	{
		 		// Unsupported buttons are greyed below but stay clickable. Clicking explains why
		 		// and falls back to the default click.
		 		if(bluetoothSystem.getSupported())
		 		{
		 			Intent intent = new Intent(MainActivity.this, BluetoothActivity.class);
		 			startActivity(intent);
		 		}
		 		else
		 		{
		 			ShowMessage(getString(R.string.message_nobluetooth_title), getString(R.string.message_nobluetooth_str));
		 			super.onClick();
		 		}
		 	}
		};
		buttonBlutooth.setText("Bluetooth");
		buttonBlutooth.setBitmap(bitmapBluetooth);
    	if(!bluetoothSystem.getSupported())
    	{
    		buttonBlutooth.setColor(0xFF404040);
    		buttonBlutooth.setTextColor(0xFF606060);
    	}
        view.AddButton(buttonBlutooth);
        
        WindowButton buttonWifi = new WindowButton(1, 0xFF2C89F0)
		{
			public void onClick()
		 	{
				if(wifiSystem.getSupported())
				{
					Intent intent = new Intent(MainActivity.this, WifiActivity.class);
					startActivity(intent);
				}
				else
				{
					ShowMessage(getString(R.string.message_nobluetooth_title), getString(R.string.message_nobluetooth_str));
					super.onClick();
				}
		 	}
		};
		buttonWifi.setText("Wi-Fi");
		buttonWifi.setBitmap(bitmapWifi);
		if(!wifiSystem.getSupported())
		{
			buttonWifi.setColor(0xFF404040);
			buttonWifi.setTextColor(0xFF606060);
		}
		view.AddButton(buttonWifi);
		
		WindowButton buttonuInternet = new WindowButton(3, 0xFF003240);
		buttonuInternet.setVisible(false);
        view.AddButton(buttonuInternet);
        
        WindowButton buttonEthernet = new WindowButton(2, 0xFF2C89F0)
		{
		 	public void onClick()
		 	{
		 		Intent intent = new Intent(MainActivity.this, EthernetActivity.class);
	 			startActivity(intent);
		 	}
		};
		buttonEthernet.setText("Net");
		buttonEthernet.setBitmap(bitmapEthernet);
        view.AddButton(buttonEthernet);
        
        WindowButton buttonLogo = new WindowButton(12, 0xFF225C60)
		{
		 	public void onClick()
		 	{
		 		Intent intent = new Intent(MainActivity.this, VersionActivity.class);
		 		startActivity(intent);
		 	}
		};
		buttonLogo.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_logo_v2));
        view.AddButton(buttonLogo);
        
        WindowButton buttonHowItWorks = new WindowButton(13, 0xFFEF7F1A)
		{
			public void onClick()
		 	{
				if(service!=null)
				{
					service.startWebView(getString(R.string.url_howisworks));
					Intent intent = new Intent(MainActivity.this, WebActivity.class);
					startActivity(intent);
				}
		 	}
		};
		buttonHowItWorks.setText(getString(R.string.button_howisworks));
        view.AddButton(buttonHowItWorks);
        
        WindowButton buttonExamples = new WindowButton(14, 0xFFEF7F1A)
		{
			public void onClick()
		 	{
				if(service!=null)
				{
					service.startWebView(getString(R.string.url_examples));
					Intent intent = new Intent(MainActivity.this, WebActivity.class);
					startActivity(intent);
				}
		 	}
		};
		buttonExamples.setText(getString(R.string.button_examples));
        view.AddButton(buttonExamples);
        
        WindowButton buttonSettings = new WindowButton(15, 0xFFC7C7C7)
		{
		 	public void onClick()
		 	{
		 		Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
		 		startActivity(intent);
		 	}
		};
		buttonSettings.setText(getString(R.string.button_settings));
        view.AddButton(buttonSettings);

        // One button per stored device, read until getNextDevice returns null at the end of the
        // cursor.
        Cursor cursor = dataBase.selectDevices();
		while(true)
		{
		 	DeviceSettings ds = dataBase.getNextDevice(cursor);
		 	if(ds==null) 
		 		break;
		 	WindowButton buttonDevice = new WindowButton(ds, dataBase)
		 	{
		 		public void onClick()
			 	{
					service.startNewDevice(deviceSettings);
			 		Intent intentDeviceActivity = new Intent(MainActivity.this, DeviceActivity.class);
			 		startActivity(intentDeviceActivity); 
			 	}
		 		
		 		// A 25 ms vibration marks the long action. Any vibrator failure is ignored so the
		 		// settings screen still opens.
		 		public void onSetting()
				{
					//vibration
					Vibrator vibro = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					if(vibro != null) 
					{
						// Being sure we have vibro.
						try
						{
							// Making device to vibrate for 25 ms
							vibro.vibrate(25);
						}
						catch (Exception e) 
						{
							// We don't have vibro in device. Ignoring this.
						}
					}
					// The settings travel through the service, not the intent.
					service.setDeviceSettingsForActivity(deviceSettings);
					Intent intent = new Intent(MainActivity.this, DeviceSettingsActivity.class);
					startActivity(intent);
				}
		 	};
		 	// Connection types 1, 3 and 4 pick the Bluetooth, Wi-Fi and Ethernet icons. Any other
		 	// type gets no icon.
		 	if(ds.ConnectionType==1)
		 		buttonDevice.setBitmap(bitmapBluetooth);
		 	else
		 	if(ds.ConnectionType==3)
		 		buttonDevice.setBitmap(bitmapWifi);
		 	else
		 	if(ds.ConnectionType==4)
		 		buttonDevice.setBitmap(bitmapEthernet);
		 	view.AddButton(buttonDevice);
		}
		// Restored only after all device buttons exist, so the saved index refers to the full set.
		// The default is 0.
		view.setCurScreen(dataBase.getIntConstant(MainDataBase.CONSTANT_CUR_SCREEN, MainDataBase.CONSTANT_CUR_SCREEN_DEF));
	}

	@Override
	public void onStopActivity() 
	{
	}
	@Override
	public void onMessageActivity(int msg) 
	{
    }
}
