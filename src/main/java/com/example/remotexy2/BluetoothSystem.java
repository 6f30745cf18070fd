/*
 * Wraps the default Bluetooth adapter for MainService, keeps the list of devices found by
 * discovery, and reports changes as AppMessage codes through service.sendMessage. When an adapter
 * exists, the constructor registers a receiver for found-device and adapter-state broadcasts, and
 * Destroy unregisters it. The receiver adds each newly seen device once and empties the list
 * whenever the adapter leaves STATE_ON. The adapter-touching methods do nothing when the adapter
 * is missing, and getState then reports STATE_OFF.
 */
package com.example.remotexy2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class BluetoothSystem 
{
	private BluetoothAdapter   bluetoothAdapter = null;
	/**
	 * Shared by the search methods and the receiver; getDevicesArrayList returns this same list
	 * object, so callers see its later changes.
	 */
	private ArrayList<BluetoothDevice> devices = null;

	MainService service;
	BluetoothSystemReceiver receiver = null;

	BluetoothSystem(MainService service1) 
	{
		service = service1;
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		devices = new ArrayList<BluetoothDevice>();
		
		// Without Bluetooth hardware the receiver stays null, which is what lets Destroy skip
		// unregistering.
		if (bluetoothAdapter != null) 
		{
			receiver = new BluetoothSystemReceiver();
			service.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			service.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
	}
	
	public void  Destroy()
	{
		if (receiver != null) 	service.unregisterReceiver(receiver);
	}
	
	public boolean  getSupported()
	{
		if (bluetoothAdapter != null) return true;
		return false;
	}

	public synchronized int getState() 
	{
		if (bluetoothAdapter != null) 
		{ 
			return bluetoothAdapter.getState();
		}
		// With no adapter, callers see missing hardware as a switched-off adapter.
		return BluetoothAdapter.STATE_OFF;
	}
	
	public synchronized BluetoothAdapter  getAdapter()
	{
		return bluetoothAdapter;
	}

	public synchronized void setPowerOn()
	{
        if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled()))
        {
        	MyLog.d("BluetoothSystem","Bluetooth adapter turn on...");
        	// The adapter finishes turning on later; the change arrives as ACTION_STATE_CHANGED,
        	// which the receiver turns into BluetoothSystem_CHANGE_STATE.
        	bluetoothAdapter.enable();
        }
	}

	public synchronized void setPowerOff()
	{
        if ((bluetoothAdapter != null) && (bluetoothAdapter.isEnabled()))
        {
        	MyLog.d("BluetoothSystem","Adapter adapter turn off...");
        	bluetoothAdapter.disable();
        }
	}

	public ArrayList<BluetoothDevice> getDevicesArrayList() 
	{
		return devices;
	}

	public synchronized void SearchDevice()
	{
		if (bluetoothAdapter != null)
		{
			// The list is emptied and the update is sent before discovery starts, so a list shown
			// on screen clears at once and refills as ACTION_FOUND broadcasts arrive.
			devices.clear();
			service.sendMessage(AppMessage.BluetoothSystem_DEVICES_UPDATE);
			MyLog.d("BluetoothSystem","Start search device");
			bluetoothAdapter.startDiscovery();
		}		
	}

	public synchronized void StopSearchDevice()
	{
		if (bluetoothAdapter != null)
		{
			MyLog.d("BluetoothSystem","Stop search device");
			bluetoothAdapter.cancelDiscovery();	
		}
	}
	
	public synchronized void ResetSearchDevice()
	{
		if (bluetoothAdapter != null)
		{
			// Stops discovery first so that no ACTION_FOUND arriving afterwards refills the list
			// that is cleared next.
			StopSearchDevice();
			devices.clear();
			service.sendMessage(AppMessage.BluetoothSystem_DEVICES_UPDATE);
		}
	}
	
	public String  getDeviceAddress(int position) 
	{
		// Only positions inside the current list give an address; for example, position 3 with
		// three devices found returns null.
		if (position < devices.size())
		{
			return devices.get(position).getAddress();
		}
		return null;
	}

	// -------------------------------------------------------------------------------------------	

	public class BluetoothSystemReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context _context, Intent intent)
		{
			String action = intent.getAction();
			
	        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) 
	        {
    			// Sent for every state broadcast, including the TURNING_ON and TURNING_OFF steps,
    			// before the state is even read.
    			service.sendMessage(AppMessage.BluetoothSystem_CHANGE_STATE);

    			// Получаем текущее состояние bluetooth адаптера
	            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

	            // Если bluetooth включен
	            if (state == BluetoothAdapter.STATE_ON) 
	            {
	            	MyLog.d("BluetoothSystem","Bluetooth adapter turn ON");
	            }
	            
	            // Если bluetooth выключен
	            if (state == BluetoothAdapter.STATE_OFF)
	            {
	            	MyLog.d("BluetoothSystem","Bluetooth adapter turn OFF");
	            }
	            
	            // Any state other than STATE_ON empties the list; the size check avoids sending an
	            // update message when there is nothing to clear.
	            if ((state != BluetoothAdapter.STATE_ON) && (devices.size() > 0)) 
	            {
	            	devices.clear();
		        	service.sendMessage(AppMessage.BluetoothSystem_DEVICES_UPDATE);
	            }

	        } 
	        else if (BluetoothDevice.ACTION_FOUND.equals(action)) 
	        {
	            // Получаем объект bluetooth устройства
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Repeated ACTION_FOUND broadcasts for a device already in the list are ignored,
	            // so each device appears once and triggers one update.
	            int index = devices.indexOf(device); 
	            if (index < 0)
	            {
		            MyLog.d("BluetoothSystem","Search new device: "+ device.getAddress());
		            devices.add(device);
		        	service.sendMessage(AppMessage.BluetoothSystem_DEVICES_UPDATE);
	            }
	        }
		}
	}		
}
