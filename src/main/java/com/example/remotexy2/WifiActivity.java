/*
 * Shows the Wi-Fi scan results held by the service's WifiSystem and lets the user power the
 * adapter, rescan and connect to a listed network. onCreate only builds views and listeners.
 * wifiSystem stays null until onStartActivity fetches it, so the switch, search and list listeners
 * check it first. After that, service messages drive the screen: 3 resyncs the switch and 4
 * refreshes the list. Choosing a network hands DeviceSettings to the service and starts
 * DeviceActivity, and a RESULT_OK with data closes this screen too.
 */
package com.example.remotexy2;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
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

import java.util.ArrayList;

public class WifiActivity extends AppActivity {

    private WifiSystem wifiSystem = null;
    private ViewSwitch vsWifiSwitch;
    private ListView lvDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi);

        // Включатель WiFi
        vsWifiSwitch = (ViewSwitch)findViewById(R.id.wifi_Switch);

        // Список устройств
        lvDevices = (ListView)findViewById(R.id.wifi_DevicesListView);

        // Кнопка "Сканировать"
        ImageButton btSearch = (ImageButton) findViewById(R.id.wifi_Search);

        // Кнопка "Закрыть"
        ImageButton btClose = (ImageButton) findViewById(R.id.wifi_Close);

        // ViewSwitch calls this after a user toggle has already updated position. The switch stays
        // blocked until a state message makes updateWifiSwitch unblock it on ENABLED or DISABLED.
        // That resync goes through setPosition, so it does not call this listener again.
        vsWifiSwitch.setOnSwitchListener(new Runnable() {
            public void run() {
                if(wifiSystem!=null) {
                    vsWifiSwitch.setBlocked(true);
                    if(vsWifiSwitch.position==1) wifiSystem.setPowerOn();
                    else wifiSystem.setPowerOff();
                }
            }
        });

        btSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Поиск устройств
                if(wifiSystem!=null) {
                    // A scan is requested only while the adapter is fully enabled; in any other
                    // state the button does nothing.
                    int state = wifiSystem.getState();
                    if(state == WifiManager.WIFI_STATE_ENABLED) {
                        wifiSystem.SearchDevice();
                    }
                }
            }
        });

        btClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        // Событие на щелчок по списку устройств
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if(wifiSystem != null) {
                    int state = wifiSystem.getState();
                    if(state == WifiManager.WIFI_STATE_ENABLED) {

                        // position indexes the live device list, which may have been cleared since
                        // the row was drawn. An out-of-range index yields null and the tap is
                        // ignored.
                        ScanResult scanResult = wifiSystem.getDeviceFromScanResult(position);
                        if(scanResult!=null) {
                            selectDevice(scanResult);
                        }

                    }
                }
            }
        });

    }

    public void selectDevice(final ScanResult wifiScanResult) {

        wifiSystem.getManager();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_connect_wifi);
        dialog.setTitle(wifiScanResult.SSID);

        // Если устройство не защищено, то строка с паролем не отображается
        int secure = WifiSystem.getSecureType(wifiScanResult.capabilities);
        // For an open network the password row is hidden.
        if(secure==WifiSystem.SECURE_TYPES_OPEN) {
            LinearLayout linearPass = (LinearLayout) dialog.findViewById(R.id.dialog_connect_wifi_layout_Password);
            linearPass.setVisibility(View.GONE);
        }

        final EditText et_pass = (EditText) dialog.findViewById(R.id.dialog_connect_wifi_edittext_Password);
        final EditText et_port = (EditText) dialog.findViewById(R.id.dialog_connect_wifi_edittext_Port);
        et_port.setText(String.valueOf(6377));

        Button bt_Connect = (Button) dialog.findViewById(R.id.dialog_connect_wifi_button_Connect);
        bt_Connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog is dismissed before the port is parsed. A port that is not an integer
                // shows a toast, and the user must pick the network again.
                dialog.dismiss();

                // Разбираем значение порта и введённый пароль
                int port;
                String password;
                try {
                    port = Integer.parseInt(et_port.getText().toString());
                }
                catch (NumberFormatException e)  {
                    Toast toast = Toast.makeText(getApplicationContext(), "Port error", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                password = et_pass.getText().toString();

                DeviceSettings ds = new DeviceSettings();
                ds.initWifi(wifiScanResult.SSID, port, password);
                service.startNewDevice(ds);

                Intent intentDeviceActivity = new Intent(WifiActivity.this, DeviceActivity.class);
                // Request code 1 is the one onActivityResult checks to close this screen.
                startActivityForResult(intentDeviceActivity, 1);
            }
        });

        Button bt_Cancel = (Button) dialog.findViewById(R.id.dialog_connect_wifi_button_Cancel);
        bt_Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Holds the same list object WifiSystem refills, so getCount reads the live size and message 4
     * notifies the adapter that the data set changed.
     */
    public class WiFiDevicesAdapter extends BaseAdapter {
        ArrayList<ScanResult> arraylist;

        WiFiDevicesAdapter(ArrayList<ScanResult> arraylist)
        {
            this.arraylist = arraylist;
        }

        public int getCount() {
            return arraylist.size();
        }

        public Object getItem(int index) {
            // An index past the end of the list yields null instead of throwing.
            return ((index < arraylist.size())? arraylist.get(index):null);
        }

        public long getItemId(int index) {
            return index;
        }

        /**
         * Reuses the recycled row when one is given and inflates the row layout otherwise. Each
         * row shows the network name and the security label built by getSecureType and
         * getSecureName.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(WifiActivity.this);
            if(convertView==null) {
                convertView = inflater.inflate(R.layout.listview_bluetooth, parent, false);
            }

            TextView text_main = (TextView) convertView.findViewById(R.id.textView_main);
            TextView text_code = (TextView) convertView.findViewById(R.id.textView_code);

            ScanResult classInstance = arraylist.get(position);
            text_main.setText(classInstance.SSID);
            int sec = WifiSystem.getSecureType(classInstance.capabilities);
            text_code.setText(WifiSystem.getSecureName(sec));

            return convertView;
        }

    }

    /**
     * Settled states unlock the switch, ENABLING and DISABLING lock it at the target side, and any
     * other state leaves it as it is. The state is returned so onMessageActivity can start a scan
     * once it is ENABLED. setPosition does not fire the switch listener, so mirroring the system
     * state never issues a power command.
     */
    public int updateWifiSwitch() {
        int state =  wifiSystem.getState();
        if(state == WifiManager.WIFI_STATE_ENABLED) {
            // Wi-Fi адаптер включен
            vsWifiSwitch.setBlocked(false);
            vsWifiSwitch.setPosition(1);
        } else
        if(state == WifiManager.WIFI_STATE_DISABLED) {
            // Wi-Fi адаптер выключен
            vsWifiSwitch.setBlocked(false);
            vsWifiSwitch.setPosition(0);
        } else
        if(state == WifiManager.WIFI_STATE_ENABLING) {
            // Wi-Fi адаптер в процессе включения
            vsWifiSwitch.setBlocked(true);
            vsWifiSwitch.setPosition(1);
        } else
        if(state == WifiManager.WIFI_STATE_DISABLING) {
            // Wi-Fi адаптер в процессе выключения
            vsWifiSwitch.setBlocked(true);
            vsWifiSwitch.setPosition(0);
        }
        return state;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStartActivity() {
        // получаем от сервиса систему Wi-Fi
        wifiSystem = service.getWifiSystem();

        // Fetches wifiSystem, syncs the switch and attaches an adapter over the WifiSystem list. A
        // scan starts only when the adapter is enabled and the list is empty, so coming back to
        // the screen keeps earlier results.
        updateWifiSwitch();

        // Обновляем список устройств
        WiFiDevicesAdapter adapter = new WiFiDevicesAdapter(wifiSystem.getDevicesArrayList());
        lvDevices.setAdapter(adapter);

        if(wifiSystem.getState()==WifiManager.WIFI_STATE_ENABLED) {
            if(wifiSystem.getDevicesArrayList().isEmpty())
                wifiSystem.SearchDevice();
        }
    }

    @Override
    public void onStopActivity() {
    }

    @Override
    public void onMessageActivity(int msg) {
        // 3 - изменилось состояние Wi-Fi адаптера
        if(msg==3) {
            // A scan starts each time the state reaches ENABLED, including after the user switches
            // Wi-Fi on from this screen.
            int state = updateWifiSwitch();
            if(state == WifiManager.WIFI_STATE_ENABLED) {
                // Как только включен запускаем поиск устройств
                wifiSystem.SearchDevice();
            }
        } else
        // 4 - изменился список найденных устройств
        if(msg==4) {
            // instanceof is false while no adapter is set, so a list message that arrives before
            // onStartActivity is ignored.
            if(lvDevices.getAdapter() instanceof BaseAdapter)
                ((BaseAdapter) lvDevices.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result from the connect dialog's DeviceActivity with data and RESULT_OK closes
        // this screen; otherwise the user returns to the list.
        if(data != null && requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

}
