/*
 * Holds the app-wide services and the active device connection, built once from a Context and
 * reached later through getInstance. The prefs store is created first because the sound list,
 * license checker and connection manager all take it. Orientation events are then forwarded to the
 * connection manager, and an hourly cleanup of expired sessions is started on a Handler.
 * openDeviceWithRequest reuses or replaces a device's Device session before opening
 * DeviceActivity, and notifyActivities hands each AppEvent to every registered activity.
 */
package com.synofen.remotexy2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import com.synofen.remotexy2.bluetooth.BluetoothSystem;
import com.synofen.remotexy2.bluetooth.NetworkScanner;
import com.synofen.remotexy2.bluetooth.UsbDeviceManager;
import com.synofen.remotexy2.bluetooth.WifiSystem;
import com.synofen.remotexy2.device.ConnectionManager;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.license.LicenseChecker;
import com.synofen.remotexy2.sound.SoundList;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.WebPageView;
import com.synofen.remotexy2.r.AppEvent;
import com.synofen.remotexy2.r.OrientationSensor;

import java.util.ArrayList;
import java.util.UUID;

public class AppManager
{
    /**
     * Set only on the constructor's last line, so getInstance returns null until an AppManager is
     * fully built; objects created inside the constructor are handed this directly.
     */
    private static AppManager instance;

    private Context context = null;
    private BluetoothSystem bluetoothSystem = null;
    private WifiSystem wifiSystem = null;
    private UsbDeviceManager usbDeviceManager = null;
    private NetworkScanner networkScanner = null;
    private LicenseChecker dataStore = null;
    public ConnectionManager deviceList = null;
    private SoundList soundList = null;
    private RemoteXyDatabase prefs;
    public int currentPage = 0;

    private WebPageView webView = null;

    ArrayList<BaseActivity> activities = new ArrayList<>();
    /**
     * A Handler built with no arguments binds to the Looper of the thread constructing AppManager,
     * so refreshTask runs on that thread.
     */
    Handler handler = new Handler();
    PeriodicTask refreshTask = new PeriodicTask();

    public AppManager(Context c)
    {
        DebugLog.write("Service", "create");

        context = c;

        prefs = new RemoteXyDatabase(c);
        // An empty stored uuid gets a random one written once; later launches find it set and keep
        // the same value.
        if (prefs.getString(RemoteXyDatabase.uuid).equals(""))
        {
            String s = UUID.randomUUID().toString();
            prefs.putString(RemoteXyDatabase.uuid, s);
        }

        soundList = new SoundList(c, prefs);
        bluetoothSystem = new BluetoothSystem(this);
        wifiSystem = new WifiSystem(this);
        usbDeviceManager = new UsbDeviceManager(this);
        networkScanner = new NetworkScanner(this);
        dataStore = new LicenseChecker(prefs);

        deviceList = new ConnectionManager(prefs);

        // listener is a field initializer, so it is already assigned when the constructor body
        // reaches this line.
        OrientationSensor sensor = new OrientationSensor(c, listener);

        scheduleRefresh();

        instance = this;
    }

    public static AppManager getInstance()
    {
        return instance;
    }

    public BluetoothSystem getBluetoothSystem()
    {
        return bluetoothSystem;
    }

    public void addActivity(BaseActivity a)
    {
        if (activities.indexOf(a) < 0)
            activities.add(a);
    }

    public void openDevice(BaseActivity activity, ConnectionSettings device)
    {
        openDeviceWithRequest(activity, device, 0);
    }

    /**
     * activeDevice becomes the entry findExisting returns, which getActiveConnection reads later.
     * A session that is not in STOP state is reused; a stopped one is detached and replaced by a
     * fresh Device that is attached and started before DeviceActivity opens.
     */
    public void openDeviceWithRequest(BaseActivity activity, ConnectionSettings device, Integer request)
    {
        activeDevice = deviceList.findExisting(device);

        Device di = activeDevice.session;
        if (di != null)
        {
            if (di.getState() != Device.DeviceState.STOP)
            {
                startDeviceActivity(activity, request);
                return;
            }

            activeDevice.detachSession();
        }

        Device dp = new Device(activeDevice);
        activeDevice.attachSession(dp);

        dp.start();

        startDeviceActivity(activity, request);
    }

    private void startDeviceActivity(BaseActivity activity, Integer request)
    {
        final Intent intent = new Intent(activity, DeviceActivity.class);
        // request is unboxed here, so it must be non-null; 0 starts DeviceActivity plainly, any
        // other value starts it for a result under that code.
        if (request == 0)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent, request);
    }

    public synchronized void notifyActivities(AppEvent msg)
    {
        for (int i = 0, count = activities.size(); i < count; i++)
            msg.deliverTo(activities.get(i));
    }

    public void loadWebPage(String url)
    {
        webView = new WebPageView(context);
        webView.loadUrl(url);
    }

    public Context getContext()
    {
        return context;
    }

    public RemoteXyDatabase getPrefs()
    {
        return prefs;
    }

    public NetworkScanner getNetworkScanner()
    {
        return networkScanner;
    }

    public LicenseChecker getDataStore()
    {
        return dataStore;
    }

    public SoundList getSoundList()
    {
        return soundList;
    }

    public UsbDeviceManager getUsbDeviceManager()
    {
        return usbDeviceManager;
    }

    // Active device connection
    private ConnectionSettings activeDevice = null;

    /**
     * Returns the session of the entry last opened by openDeviceWithRequest, or null when nothing
     * was opened or that entry has no session.
     */
    Device getActiveConnection()
    {
        Device dp = null;
        if (activeDevice != null && activeDevice.session != null)
            dp = activeDevice.session;
        return dp;
    }

    public WebPageView getWebView()
    {
        return webView;
    }

    public WifiSystem getWifiSystem()
    {
        return wifiSystem;
    }

    public ConnectionSettings selectedDevice = null;

    // Events

    OrientationSensor.OrientationListener listener = new OrientationSensor.OrientationListener()
    {
        @Override
        public void onEvent(OrientationSensor.OrientationEvent evt)
        {
            deviceList.propagateEvent(evt);
        }
    };

    public boolean isSupported()
    {
        return LicenseChecker.isProPackage();
    }

    public void scheduleRefresh()
    {
        handler.postDelayed(refreshTask, 1000);
    }

    private class PeriodicTask implements Runnable
    {
        @Override
        public void run()
        {
            // Dropping any pending post first keeps a single chain of refreshes even if
            // scheduleRefresh ran again meanwhile. The next run follows after 60 * 60 * 1000 =
            // 3,600,000 ms, one hour.
            handler.removeCallbacks(refreshTask);

            prefs.removeExpiredSessions();

            handler.postDelayed(refreshTask, 60 * 60 * 1000);
        }
    }

    public void destroyWebView()
    {
        // Clears the field after destroying, so getWebView returns null and a repeat call does
        // nothing until loadWebPage runs again.
        WebView view = webView;
        if (view != null)
        {
            view.destroy();
            webView = null;
        }
    }
}
