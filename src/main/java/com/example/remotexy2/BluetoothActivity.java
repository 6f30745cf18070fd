package com.example.remotexy2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists discovered Bluetooth devices, mirrors the adapter power in the switch, and opens
 * DeviceActivity for the chosen device.
 */
public class BluetoothActivity extends AppActivity
{
	private BluetoothSystem bluetoothSystem = null;
	
	private ViewSwitch vsBluetoothSwitch;
	private ListView lvDevices;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
    	// requestWindowFeature must be called before setContentView, otherwise it throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        this.setContentView(R.layout.activity_bluetooth);

        vsBluetoothSwitch = (ViewSwitch)findViewById(R.id.bluetooth_Switch);
        lvDevices = (ListView)findViewById(R.id.bluetooth_DevicesListView);
        
		ImageButton btSearch = (ImageButton)findViewById(R.id.bluetooth_search);
		ImageButton btClose = (ImageButton)findViewById(R.id.bluetooth_close);

        vsBluetoothSwitch.setOnSwitchListener(new  Runnable()
        {
			@Override
			public void run() 
			{
				// bluetoothSystem stays null until onStartActivity runs after binding, so taps
				// before that are ignored.
				if (bluetoothSystem != null)
				{
					// Position 1 means on and 0 means off, the same mapping used by
					// updateBluetoothSwitch.
					if (vsBluetoothSwitch.position == 1) bluetoothSystem.setPowerOn();
					else bluetoothSystem.setPowerOff();
				}
			}
        });

        btSearch.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			if (bluetoothSystem != null)
    			{
    				// Включаем поиск Bluetooth устройств
    				if (bluetoothSystem.getState() == BluetoothAdapter.STATE_ON) bluetoothSystem.SearchDevice();	
    			} 			
    		}
    	});
		
        btClose.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			finish();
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
            			// Получаем адрес выбраного устройства
            			String btAdress = bluetoothSystem.getDeviceAddress(position);
            			// Null when position is past the end of the list, for example when the
            			// list was cleared between drawing and the tap.
            			if (btAdress != null)
            			{
            				DeviceSettings ds = new DeviceSettings(); 
            				ds.initBluetooth(btAdress);
            				service.startNewDevice(ds);
            		        Intent intentDeviceActivity = new Intent(BluetoothActivity.this, DeviceActivity.class);
            		    	// Request code 1 is checked in onActivityResult. An OK result with
            		    	// data closes this screen as well.
            		    	startActivityForResult(intentDeviceActivity, 1); 
            			}
            		}
            	}
            }
        });
    }
    
    /**
     * Settled states unlock the switch. Transitional states lock it at the target position. Any
     * other state leaves the switch unchanged. Needs bluetoothSystem to be set, and returns the
     * state it read.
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
    public void onDestroy() 
    {
        super.onDestroy();
    }

	@Override
	public void onStartActivity() 
	{
		// Получаем интерфейс модуля Bluetooth 
		bluetoothSystem = service.getBluetoothSystem();
		updateBluetoothSwitch();
		BluetoothDevicesAdapter adapter = new BluetoothDevicesAdapter(bluetoothSystem.getDevicesArrayList());
		lvDevices.setAdapter(adapter);
	}

	@Override
	public void onStopActivity() 
	{
	}
	
	@Override
	public void onMessageActivity(int message) 
	{
		if (message == AppMessage.BluetoothSystem_CHANGE_STATE)
		{
			int state = updateBluetoothSwitch();
			if (state == BluetoothAdapter.STATE_ON)
			{
				// Once the adapter reports on, discovery starts one second later on this thread's
				// Looper.
				Handler h  = new Handler();
				h.postDelayed(new Runnable(){
			        public void run() {
			        	h.removeCallbacks(this);
			            bluetoothSystem.SearchDevice();
			 
			        }}, 1000);
				
			} 
		}
		else if (message == AppMessage.BluetoothSystem_DEVICES_UPDATE)
		{
			// The adapter draws from the same list that BluetoothSystem fills and clears, so
			// redrawing is enough to show changes.
			lvDevices.invalidateViews();
		}
	}

    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK and non-null data closes this screen.
        if ((data != null) && (requestCode == 1) && (resultCode == RESULT_OK))
        {
        	finish();
        }
    }

	//Этот класс требуется, что-бы дальше использовать ф-ию invalidateViews() с listview. Это позволяет нам правильно перерисовать таблицу
    public class BluetoothDevicesAdapter extends BaseAdapter 
    {
    	/**
    	 * This is the same list object that BluetoothSystem mutates. It is never copied here.
    	 */
    	ArrayList<BluetoothDevice> arraylist;

    	BluetoothDevicesAdapter(ArrayList<BluetoothDevice> arraylist)
    	{
    		this.arraylist = arraylist;
    	}

		@Override
		public int getCount()
		{
			return arraylist.size();
		}

		@Override
		public Object getItem(int i) 
		{
			// Positions past the end return null instead of throwing.
			return i < arraylist.size() ? arraylist.get(i) : null;
		}

		@Override
		public long getItemId(int arg0) 
		{
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = LayoutInflater.from(BluetoothActivity.this);
			// Если пусто, то формируем
			if (convertView == null) convertView = inflater.inflate(R.layout.listview_bluetooth, parent, false);
			// Получаем доступ к элементам строки
			TextView text_main	= (TextView)convertView.findViewById(R.id.textView_main);
			TextView text_code	= (TextView)convertView.findViewById(R.id.textView_code);
			BluetoothDevice  classInstance = arraylist.get(position);
			// Заносим в нее имя и адрес устройства
			text_main.setText(classInstance.getName());
			text_code.setText(classInstance.getAddress());
			return convertView;
		}
    }

}
