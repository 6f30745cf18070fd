/*
 * Binds each resumed screen to the running MainService and passes the service's integer message
 * codes to the subclass. onResume starts and binds the service. onServiceConnected caches the
 * binder, service and database, calls onStartActivity, and then registers a handler that forwards
 * each code to onMessageActivity. onPause undoes this in reverse: it unregisters the handler,
 * calls onStopActivity and unbinds.
 */
package com.example.remotexy2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class AppActivity extends Activity implements ServiceConnection {

	public MainService.MainServiceBinder binder = null;
	public MainService service = null;
	public MainDataBase dataBase = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Intent serviceintent = new Intent(this, MainService.class);
		// Starting the service before binding keeps it running after onPause unbinds, so state
		// held by MainService outlives this screen.
		startService(serviceintent);
		bindService(serviceintent, this, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onPause() {
		if (service != null)
		{
			service.unregisterMessageReceiver(appMessage);
			service = null;
		}
		onStopActivity();
		unbindService(this);
		super.onPause();
	}
	
	public abstract void onStartActivity();
	public abstract void onMessageActivity(int message);
	public abstract void onStopActivity();
	
	// ------------------------------------------------------------------------

	private final AppMessage appMessage = new AppMessage() 
	{
		@Override
	    void onMessage(int message) 
		{
		    onMessageActivity(message);
		}
	};
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		this.binder = (MainService.MainServiceBinder)binder;
		this.service = this.binder.getService();
		this.dataBase = service.getDataBase();
		// onStartActivity runs before the receiver is registered, so dataBase and service are
		// already set when the first message reaches onMessageActivity.
		onStartActivity();
		service.registerMessageReceiver(appMessage);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		service = null;
	}
	
}
