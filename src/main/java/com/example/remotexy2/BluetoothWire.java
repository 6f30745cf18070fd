/*
 * Carries the device link over a Bluetooth RFCOMM socket to the address taken from DeviceSettings.
 * connect checks the adapter state and, when the stored AutoConnectBluetooth value allows it,
 * powers the adapter on and polls until it is ready. connectSocket then opens the socket, falls
 * back to a channel-1 socket created by reflection, and keeps the streams that read and write use.
 * disconnect closes the socket and switches the adapter off when connect has set turnedOff. A
 * receiver for ACL disconnect broadcasts calls stopByError when the broadcast names this wire's
 * address.
 */
package com.example.remotexy2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

public class BluetoothWire extends DeviceWire
{
	/**
	 * Fixed at construction; used both to look up the remote device and to match disconnect
	 * broadcasts.
	 */
	String btAddress = ""; 
	
    private BluetoothSocket mmSocket = null; 
	private InputStream mmInStream = null; 
    private OutputStream mmOutStream = null; 
    private BluetoothDevice  btDevice = null;
    
    BluetoothSystem bluetoothSystem;

    BluetoothWireReceiver  receiver = null;
    
    /**
     * Set by connect after it powered the adapter on; disconnect then powers the adapter off and
     * clears the flag.
     */
    boolean turnedOff = false;
    
    Handler  handler = new Handler();
    
	public BluetoothWire(MainService mainService1, Handler remoteXYHandler1, DeviceSettings deviceSettings1) 
    {
    	super(mainService1, remoteXYHandler1, deviceSettings1);
    	
    	bluetoothSystem = mainService1.getBluetoothSystem();
    	
    	btAddress = deviceSettings1.Bluetooth_Address;
    	
        receiver = new BluetoothWireReceiver();
        // Both filters feed one receiver, so the single unregisterReceiver call in destroy removes
        // both registrations.
        mainService.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        mainService.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
    }

    @Override
    public void destroy() 
    {
    	mainService.unregisterReceiver(receiver);
        super.destroy();
    }

	@SuppressLint("NewApi") @Override
    public Result connect() 
	{
		// When the adapter is already on, the wire connects without changing power and leaves
		// turnedOff unset.
		if (bluetoothSystem.getState() == BluetoothAdapter.STATE_ON) 
		{
			return connectSocket();
		}
		else
		{
			// Получаем значение автоматического включения
			int AutoConnectBluetooth = mainService.getDataBase().getIntConstant("AutoConnectBluetooth", 1);
			
			// Если значение автоматического включения включено, то начинаем включение
			if (AutoConnectBluetooth != 0)
			{
				bluetoothSystem.setPowerOn();
				// 200 polls of 50 ms each wait at most about 10 seconds for STATE_ON.
				int t = 200;

				while (t > 0)
				{			
					// An interrupt ends the wait early and falls through to the did-not-turn-on
					// error.
					try { Thread.sleep(50);} catch (InterruptedException e) {break;}

					if (bluetoothSystem.getState() == BluetoothAdapter.STATE_ON)
					{
						Result r = connectSocket();
						// A failed socket connection switches the adapter off again right away,
						// since this wire turned it on.
						if (!r.result) bluetoothSystem.setPowerOff();
						turnedOff = true;
						return r;
					}
					t--;
				}
				return Result.Error("Bluetooth module did not turn on");
			}
		}
		return Result.Error("Bluetooth is turned off");
	}
	
