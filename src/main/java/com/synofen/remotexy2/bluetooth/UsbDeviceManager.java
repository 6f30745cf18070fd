/*
 * Lists attached USB serial devices and names each one, choosing a serial driver from its vendor
 * and product ids. On Android 3.1 and later it obtains the system UsbManager and registers a
 * receiver that turns attach and detach broadcasts into a USB device-update event for activities.
 * collectDevices() wraps each attached device in a UsbDeviceInfo, whose detect() sets the display
 * name and a driver type that createDriver() maps to a driver class. UsbPermissionReceiver
 * requests access to a device and reports the answer through onGranted() or onDenied().
 */
package com.synofen.remotexy2.bluetooth;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.bluetooth.drivers.ArduinoDriver;
import com.synofen.remotexy2.bluetooth.drivers.Ch34xDriver;
import com.synofen.remotexy2.bluetooth.drivers.Cp210xDriver;
import com.synofen.remotexy2.bluetooth.drivers.FtdiDriver;
import com.synofen.remotexy2.bluetooth.drivers.Pl2303Driver;
import com.synofen.remotexy2.bluetooth.drivers.SerialDriver;
import com.synofen.remotexy2.r.AppEvent;

import java.util.ArrayList;

public class UsbDeviceManager 
{
    /**
     * Selectable serial speeds in ascending order. getBaudRates() hands out this same array, so a
     * change made by any caller is seen by all.
     */
    public static int[] BAUD_RATES = {1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400, 460800, 921600};

    AppManager app;
    UsbAttachReceiver attach_receiver;
    /**
     * Stays null below API 12 (HONEYCOMB_MR1); collectDevices() checks the API level before using
     * it.
     */
    private UsbManager usbManager = null;

    public UsbDeviceManager(AppManager app) 
    {
        this.app = app;
        // Below API 12 neither the manager nor the attach receiver is set up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) return;
        this.usbManager = (UsbManager) this.app.getContext().getSystemService(app.getContext().USB_SERVICE);
        this.attach_receiver = new UsbAttachReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        app.getContext().registerReceiver(this.attach_receiver, filter);
    }

    public static int[] getBaudRates() 
    {
        return BAUD_RATES;
    }

    /**
     * Describes one device by vendor and product id. device is the matching UsbDevice, or null
     * when none is attached, and driverType selects the driver class in createDriver().
     */
    public static class UsbDeviceInfo
    {
        public String productName = null;
        public int vendorId = 0;
        public int productId = 0;
        public int driverType = 0;
        UsbDeviceManager manager;
        UsbDevice device = null;

        /**
         * Looks the ids up among the attached devices and keeps the first match. With no match,
         * device stays null: detect() still names the device from the ids, but createDriver()
         * returns null.
         */
        public UsbDeviceInfo(UsbDeviceManager manager, int vendorId, int productId)
        {
            this.manager = manager;
            this.vendorId = vendorId;
            this.productId = productId;
            for (UsbDevice device : manager.usbManager.getDeviceList().values()) 
            {
                if (device != null && device.getVendorId() == vendorId && device.getProductId() == productId)
                {
                    this.device = device;
                    break;
                }
            }
            this.detect();
        }

        /**
         * Wraps a device already in hand and reads the ids from it, so device must not be null.
         */
        public UsbDeviceInfo(UsbDeviceManager manager, UsbDevice device)
        {
            this.manager = manager;
            this.device = device;
            this.vendorId = device.getVendorId();
            this.productId = device.getProductId();
            this.detect();
        }

