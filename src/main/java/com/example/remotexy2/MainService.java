/*
 * Android service that owns the app's long-lived objects: the database, the Bluetooth and Wi-Fi
 * systems, the license, the list of running devices and one WebView. Components bind to it and
 * reach it through MainServiceBinder, then call its methods directly. Devices are matched by
 * equalsSettings, so asking to start settings that are already running only re-selects that device
 * as active. Accelerometer events go to the active device, and sendMessage broadcasts a code to
 * every registered AppMessage receiver. onDestroy stops all devices and destroys the WebView.
 */
package com.example.remotexy2;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class MainService extends Service
{

	/**
	 * Hands bound callers the enclosing service instance itself, so this works only for clients in
	 * the same process.
	 */
	public class MainServiceBinder extends Binder
	{
		public MainService getService() { return MainService.this; }
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		MyLog.d("Service","onCreate");
		
		// These lists stay null until onCreate runs, so every device and receiver method depends
		// on onCreate having run first.
		devices = new ArrayList<Device>();
		appMessages = new ArrayList<AppMessage>();

		dataBase		= new MainDataBase(this);
		bluetoothSystem = new BluetoothSystem(this);
		wifiSystem		= new WifiSystem(this);
		// The license is built after the database because it is given that database.
		license			= new License(this, dataBase);
        
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    	
    	// The listener is registered only when both the manager and an accelerometer exist;
    	// otherwise the service runs without sensor input.
    	if ( sensorManager != null )
    	{
    		sensorGsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    		
    		if (sensorGsensor != null) 
    		    sensorManager.registerListener(sensorListener, sensorGsensor, SensorManager.SENSOR_DELAY_NORMAL);
    	}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		MyLog.d("Service", "onStartCommand");
		// After the system kills the service it is not recreated unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		MyLog.d("Service","onBind");
		return serviceBinder;
	}

	@Override
	public void onDestroy()
	{
		MyLog.d("Service","onDestroy...");
		
		// sensorGsensor is set only when sensorManager was non-null, so this check also covers the
		// manager.
		if ( sensorGsensor != null ) sensorManager.unregisterListener(sensorListener, sensorGsensor);   	
    	
		// Each running device is stopped before the list is emptied.
		for (int i=0;i<devices.size();i++) 
		{
			MyLog.d("Service","stop device");
			Device d = devices.get(i);
			d.stop();
		}
		devices.clear();

		destroyWebView();

		MyLog.d("Service","onDestroy");
		
		super.onDestroy();	   
	}

	/**
	 * Each receiver gets its own Message obtained from that receiver with msg as its code;
	 * synchronized with the device methods on the service instance.
	 */
	public synchronized void sendMessage(int msg)
	{
		int size = appMessages.size();
		for (int i=0;i<size;i++)
		{
			Message message = appMessages.get(i).obtainMessage(msg);
			appMessages.get(i).sendMessage(message);
		}
	}

	public void setFullVersion(boolean _fullVersion) { fullVersion = _fullVersion; }
	public boolean getFullVersion() 
	{ 
		return fullVersion; 
	}
	
	public MainDataBase getDataBase() { return dataBase; } 
	
	public void runLicense()
	{ 
		license.run();
	}

	public License getLicense() { return license; }

	public BluetoothSystem getBluetoothSystem() { return bluetoothSystem; }
	public WifiSystem getWifiSystem() { return wifiSystem; }

	public void registerMessageReceiver(AppMessage appMessage) 
	{ 
		// Duplicates are ignored, so a receiver registered twice still gets each message once.
		if ( appMessages.indexOf(appMessage)<0 ) appMessages.add(appMessage);  
	} 
	public void unregisterMessageReceiver(AppMessage appMessage) 
	{ 
		appMessages.remove(appMessage);  
	} 

	public WebView getWebView() { return webView; }
	/**
	 * Only one WebView exists at a time: any previous one is destroyed first. The new one is not
	 * attached to any layout here; callers take it through getWebView.
	 */
	public void startWebView(String url)
	{
		destroyWebView();
		webView = new WebView(this);

		webView.getSettings().setJavaScriptEnabled(true);  
		webView.setWebViewClient(new ThisWebViewClient());
		webView.loadUrl(url);
	}

	private void destroyWebView()
	{
		if ( webView == null ) return;
		// The view is removed from its parent before destroy so no layout keeps holding it.
		if ( webView.getParent() instanceof ViewGroup ) ((ViewGroup) webView.getParent()).removeView(webView);
		webView.destroy();
		webView = null;
	}
	
	public synchronized Device getActiveDevice() { return activeDevice; }
	
	/**
	 * Example: two calls with equal settings leave one device in the list; the second call only
	 * makes it active again and does not restart it.
	 */
	public synchronized void startNewDevice(DeviceSettings deviceSettings)
	{
		MyLog.d("Service","start device, "+devices.size()+" devices running");

		for (int i=0;i<devices.size();i++) 
		{
			if (deviceSettings.equalsSettings(devices.get(i).getSettings()))
			{
				MyLog.d("Service","start allredy running device");
				activeDevice = devices.get(i);

				return;
			}
		}	

		MyLog.d("Service","start new device");
	
		activeDevice = new Device(this, deviceSettings);
		devices.add(activeDevice);
		activeDevice.start();
	}
	
	/**
	 * Stops and removes only the first device whose settings match, clearing activeDevice if it
	 * was that one; no match does nothing.
	 */
	public synchronized void stopDevice(DeviceSettings deviceSettings)
	{
		MyLog.d("Service","stop device");

		for (int i=0;i<devices.size();i++) 
		{
			if (deviceSettings.equalsSettings(devices.get(i).getSettings()))
			{
				Device d = devices.get(i);
				d.stop();
				if ( d == activeDevice ) activeDevice = null; 
				
				devices.remove(i);
				break;
			}
		}
	}
       
	/**
	 * Same search and removal as stopDevice, but the device's stop is not called.
	 */
	public synchronized void removeDevice(DeviceSettings deviceSettings)
	{
		MyLog.d("Service","stop device");

		for (int i=0;i<devices.size();i++) 
		{
			if (deviceSettings.equalsSettings(devices.get(i).getSettings()))
			{
				Device d = devices.get(i);
				if ( d == activeDevice ) activeDevice = null; 
				
				devices.remove(i);
				break;
			}
		}
	}
	
	
	public synchronized boolean isRunningDevice(DeviceSettings deviceSettings)
	{
		for (int i=0;i<devices.size();i++)
			if (deviceSettings.equalsSettings(devices.get(i).getSettings()))
				return true;

		return false;
	}
	
	public void setEthernetConnectionValues(String host, String port)
	{
		ethernetHost = host;
		ethernetPort = port;	
	}
	
	public String getEthernetConnectionHost() { return ethernetHost; }	
	public String getEthernetConnectionPort() { return ethernetPort; }
	
	public void setDeviceSettingsForActivity(DeviceSettings deviceSettings) { this.deviceSettings = deviceSettings; }
	public DeviceSettings getDeviceSettingsForActivity() { return deviceSettings; }
	
    ArrayList<AppMessage>   appMessages          = null;

    private final IBinder serviceBinder = new MainServiceBinder();
    private Device activeDevice = null;
    ArrayList<Device>	   devices = null;

    private WebView     	 	 webView	= null;
    private BluetoothSystem      bluetoothSystem = null;
    private WifiSystem        	 wifiSystem = null;
    private boolean              fullVersion  = false;
    private MainDataBase    	 dataBase = null;
    private DeviceSettings		 deviceSettings = null;
    
    SensorManager sensorManager = null;
    Sensor sensorGsensor = null;

    String ethernetHost = "";
    /**
     * Host defaults to an empty string and port to "6377" until setEthernetConnectionValues
     * replaces them.
     */
    String ethernetPort = String.valueOf(6377);
    
    License	             		 license = null;
    
    /**
     * Forwards every accelerometer event to the active device; events arriving while none is
     * active are dropped.
     */
    SensorEventListener sensorListener = new SensorEventListener() 
    {
   		@Override	  
   		public void onAccuracyChanged(Sensor arg0, int arg1) { }
   		
   		@Override
   		public void onSensorChanged(SensorEvent event) 
   		{
   			if ( activeDevice != null ) activeDevice.SensorListener(event);
   		}
    };
    
    
	private class ThisWebViewClient extends WebViewClient 
	{
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {					
	    	// URLs containing "/app/" load inside this WebView; any other goes to an external
	    	// ACTION_VIEW activity, which needs FLAG_ACTIVITY_NEW_TASK because a service is not an
	    	// Activity. Returning true stops the WebView loading the URL itself.
	    	if ( url.contains("/app/") )
	    		view.loadUrl(url);
	    	else
	    	{
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
	    	}
		    
	    	return true;
	    }

	    @Override
	    public void onPageFinished (WebView view, String URL)
	    {	 
    	    // Code 9 goes to all receivers when a page finishes.
    	    sendMessage(9);
	    }
	     
	    @Override
	    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
	    {	 
	    	// On a load error the content is replaced by a local page built from two localized
	    	// strings, and the same code 9 is sent, so receivers get it for both success and
	    	// failure.
	    	String html="<head></head><body>"+
	              	        "<div style=\"padding:50px;\">"+
	              	            "<div style=\"font-family:Arial;padding:30px;background:#FFDAB2;border:1px #EF7F1A solid;text-align:center;\">"+
	              	                "<p style=\"font-size:20px;\">"+(getString(R.string.activity_web_nointernet_h))+"</p>"+
	              	                "<p style=\"font-size:14px;\">"+(getString(R.string.activity_web_nointernet_b))+"</p>"+
	              	            "</div>"+
	              	        "</div>"+
	              	    "</body>";
	
	    	webView.loadData(html, "text/html; charset=utf-8", null);
	    	sendMessage(9);
	    }

	}
}
