/*
 * Shows a Wi-Fi network picker made of three parts: a switch that mirrors and toggles the radio, a
 * list of scanned networks, and a dialog that turns a chosen network, port and password into
 * connection settings. onCreate wires the views and listeners, but those listeners do nothing
 * until initialize fetches the WifiSystem from app, fills the adapter and, if the list is empty,
 * starts a scan. After that, onMessage keeps the switch and list in step with WifiSystem's events.
 * Opening a device uses request code 1, and a matching OK result with data closes this screen.
 */
package com.synofen.remotexy2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synofen.remotexy.free.R;
import com.synofen.remotexy2.bluetooth.WifiSystem;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.view.ViewSwitch;

import java.util.ArrayList;

public class WifiActivity extends BaseActivity {

    ViewSwitch wifiSwitch;
	private ListView devicesListView;
	
    /**
     * Set in initialize and null until then, which is what the listener null checks test for.
     */
    WifiSystem wifiController = null;
    WifiListAdapter wifiListAdapter = null;
	
	private int updateSwitch(){
		//update the switch from the current Wi-Fi state and return that state
		int mode=wifiController.getWifiState();
		// State 3 unblocks the switch in the on position and 1 unblocks it off, while 2 and 0
		// block it on and off. Any other value leaves the switch as it was but is still returned.
		if(mode==3){
			wifiSwitch.setBlocked(false);
			wifiSwitch.setPosition(1);
		}else if(mode==1){
			wifiSwitch.setBlocked(false);
			wifiSwitch.setPosition(0);
		}else if(mode==2){
			wifiSwitch.setBlocked(true);
			wifiSwitch.setPosition(1);
		}else if(mode==0){
			wifiSwitch.setBlocked(true);
			wifiSwitch.setPosition(0);
		}
		return mode;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     // Only request code 1 from showConnectDialog counts here; a cancelled result or one without
     // data keeps this screen open.
     if((data != null) && (requestCode == 1) && (resultCode == RESULT_OK))
       finish();
   }
	  
	  
	@Override
	public final void onShutdown() {
	}

	@Override
	public final void onMessage(AppEvent event) {
		if( event.type == AppEvent.EventType.WIFI_SYSTEM_CHANGE_STATE){
			// A scan starts only when the new state is 3, the same state that the search button
			// and list clicks require.
			if(updateSwitch()==3){
				wifiController.startSearch();
			}
		}else if( event.type == AppEvent.EventType.WIFI_SYSTEM_DEVICES_UPDATE){
			// WifiSystem hands out copies of its list, so the adapter takes a new one.
			wifiListAdapter.devices = wifiController.getDevices();
			// Redraws the visible rows so that getView reads from the newly assigned list.
			devicesListView.invalidateViews();
		}
	}
	
