package com.example.remotexy2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class EthernetActivity extends AppActivity
{
  private EditText et_host=null;
  private EditText et_port=null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_ethernet);

    et_host=(EditText)findViewById(R.id.activity_ethernet_host);
    et_port=(EditText)findViewById(R.id.activity_ethernet_port);

    ImageButton btClose=(ImageButton)findViewById(R.id.activity_ethernet_close);
    btClose.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });

    Button bt_connect=(Button)findViewById(R.id.activity_ethernet_button_connect);
    bt_connect.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        int port;
        try {
          port=Integer.parseInt(et_port.getText().toString());
        }catch (NumberFormatException e) {
          Toast toast=Toast.makeText(getApplicationContext(),"Port error",Toast.LENGTH_SHORT);
          toast.show();
          return;
        }

        saveValues();

        DeviceSettings ds=new DeviceSettings();
        ds.initEthernet(et_host.getText().toString(),port);
        service.startNewDevice(ds);

        Intent intentDeviceActivity=new Intent(EthernetActivity.this,DeviceActivity.class);
        startActivityForResult(intentDeviceActivity,1);
      }
    });

  }

  void saveValues()
  {
    if (service!=null) {
      service.setEthernetConnectionValues(et_host.getText().toString(), et_port.getText().toString());
    }
  }

  @Override
  public void onStartActivity() {
    if (service!=null)
    {
      et_host.setText(service.getEthernetConnectionHost());
      et_port.setText(service.getEthernetConnectionPort());
    }
  }

  @Override
  public void onStopActivity() {
    saveValues();
  }

  @Override
  public void onMessageActivity(int msg) {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (data!=null)
    {
      if (requestCode==1)
      {
        if (resultCode==RESULT_OK) finish();
      }
    }

  }

}
