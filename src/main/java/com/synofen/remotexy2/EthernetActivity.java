/*
 * Lets the user type a board's host and port, or pick a host from the network scanner's list, then
 * opens a connection through the app with request code 1. The scanner runs between initialize and
 * onShutdown, and ETHERNET_SYSTEM_DEVICES_UPDATE events refresh the list. Both fields are stored
 * in the session on connect and on shutdown, so they are filled in the next time the screen opens.
 */
package com.synofen.remotexy2;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synofen.remotexy2.bluetooth.NetworkScanner;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Host and port of a board on the network, with the hosts the network scan finds: a tap on one
 * puts its address into the host field.
 */
public class EthernetActivity extends BaseActivity
{
  private EditText et_host=null;
  private EditText et_port=null;
  private ListView lv_hosts=null;
  private ArrayList<NetworkScanner.Host> hosts=new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(Layout.activity_ethernet);

    et_host=findViewById(R.id.activity_ethernet_host);
    et_port=findViewById(R.id.activity_ethernet_port);

    ImageButton btClose=findViewById(R.id.activity_ethernet_close);
    btClose.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });

    Button bt_connect=findViewById(R.id.activity_ethernet_button_connect);
    bt_connect.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        int port;
        try {
          // A non-numeric port stops here with a toast, before anything is saved or opened.
          port=Integer.parseInt(et_port.getText().toString());
        }catch (NumberFormatException e) {
          Toast toast=Toast.makeText(getApplicationContext(),"Port error",Toast.LENGTH_SHORT);
          toast.show();
          return;
        }

        saveValues();

        ConnectionSettings ds=ConnectionSettings.createEthernet(et_host.getText().toString(),port);
        // Request code 1 is the code that onActivityResult checks before closing this screen.
        app.openDeviceWithRequest(EthernetActivity.this,ds,1);
      }
    });

    lv_hosts=findViewById(ViewId.activity_ethernet_list);
    lv_hosts.setAdapter(new BaseAdapter()
    {
      // The adapter reads the hosts field on every call, so replacing the list and calling
      // notifyDataSetChanged is enough to redraw it.
      public int getCount() { return hosts.size(); }

      public Object getItem(int i) { return hosts.get(i); }

      public long getItemId(int i) { return i; }

      public View getView(int position, View convertView, ViewGroup parent)
      {
        // Rows reuse the listview_bluetooth layout, with the address on the main line and the host
        // name on the second.
        if (convertView==null) convertView=LayoutInflater.from(EthernetActivity.this).inflate(Layout.listview_bluetooth,parent,false);
        NetworkScanner.Host host=hosts.get(position);
        ((TextView)convertView.findViewById(ViewId.textView_main)).setText(host.getAddress());
        ((TextView)convertView.findViewById(ViewId.textView_code)).setText(host.getName());
        return convertView;
      }
    });
    lv_hosts.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        et_host.setText(hosts.get(position).getAddress());
      }
    });
  }

  void saveValues()
  {
    session.putString(RemoteXyDatabase.newDeviceEthernetHost, et_host.getText().toString());
    try {
      // The port is saved only when it parses as a number; the host is saved as typed, even when
      // empty.
      session.putInt(RemoteXyDatabase.newDeviceEthernetPort, Integer.parseInt(et_port.getText().toString()));
    } catch (NumberFormatException e) {}
  }

  @Override
  public void initialize() {
    et_host.setText(session.getString(RemoteXyDatabase.newDeviceEthernetHost));
    et_port.setText(String.valueOf(session.getInt(RemoteXyDatabase.newDeviceEthernetPort)));
    // The list shown is the one the scanner returns, and scanning starts after it is taken.
    hosts=app.getNetworkScanner().getHosts();
    app.getNetworkScanner().start();
  }

  @Override
  public void onShutdown() {
    app.getNetworkScanner().stop();
    saveValues();
  }

  @Override
  public void onMessage(AppEvent msg) {
    if (msg.type==AppEvent.EventType.ETHERNET_SYSTEM_DEVICES_UPDATE)
    {
      hosts=app.getNetworkScanner().getHosts();
      ((BaseAdapter)lv_hosts.getAdapter()).notifyDataSetChanged();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The screen closes only for request 1 with RESULT_OK and non-null data. Any other result
    // keeps the screen open with its fields for another try.
    if (data!=null)
    {
      if (requestCode==1)
      {
        if (resultCode==RESULT_OK) finish();
      }
    }

  }

}
