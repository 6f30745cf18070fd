package com.synofen.remotexy2;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.synofen.remotexy.free.R;

public class WifiActivity extends BaseActivity {

    ViewSwitch wifiSwitch;
	private ListView devicesListView;
	
    WifiController wifiController = null;
	
	private int updateSwitch(){
		//update the switch from the current Wi-Fi state and return that state
		int mode=wifiController.getWifiState();
		// States 3 and 1 unlock the switch; 2 and 0 lock it, shown on and off. Any other value
		// leaves the switch unchanged but is still returned.
		if(mode==3){
			wifiSwitch.setLocked(false);
			wifiSwitch.setState(1);
		}else if(mode==1){
			wifiSwitch.setLocked(false);
			wifiSwitch.setState(0);
		}else if(mode==2){
			wifiSwitch.setLocked(true);
			wifiSwitch.setState(1);
		}else if(mode==0){
			wifiSwitch.setLocked(true);
			wifiSwitch.setState(0);
		}
		return mode;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     // Closes only on request code 1 with result code -1 (RESULT_OK) and a returned Intent; a null
     // Intent keeps the activity open.
     if((data != null) && (requestCode == 1) && (resultCode == -1))
       finish();
   }
	  
	  
	@Override
	public final void onSuspend() {
	}

	@Override
	public final void onWifiEvent(int code) {
		if( code == 3){
			// A scan starts only if the refreshed state is 3; in any other state the event just
			// updates the switch.
			if(updateSwitch()==3){
				wifiController.startScan();
			}
		}else if( code == 4){
			devicesListView.invalidateViews();
		}
	}
	
	public final void showConnectDialog(ScanResult sr){
		
		// This runs before the dialog is built, so it happens even if the user cancels.
		wifiController.prepareConnect();
		final ScanResult scanResult=sr;
		final Dialog d = new Dialog(this);
        d.setContentView(R.layout.dialog_connect_wifi);
        d.setTitle(sr.SSID);
        
        int type=WifiController.getSecurityType(sr.capabilities);
        // Type 9 only hides the password row; the field is still passed to the connect listener.
        if(type==9){
        	LinearLayout  passwordLayout=(LinearLayout)d.findViewById(R.id.dialog_connect_wifi_layout_Password);
        	passwordLayout.setVisibility(View.GONE);
        }
        
        final EditText  passwordEditText= (EditText)d.findViewById(R.id.dialog_connect_wifi_edittext_Password);
        final EditText  portEditText= (EditText)d.findViewById(R.id.dialog_connect_wifi_edittext_Port);
        portEditText.setText(String.valueOf(6377));
        
        Button connectButton = (Button) d.findViewById(R.id.dialog_connect_wifi_button_Connect);
        connectButton.setOnClickListener(new ConnectClickListener(this,d,portEditText,scanResult,passwordEditText));
        
        Button cancelButton = (Button) d.findViewById(R.id.dialog_connect_wifi_button_Cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this,d));
        
        d.show();
	}
	
	@Override
	public final void initialize() {
		
		wifiController=app.getWifiController();
		
		updateSwitch();
		
		WifiListAdapter wifiListAdapter= new WifiListAdapter(this,wifiController.getScanResults());
		devicesListView.setAdapter(wifiListAdapter);
		
		//initiate scan
		if(wifiController.getWifiState()==3){
				// Scans only when Wi-Fi is in state 3 and no results exist yet, so existing
				// results are shown without a rescan.
				if(wifiController.getScanResults().isEmpty()){
					wifiController.startScan();
				}
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi);
		
        wifiSwitch = (ViewSwitch) findViewById(R.id.wifi_Switch);
        devicesListView= (ListView) findViewById(R.id.wifi_DevicesListView);

        ImageButton  searchBtn = (ImageButton) findViewById(R.id.wifi_Search);
        ImageButton  closeBtn = (ImageButton) findViewById(R.id.wifi_Close);
       
        wifiSwitch.setOnChangeListener(new SwitchChangeListener(this));
        searchBtn.setOnClickListener(new SearchClickListener(this));
        closeBtn.setOnClickListener(new CloseClickListener(this));
        devicesListView.setOnItemClickListener(new DeviceItemClickListener(this));
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
