/*
 * Connects to a board over TCP using the host and port from the device settings, then passes the
 * socket's streams to the DeviceWire base class through read and write. connect must succeed
 * before either stream method is used, because both stream fields stay null until then. disconnect
 * clears the streams, closes the socket and returns success even when close throws.
 */
package com.example.remotexy2;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class EthernetWire extends DeviceWire
{
  Socket mmSocket=null;
  InputStream mmInStream=null;
  OutputStream mmOutStream=null;

  public EthernetWire(MainService mainService, Handler deviceMessageHandler, DeviceSettings deviceSettings)
  {
    super(mainService, deviceMessageHandler, deviceSettings);
  }

  @Override
  protected void fillDeviceSettings(DeviceSettings deviceSettings) { }

  @Override
  protected Result connect()
  {
    MyLog.d("EthernetWire","Socet connect...");

    Socket tmpSocket;
    try {
      // The Socket constructor resolves the host and blocks until the TCP connection is made.
      // mmSocket is therefore set only once a connection exists.
      tmpSocket=new Socket(deviceSettings.ethernetHost,deviceSettings.ethernetPort);
    } catch (UnknownHostException e)
    {
      String Error="Socket create error: "+e.getMessage();
      MyLog.d("EthernetWire",Error);
      return Result.Error(Error);
    } catch (IOException e)
    {
      String Error="Socket create error: "+e.getMessage();
      MyLog.d("EthernetWire",Error);
      return Result.Error(Error);
    }
    mmSocket=tmpSocket;

    InputStream tmpIn;
    OutputStream tmpOut;
    try
    {
      tmpIn=mmSocket.getInputStream();
      tmpOut=mmSocket.getOutputStream();
    } catch (IOException e)
    {
      // If the streams can't be obtained, the socket is closed and cleared, so a failed connect
      // leaves no open socket behind.
      try
      {
        mmSocket.close();
      } catch (IOException e2)
      { }
      mmSocket=null;
      String Error="Stream create error: "+e.getMessage();
      MyLog.d("EthernetWire",Error);
      return Result.Error(Error);
    }
    mmInStream=tmpIn;
    mmOutStream=tmpOut;

    MyLog.d("EthernetWire","Socket connect is OK");
    return Result.Success();
  }

  @Override
  protected Result disconnect()
  {
    MyLog.d("EthernetWire","Socet disonnect...");

    // The streams are cleared before the socket closes. Closing the socket also ends its streams,
    // so these references would not be usable afterwards.
    mmOutStream=null;
    mmInStream=null;
    if (mmSocket!=null) {
      try {
        mmSocket.close();
      }catch (IOException e)
      {
        String Error="Socket close error: "+e.getMessage();
        MyLog.d("EthernetWire",Error);
      }
    }
    mmSocket=null;

    MyLog.d("EthernetWire","Socet closed");
    return Result.Success();
  }

  @Override
  protected int read(byte[] buffer) throws java.io.IOException
  {
    return mmInStream.read(buffer);
  }

  @Override
  protected void write(byte[] buffer) throws java.io.IOException
  {
    mmOutStream.write(buffer);
  }

}
