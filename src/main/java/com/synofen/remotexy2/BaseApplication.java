/*
 * Acts as the process-wide Application base: onCreate records this object in a static field and
 * creates the shared AppManager, while subclasses supply the app id, URLs, store and license
 * handling and connection creation. By default there is no alternate store, WindowActivity is the
 * main screen and analytics are on.
 */
package com.synofen.remotexy2;

import android.app.Application;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.service.DeviceHandler;
import com.synofen.remotexy2.service.ModuleHandler;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.ui.BaseActivity;

public abstract class BaseApplication extends Application{
    private static BaseApplication instance;
    public static AppManager helper;

    public abstract String getAppId();
    public abstract String getBaseUrl();
    public abstract String getHelpUrl();
    public abstract boolean isProVersion();
    public abstract ModuleHandler getStore();
    public abstract void verifyLicense(Device device);
    public abstract ActivityBridge createConnection(BaseActivity activity);

    public DeviceHandler getAlternateStore(){return null;}
    public Class getMainActivityClass(){ return WindowActivity.class;}

    public boolean isAnalyticsEnabled(){return true;}
    /**
     * Resolves through the stored instance, so a call made before onCreate sets it throws
     * NullPointerException.
     */
    public static String getLocalizedString(int resId){
        return getInstance().getString(resId);
    }
    public static BaseApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        helper = new AppManager(this);
    }
}