	@SuppressLint("NewApi") public Result connectSocket() 
	{ 
		// Запоминаем что еще не соединены
		mmSocket = null;
		// Streams are cleared first so that a failed attempt leaves no stale stream for read or
		// write.
		mmInStream = null; 
 	    mmOutStream = null; 

		MyLog.d("BluetoothWire","Start socket connect...");
 	    
    	// Получаем интерфейс bluetooth адаптера
 	    BluetoothAdapter adapter = bluetoothSystem.getAdapter();
 	    // Останавливаем разведку соседних устройств
 	   	adapter.cancelDiscovery();
 	   	
 	  	try {
			// A malformed address makes getRemoteDevice throw; the exception is returned as an
			// error result instead of propagating.
			btDevice = adapter.getRemoteDevice(btAddress);
		} catch (Exception e) {
			String Error = "Device not found: " + e.getMessage();
			return Result.Error(Error);
		}
 	    
 	   	if (btDevice == null) return Result.Error("Device not found");


 	    // Подключение Bluetooth сокета
 	    
        UUID m_MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	    // The first attempt asks the remote device's service records for this UUID; the reflection
	    // path below is the fallback.
	    BluetoothSocket tmpSocket = null;
	    // Создание сокета
	    try { tmpSocket = btDevice.createRfcommSocketToServiceRecord(m_MY_UUID); }
	    catch (IOException e) 
	    {
			String Error = "Socket create error: " + e.getMessage();
			MyLog.d("BluetoothWire",Error);
			return Result.Error(Error);
	    }
	    // Попытка  подключения
	    try { tmpSocket.connect(); }
	    catch (IOException ce)
	    {
	    	String Error = "Socket create by UUID error: " + ce.getMessage();
			MyLog.d("BluetoothWire",Error);
	    	
	    	 // The failed first socket is closed before a second socket is created on a fixed
	    	 // channel.
	    	 try { tmpSocket.close(); }
		     catch (IOException e) { MyLog.d("BluetoothWire","Socet std connect error, try hack connect"); }
		 	    	
	    	// Создание сокета
		    try 
		    {
				MyLog.d("BluetoothWire","Try alternative socket connect..."); 
			    // Calls the adapter's createRfcommSocket(int) through reflection with channel 1,
			    // which connects without the service-record lookup.
			    tmpSocket = (BluetoothSocket) btDevice.getClass().getMethod("createRfcommSocket",new Class[] { int.class }).invoke(btDevice, 1);
		    } 
		    catch (NoSuchMethodException e) 
		    {
				Error = "Socket create error NoSuchMethodException: " + e.getMessage();
				MyLog.d("BluetoothWire",Error);
				return Result.Error(Error);
			}
		    catch (IllegalAccessException e) 
		    {
				Error = "Socket create error IllegalAccessException: " + e.getMessage();
				MyLog.d("BluetoothWire",Error);
				return Result.Error(Error);
			}
		    catch (IllegalArgumentException e)
		    {
				Error = "Socket create error IllegalArgumentException: " + e.getMessage();
				MyLog.d("BluetoothWire",Error);
				return Result.Error(Error);
			}
		    catch (InvocationTargetException e)
		    {
				Error = "Socket create error InvocationTargetException: " + e.getMessage();
				MyLog.d("BluetoothWire",Error);
				return Result.Error(Error);
			}
		    catch (Exception e)
		    {
				Error = "Socket create error InvocationTargetException: " + e.getMessage();
				MyLog.d("BluetoothWire",Error);
				return Result.Error(Error);
			}

		    try { tmpSocket.connect(); }
		    catch (IOException e)
		    {
		        // Попытка закрыть сокет
		    	try { tmpSocket.close(); } catch (IOException e2) { }

				// Проверяем, не идет ли сейчас подключение другого профиля
				try
				{
				    // After both attempts fail, the code checks whether a headset, health or A2DP
				    // profile is still connecting, so it can return a retry hint. Exceptions from
				    // these queries are ignored, and the generic socket error is returned instead.
				    if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTING)
				    {
						Error = "At this time there is a headset connection, try again later";
						MyLog.d("BluetoothWire",Error);
						return Result.Error(Error);
				    }
				    if (adapter.getProfileConnectionState(BluetoothProfile.HEALTH) == BluetoothProfile.STATE_CONNECTING)
				    {
						Error = "At this time there is a health connection, try again later";
						MyLog.d("BluetoothWire",Error);
						return Result.Error(Error);
				    }
				    if (adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTING)
				    {
						Error = "At this time there is an Advanced Audio connection, try again later";
						MyLog.d("BluetoothWire",Error);
						return Result.Error(Error);
				    }
				}
				catch (Exception e2) {};

				// Если подключение не удалось, посылаем сообщение об ошибке
				Error = "Socket connect error: " + e.getMessage();
				MyLog.d("BluetoothWire",Error);
				return Result.Error(Error);
		    }
	    }
	    // The socket is kept only after a connect call succeeds.
	    mmSocket = tmpSocket;
	    
	    InputStream tmpIn = null; 
	    OutputStream tmpOut = null; 
	    
	    // Создание входного и выходного потоков
	    try { tmpIn = mmSocket.getInputStream(); tmpOut = mmSocket.getOutputStream(); } 
	    catch (IOException e)
	    {
	        // Попытка закрыть сокет
	    	try { mmSocket.close(); } catch (IOException e2) { }
	    	// Cleared so that a later disconnect does not close this socket a second time.
	    	mmSocket = null;
			String Error = "Stream create error: " + e.getMessage();
			MyLog.d("BluetoothWire",Error);
			return Result.Error(Error);
	    	
	    }
	    mmInStream = tmpIn; mmOutStream = tmpOut; 
	    
	    MyLog.d("BluetoothWire","Socket connect is OK");
	    
	    return Result.Success();
 	}

	@Override
	public Result disconnect() 
	{
		MyLog.d("BluetoothWire","Socet disonnect...");
		
		// Streams are dropped before the socket closes, so read and write cannot reach a closing
		// socket through this wire.
		mmOutStream = null;
		mmInStream = null;
		
	    if (mmSocket != null) 
	    {	
	    	try { mmSocket.close(); } 
	    	catch (IOException e) 
	    	{
	    		// On a close failure the method returns early, so btDevice stays set and the
	    		// adapter is not powered off.
	    		mmSocket = null;
				String Error = "Socet disonnect error: " + e.getMessage();
				MyLog.d("BluetoothWire",Error);
				return Result.Error(Error);	
	    	}
	    }

	    mmSocket = null;
	    btDevice = null;
	    
	    MyLog.d("BluetoothWire","Socet disonnected");	    
	    if (turnedOff)
	    {
			bluetoothSystem.setPowerOff();
			turnedOff = false;	    	
	    }	    
	    return Result.Success();
	}
	
	@Override
	public int read(byte[] buffer) throws IOException
	{
	    // Blocks until data arrives and returns the byte count, or -1 at end of stream; it needs a
	    // prior successful connect.
	    return mmInStream.read(buffer);
	}

	@Override
	public void write(byte[] buffer) throws IOException
	{
	    mmOutStream.write(buffer);
	}
	
	@Override
	protected void fillDeviceSettings(DeviceSettings deviceSettings)
	{
		// btDevice is set once getRemoteDevice succeeds and is cleared by disconnect, so settings
		// are filled only between those points.
		if (btDevice != null)
		{
	    	// Заносим адрес и имя устройства в настройки
			deviceSettings.Bluetooth_Address = btDevice.getAddress();
			deviceSettings.Bluetooth_Name = btDevice.getName();
		}
	}
	
	// -------------------------------------------------------------------------------------------

	public class BluetoothWireReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context _context, Intent intent)
		{
			String action = intent.getAction();
			
	        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) || 
	        		BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
	        {
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Broadcasts for other devices are ignored; only a drop of this wire's address
	            // stops it with the connection-lost error.
	            if (device.getAddress().equals(btAddress)) stopByError(Result.Error(mainService.getString(R.string.error_connection_was_lost)));
	        } 
		}
	}		
}