	public final void showConnectDialog(WifiSystem.WifiDevice sr){
		
		final Dialog d = new Dialog(this);
        d.setContentView(R.layout.dialog_connect_wifi);
        d.setTitle(sr.ssid);
        
        int type=WifiSystem.findSecurityIndex(sr.capabilities);
        // Security index 9 hides the password row, but the field still exists and its empty text
        // still goes into the settings.
        if(type==9){
        	LinearLayout  passwordLayout=d.findViewById(R.id.dialog_connect_wifi_layout_Password);
        	passwordLayout.setVisibility(View.GONE);
        }
        
        final EditText  passwordEditText= d.findViewById(R.id.dialog_connect_wifi_edittext_Password);
        final EditText  portEditText= d.findViewById(R.id.dialog_connect_wifi_edittext_Port);
        // The port field is prefilled with 6377 and can be edited.
        portEditText.setText(String.valueOf(6377));
        
        Button connectButton = d.findViewById(R.id.dialog_connect_wifi_button_Connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the port is parsed, so an invalid port leaves no dialog
                // open to correct it.
                d.dismiss();

                int port;
                try {
                    // Empty text or text that is not a whole number, such as "abc", throws here;
                    // the toast is shown and no connection is attempted.
                    port = Integer.parseInt(portEditText.getText().toString());
                }
                catch (NumberFormatException e)  {
                    Toast toast = Toast.makeText(getApplicationContext(), "Port error", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                ConnectionSettings settings = ConnectionSettings.createWifi(sr.ssid, sr.bssid, port, passwordEditText.getText().toString());
                // Request code 1 is the value onActivityResult checks before finishing.
                app.openDeviceWithRequest(WifiActivity.this, settings, 1);
            }
        });
        
        Button cancelButton = d.findViewById(R.id.dialog_connect_wifi_button_Cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling only closes the dialog; nothing is sent to WifiSystem.
                d.cancel();
            }
        });
        
        d.show();
	}
	
	@Override
	public final void initialize() {
		
		wifiController=app.getWifiSystem();
		
		// Must run after onCreate, since updateSwitch and setAdapter use the views found there.
		updateSwitch();
		
		wifiListAdapter= new WifiListAdapter(wifiController.getDevices());
		devicesListView.setAdapter(wifiListAdapter);
		
		//initiate scan
		if(wifiController.getWifiState()==3){
				if(wifiController.getDevices().isEmpty()){
					wifiController.startSearch();
				}
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi);
		
        wifiSwitch = findViewById(R.id.wifi_Switch);
        devicesListView= findViewById(R.id.wifi_DevicesListView);

        ImageButton  searchBtn = findViewById(R.id.wifi_Search);
        ImageButton  closeBtn = findViewById(R.id.wifi_Close);
       
        wifiSwitch.setOnSwitchListener(new Runnable() {
            public void run() {
                // Touches before initialize are ignored here because wifiController is still null;
                // the search and item listeners use the same check.
                if(wifiController!=null) {
                    // The switch stays blocked until a state-change message lets updateSwitch
                    // unblock it on ENABLED or DISABLED.
                    wifiSwitch.setBlocked(true);
                    // Position 1 turns Wi-Fi on, and any other position turns it off.
                    if(wifiSwitch.position==1) wifiController.turnOnWifi();
                    else wifiController.turnOffWifi();
                }
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(wifiController!=null && wifiController.getWifiState()==3)
                    wifiController.startSearch();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(wifiController!=null && wifiController.getWifiState()==3) {
                    // getItem yields null for a position past the end of the list, and the null
                    // check below skips that case.
                    WifiSystem.WifiDevice device = (WifiSystem.WifiDevice) wifiListAdapter.getItem(position);
                    if(device!=null)
                        showConnectDialog(device);
                }
            }
        });
		
	}

    /**
     * Holds a copy of WifiSystem's list; an update replaces it before the list is redrawn.
     */
    public class WifiListAdapter extends BaseAdapter {
        ArrayList<WifiSystem.WifiDevice> devices;

        WifiListAdapter(ArrayList<WifiSystem.WifiDevice> devices)
        {
            this.devices = devices;
        }

        public int getCount() {
            return devices.size();
        }

        public Object getItem(int index) {
            // An index beyond the list returns null instead of throwing; getView indexes directly
            // and relies on the list view passing valid positions.
            return ((index < devices.size())? devices.get(index):null);
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(WifiActivity.this);
            // A recycled row is reused as it is, and a new row is inflated only when none is
            // given.
            if(convertView==null) {
                convertView = inflater.inflate(R.layout.listview_bluetooth, parent, false);
            }

            TextView text_main = convertView.findViewById(R.id.textView_main);
            TextView text_code = convertView.findViewById(R.id.textView_code);

            WifiSystem.WifiDevice device = devices.get(position);
            text_main.setText(device.ssid);
            // The second line of each row shows the name that getSecurityName gives for the
            // network's security index.
            int sec = WifiSystem.findSecurityIndex(device.capabilities);
            text_code.setText(WifiSystem.getSecurityName(sec));

            return convertView;
        }

    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