        // picks the display name and the driver type from the vendor and product ids
        private void detect() 
        {
            // Each vendor block sets a driver type and a generic name, and an exact product id may
            // then replace the name. The vendor ids are distinct, so at most one block applies.
            // Driver codes match createDriver(): 0 Arduino, 1 CH34x, 2 FTDI, 3 CP210x, 4 PL2303.
            if (vendorId == 0x2341 || vendorId == 0x2A03) 
            {
                driverType = 0;
                // A product id not listed below keeps this vendor-level name.
                productName = vendorId == 0x2341 ? "Arduino/Genuino" : "Arduino";
                if (productId == 0x003d) productName = "Arduino Due Programming Port";
                if (productId == 0x003e) productName = "Arduino Due";
                if (productId == 0x003c) productName = "Arduino Esplora bootloader";
                if (productId == 0x803c) productName = "Arduino Esplora";
                if (productId == 0x0036) productName = "Arduino Leonardo bootloader";
                if (productId == 0x8036) productName = "Arduino Leonardo";
                if (productId == 0x9207) productName = "Arduino LilyPad USB bootloader";
                if (productId == 0x9208) productName = "Arduino LilyPad USB";
                if (productId == 0x0042) productName = "Arduino Mega 2560 R3";
                if (productId == 0x0010) productName = "Arduino Mega 2560";
                if (productId == 0x003f) productName = "Arduino Mega ADK";
                if (productId == 0x0044) productName = "Arduino Mega ADK R3";
                if (productId == 0x0037) productName = "Arduino Micro bootloader";
                if (productId == 0x8037) productName = "Arduino Micro";
                if (productId == 0x804e) productName = "Arduino MKR1000";
                if (productId == 0x004e) productName = "Arduino MKR1000 bootloader";
                if (productId == 0x0038) productName = "Arduino Robot Control bootloader";
                if (productId == 0x8038) productName = "Arduino Robot";
                if (productId == 0x0039) productName = "Arduino Robot Motor bootloader";
                if (productId == 0x0001) productName = "Arduino Uno";
                if (productId == 0x0043) productName = "Arduino Uno R3";
                if (productId == 0x003b) productName = "Arduino USB Serial Light Adapter";
                if (productId == 0x0041) productName = "Arduino Yun bootloader";
                if (productId == 0x8041) productName = "Arduino Yun";
                if (productId == 0x804d) productName = "Arduino Zero";
                if (productId == 0x004d) productName = "Arduino Zero bootloader";
                if (productId == 0xe002) productName = "SmartEverything Fox";
                if (productId == 0xe001) productName = "SmartEverything Fox bootloader";
                if (productId == 0x0242) productName = "Genuino Mega 2560";
                if (productId == 0x0237) productName = "Genuino Micro bootloader";
                if (productId == 0x8237) productName = "Genuino Micro";
                if (productId == 0x824e) productName = "Genuino MKR1000";
                if (productId == 0x024e) productName = "Genuino MKR1000 bootloader";
                if (productId == 0x0243) productName = "Genuino Uno R3";
                if (productId == 0x824d) productName = "Genuino Zero";
                if (productId == 0x024d) productName = "Genuino Zero bootloader";
            }
            if (vendorId == 0x239a)
            {
                driverType = 0;
                productName = "Adafruit USB-UART";
            }
            if (vendorId == 0x1a86) 
            {
                driverType = 1;
                productName = "WCH device";
                if (productId == 0x7523) productName = "CH340 USB-UART";
                if (productId == 0x5523) productName = "CH341A USB-UART";
                if (productId == 0x7522) productName = "CH340K USB-UART";
                if (productId == 0xE523) productName = "CH330 USB-UART";
                if (productId == 0x55D4) productName = "CH9102 USB-UART";
            }
            if (vendorId == 0x4348) 
            {
                driverType = 1;
                productName = "WCH device";
                if (productId == 0x5523) productName = "CH34X USB-UART";
            }
            if (vendorId == 0x0403)
            {
                driverType = 2;
                productName = "FTDI device";
                if (productId == 0x6001) productName = "FT232 USB-UART";
                if (productId == 0x6010) productName = "FT2232 USB-UART";
                if (productId == 0x6011) productName = "FT4232 USB-UART";
                if (productId == 0x6014) productName = "FT232 USB-UART";
            }
            if (vendorId == 0x067b)
            {
                driverType = 4;
                productName = "Prolific Technology device";
                if (productId == 0x2303) productName = "PL2303 USB-UART";
            }
            if (vendorId == 0x10c4)
            {
                driverType = 3;
                productName = "Silicon Labs device";
                if (productId == 0xea60) productName = "CP210X USB-UART";
                if (productId == 0xea63) productName = "CP210X USB-UART";
                if (productId == 0xea70) productName = "CP2105 USB-UART";
                if (productId == 0xea71) productName = "CP2108 USB-UART";
                if (productId == 0xea7a) productName = "CP2105 USB-UART";
                if (productId == 0xea7b) productName = "CP2108 USB-UART";
            }
            // Reached only when no vendor block matched, because every block sets productName.
            // Such a device gets driver type 0, the same driver as the first block. On API 21 and
            // later it takes its name from its own product or manufacturer string, otherwise it is
            // named "Unknown device".
            if (productName == null)
            {
                driverType = 0;
                productName = "Unknown device";
                if (device != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    String name = device.getProductName();
                    if (name == null) name = device.getManufacturerName();
                    if (name != null) productName = name;
                }
            }
        }

