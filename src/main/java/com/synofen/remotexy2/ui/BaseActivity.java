/*
 * Base for the app's activities. Each start fetches the shared AppManager and its prefs store,
 * runs the subclass's initialize(), and then registers the activity with the manager. Each stop
 * sets the destroyed flag before running the subclass's onShutdown(). isDestroyed() reads that
 * flag, so createDialogBuilder() returns null once the activity has stopped or is finishing. The
 * message, error and toast helpers pass through to MessageDialog, or post work onto handlers bound
 * to the thread that created the activity.
 */
package com.synofen.remotexy2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.dialog.MessageDialog;

public abstract class BaseActivity extends Activity
{
	public AppManager app=null;
	public RemoteXyDatabase session=null;
	private boolean destroyed=false;
	
	public Handler handler=new Handler();
	public Handler toastHandler=new Handler();
	public Handler uiHandler=new Handler();
	
	
	public AlertDialog.Builder createDialogBuilder()
	{
		// Callers must check for null, because a stopped or finishing activity gets no builder.
		if(isDestroyed())
			return null;
		
		if(isFinishing())
			return null;
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			return new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		else
			return new AlertDialog.Builder(this);
	}


	public void onMessage(AppEvent event)
	{		
	}
	
	
	public void postToUi(Runnable run)
	{
		uiHandler.post(run);
	}
	
	
	public void showMessage(final String txt)
	{
		MessageDialog.showError(this,txt);
	}
	
	public void showMessageWithTitle(final String title,final String body)
	{
		MessageDialog.showMessage(this,title,body);
	}
	
	
	public abstract void initialize();
	
	
	
	public void showError(final String msg)
	{
		MessageDialog.showNotification(this,msg);
	}
	
	
	public abstract void onShutdown();
	
	
	
	public void showToast(final String message)
	{
		final Context context= getApplicationContext();
		   
        toastHandler.post(new Runnable() 
        {
           @Override
           public void run() 
           {
        	   Toast toast=Toast.makeText(context, message, Toast.LENGTH_LONG);
        	   toast.show();
           }
        });
	}


	@Override
	public boolean isDestroyed()
	{
		return destroyed;
	}

	
	@Override
	protected void onStart()
	{				
		super.onStart();
		// The flag is reset here because onStart runs again after onStop has set it.
		destroyed=false;		
		
		app=AppManager.getInstance();
		session=app.getPrefs();
		
		// initialize() runs after app and session are set, so subclasses can use both.
		initialize();		
		
		app.addActivity(this);
	}
	
	
	@Override 
	protected void onStop()
	{		
		destroyed=true;
		super.onStop();
		
		// onShutdown runs after the flag is set, so createDialogBuilder already returns null
		// inside it.
		onShutdown();		
	}
}
