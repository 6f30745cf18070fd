/*
 * Screen that shows the Bluetooth power switch and the list of discovered devices, and opens a
 * connection when a device is tapped. onCreate builds the layout and listeners, and initialize
 * supplies the Bluetooth system, syncs the switch and attaches the list adapter. onMessage resyncs
 * the switch on state changes and starts discovery one second after the adapter reports ON. On
 * device updates it swaps the adapter's list. An OK result with data for request 1 from the opened
 * device screen closes this screen.
 */
package com.synofen.remotexy2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synofen.remotexy2.bluetooth.BluetoothSystem;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ImageButton;
import com.synofen.remotexy2.ui.ScreenLayout;
import com.synofen.remotexy2.view.ViewSwitch;

import java.util.ArrayList;

public class BluetoothActivity extends BaseActivity
{
	private BluetoothSystem bluetoothSystem = null;
	
	private ViewSwitch vsBluetoothSwitch;
	private ListView lvDevices;
	private BluetoothDevicesAdapter adapter = null;
	/**
	 * Holds the delayed discovery start; onDestroy clears it so that no discovery begins after
	 * this screen is gone.
	 */
	private final Handler discoveryHandler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        ScreenLayout layout = new ScreenLayout(this);
        layout.setView(Layout.activity_bluetooth);
        this.setContentView(layout);
        layout.titleBar.setTitle(getString(ResourceIds.activity_bluetooth_classic));
        layout.titleBar.addBackButton(this);

        vsBluetoothSwitch = findViewById(ViewId.bluetooth_Switch);
        lvDevices = findViewById(ViewId.bluetooth_DevicesListView);
        
		ImageButton btSearch = new ImageButton(this)
    	{
    		@Override
    		public void onClick() 
    		{
    			if (bluetoothSystem != null)
    			{
    				// Включаем поиск Bluetooth устройств
    				if (bluetoothSystem.getState() == BluetoothAdapter.STATE_ON) bluetoothSystem.startDiscovery();	
    			} 			
    		}
    	};
		btSearch.setImage(BitmapFactory.decodeResource(getResources(), Drawable.find3x));
		layout.titleBar.addRightButton(btSearch);

        vsBluetoothSwitch.setOnSwitchListener(new  Runnable()
        {
			@Override
			public void run() 
			{
				// bluetoothSystem stays null until initialize runs, so taps before that are
				// ignored.
				if (bluetoothSystem != null)
				{
					// Position 1 means on and 0 means off, the same mapping that
					// updateBluetoothSwitch writes.
					if (vsBluetoothSwitch.position == 1) bluetoothSystem.turnOn();
					else bluetoothSystem.turnOff();
				}
			}
        });