        /**
         * Opens the device through the system UsbManager, which requires permission granted
         * beforehand, as requested by UsbPermissionReceiver.
         */
        public UsbDeviceConnection openConnection() 
        {
            return manager.usbManager.openDevice(device);
        }

        /**
         * Maps driverType to a driver class. Returns null when no attached device was found or
         * when the type is outside 0 to 4.
         */
        public SerialDriver createDriver() 
        {
            if (device != null)
            {
                if (driverType == 0) return new ArduinoDriver(device);
                if (driverType == 1) return new Ch34xDriver(device);
                if (driverType == 2) return new FtdiDriver(device);
                if (driverType == 3) return new Cp210xDriver(device);
                if (driverType == 4) return new Pl2303Driver(device);
            }
            return null;
        }

        public UsbDevice getDevice()
        {
            return device;
        }
    }

    /**
     * Refills the caller's list with a fresh UsbDeviceInfo for each attached device; below API 12
     * the list is left empty.
     */
    public void collectDevices(ArrayList<UsbDeviceInfo> deviceList)
    {
        deviceList.clear();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) return;
        for (UsbDevice device : usbManager.getDeviceList().values()) 
        {
            if (device != null)
            {
                deviceList.add(new UsbDeviceInfo(this, device));
            }
        }
    }

    /**
     * True only on API 12 and later when the device also declares the USB host feature.
     */
    public boolean hasUsbHost()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && this.app.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST));
    }

    /**
     * Subclasses supply the two callbacks; constructing one starts the permission request at once.
     */
    static public abstract class UsbPermissionReceiver extends BroadcastReceiver
    {
        AppManager app;

        public abstract void onGranted();
        public abstract void onDenied();

        /**
         * With an attached device, it registers itself for the permission action and asks the
         * system for access. The system answers by sending the PendingIntent with the grant extra
         * added. Without a device, nothing is registered and onDenied() runs during construction.
         */
        public UsbPermissionReceiver(AppManager app, UsbDeviceInfo device)
        {
            if (device.getDevice() != null)
            {
                this.app = app;
                IntentFilter filter = new IntentFilter("com.synofen.remotexy2.USB_PERMISSION");
                // RECEIVER_NOT_EXPORTED, available from API 33, limits delivery to the system and
                // this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    app.getContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                }
                else
                {
                    app.getContext().registerReceiver(this, filter);
                }

                Intent intent = new Intent("com.synofen.remotexy2.USB_PERMISSION");
                // Setting the package makes the broadcast reach this app's own receiver, which is
                // registered as not exported.
                intent.setPackage(app.getContext().getPackageName());
                PendingIntent permission_intent = null;
                // From API 31 a PendingIntent must state its mutability; it is made mutable so the
                // system can add the permission-granted extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    permission_intent = PendingIntent.getBroadcast(app.getContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
                }
                else
                {
                    permission_intent = PendingIntent.getBroadcast(app.getContext(), 0, intent, 0);
                }
                app.getUsbDeviceManager().usbManager.requestPermission(device.getDevice(), permission_intent);
            }
            else
            {
                onDenied();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            // Unregisters before either callback, so each receiver handles one answer; a missing
            // grant extra counts as denied.
            if ("com.synofen.remotexy2.USB_PERMISSION".equals(action)) 
            {
                synchronized (this) 
                {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) 
                    {
                        app.getContext().unregisterReceiver(this);
                        onGranted();
                        return;
                    }
                }
                app.getContext().unregisterReceiver(this);
                onDenied();
            }
        }   
    }

    /**
     * Attach and detach both raise the same update event, which carries no device details.
     */
    private class UsbAttachReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) 
            {
                app.notifyActivities(new AppEvent(AppEvent.EventType.USB_SYSTEM_DEVICES_UPDATE));
            } 
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) 
            {
                app.notifyActivities(new AppEvent(AppEvent.EventType.USB_SYSTEM_DEVICES_UPDATE));
            }
        }
    }

}
