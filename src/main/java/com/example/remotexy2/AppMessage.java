package com.example.remotexy2;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that passes only msg.what to onMessage. It is created without a Looper argument, so it
 * delivers on the thread that constructed it.
 */
public abstract class AppMessage extends Handler
{
    // Код сообщения изменения состояния системы Bluetooth
    public final static int BluetoothSystem_CHANGE_STATE = 1;
    // Код сообщения изменения списка устройств
    public final static int BluetoothSystem_DEVICES_UPDATE = 2;
    // Код сообщения изменения состояния системы WiFi
    public final static int WifiSystem_CHANGE_STATE = 3;
    // Код сообщения изменения списка устройств
    public final static int WifiSystem_DEVICES_UPDATE = 4;
    // Устройство начало работу
    public final static int Device_WORK = 5;
    // Устройство продолжает работу
    public final static int Device_UPDATE = 6;
    // Устройство остановлено
    public final static int Device_STOP = 7;
    // Отключены по проводу
    public final static int Wire_DISCONNECTED = 8;
    // Завершился веб-запрос
    public final static int Web_FINISHED = 9;
	
    @Override
    public void  handleMessage(Message msg)
    {
        // Only the code is forwarded. arg1, arg2 and obj are dropped.
        onMessage(msg.what);
    }		
    abstract void onMessage(int message);
}