        // Установка обработчика выбора элемента списка 
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	// Проверяем системный интерфейса
            	if (bluetoothSystem != null)
            	{
            		// Если Bluetooth включено, поверяем что у нас выбраное устройство
            		if (bluetoothSystem.getState() == BluetoothAdapter.STATE_ON)
            		{
            			// Получаем выбранное устройство; null when position is past the end of
            			// the list, for example when the list was cleared between drawing and the tap.
            			BluetoothDevice device = (BluetoothDevice)adapter.getItem(position);
            			if (device != null)
            			{
            				// Builds connection settings from the tapped device's name and
            				// address; request code 1 is what onActivityResult checks before
            				// finishing.
            				ConnectionSettings ds = ConnectionSettings.createBluetooth(device.getName(), device.getAddress());
            				app.openDeviceWithRequest(BluetoothActivity.this, ds, 1);
            			}
            		}
            	}
            }
        });
    }
    
    /**
     * Maps the adapter state onto the switch. ON and OFF unblock it at positions 1 and 0.
     * TURNING_ON and TURNING_OFF block it at the target position, so it cannot be toggled
     * mid-change. Any other state leaves the switch untouched. The state is returned so onMessage
     * can decide whether to start discovery.
     */
    public int updateBluetoothSwitch (){
		int state =  bluetoothSystem.getState();
		
		if (state == BluetoothAdapter.STATE_ON) { 
			vsBluetoothSwitch.setBlocked(false);
			vsBluetoothSwitch.setPosition(1); 
		} else if (state == BluetoothAdapter.STATE_OFF) { 
			vsBluetoothSwitch.setBlocked(false);
			vsBluetoothSwitch.setPosition(0); 
		} else if (state == BluetoothAdapter.STATE_TURNING_ON) {
			vsBluetoothSwitch.setBlocked(true);
			vsBluetoothSwitch.setPosition(1);  
		} else if (state == BluetoothAdapter.STATE_TURNING_OFF) { 
			vsBluetoothSwitch.setBlocked(true);
			vsBluetoothSwitch.setPosition(0); 
		}
		return state;		
    }
    
	@Override
	public void initialize() 
	{
		// Получаем интерфейс модуля Bluetooth 
		bluetoothSystem = app.getBluetoothSystem();
		updateBluetoothSwitch();
		// The list adapter is created only here, so onMessage device updates assume initialize has
		// already run.
		adapter = new BluetoothDevicesAdapter(bluetoothSystem.getDiscoveredDevices());
		lvDevices.setAdapter(adapter);
	}

	@Override
	public void onShutdown() 
	{
		// Stops any scan this screen started, because discovery would otherwise keep running after
		// the screen shuts down.
		bluetoothSystem.cancelDiscovery();
	}

	@Override
	protected void onDestroy()
	{
		discoveryHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onMessage(AppEvent message) 
	{
		if (message.type == AppEvent.EventType.BLUETOOTH_SYSTEM_CHANGE_STATE)
		{
			int state = updateBluetoothSwitch();
			if (state == BluetoothAdapter.STATE_ON)
			{
				// Discovery starts 1000 ms after the adapter reports ON; each ON message posts its
				// own runnable.
				discoveryHandler.postDelayed(new Runnable(){
			        public void run() {
			        	discoveryHandler.removeCallbacks(this);
			            bluetoothSystem.startDiscovery();
			 
			        }}, 1000);
				
			} 
		}
		else if (message.type == AppEvent.EventType.BLUETOOTH_SYSTEM_DEVICES_UPDATE)
		{
			// BluetoothSystem hands out copies of its list, so the adapter takes a new one.
			adapter.devices = bluetoothSystem.getDiscoveredDevices();
			// Both the data-set notification and invalidateViews are used so that rows already on
			// screen redraw with the new list.
			adapter.notifyDataSetChanged();
			lvDevices.invalidateViews();
		}
	}

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 with RESULT_OK and non-null data closes this screen; cancelling the
        // device screen returns here.
        if ((data != null) && (requestCode == 1) && (resultCode == RESULT_OK))
        {
        	finish();
        }
    }

	//Этот класс требуется, что-бы дальше использовать ф-ию invalidateViews() с listview. Это позволяет нам правильно перерисовать таблицу
    public class BluetoothDevicesAdapter extends BaseAdapter 
    {
    	/**
    	 * A copy of BluetoothSystem's list, replaced on each update.
    	 */
    	ArrayList<BluetoothDevice> devices;

    	BluetoothDevicesAdapter(ArrayList<BluetoothDevice> devices)
    	{
    		this.devices = devices;
    	}

		@Override
		public int getCount()
		{
			return devices.size();
		}

		@Override
		public Object getItem(int i) 
		{
			// Positions past the end give null, which the item-click handler checks before using
			// the device.
			return i < devices.size() ? devices.get(i) : null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// The row layout is inflated only when the list has no recycled view to reuse.
			LayoutInflater inflater = LayoutInflater.from(BluetoothActivity.this);
			// Если пусто, то формируем
			if (convertView == null) convertView = inflater.inflate(Layout.listview_bluetooth, parent, false);
			// Получаем доступ к элементам строки
			TextView text_main	= convertView.findViewById(ViewId.textView_main);
			TextView text_code	= convertView.findViewById(ViewId.textView_code);
			// ListView asks only for positions below getCount, so this direct get stays inside the
			// current list.
			BluetoothDevice  device = devices.get(position);
			// Заносим в нее имя и адрес устройства
			text_main.setText(device.getName());
			text_code.setText(device.getAddress());
			return convertView;
		}
    }

}
