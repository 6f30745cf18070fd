/*
 * Application for the free build that supplies the account-based store handler, the license
 * connection and fixed app identifiers. It also decides at connect time whether a device gets the
 * restrictions for unlicensed use. One GooglePlayLicense, created in onCreate, is shared across
 * activities: each createConnection rebinds it to the calling activity.
 */
package com.synofen.remotexy.free;

import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.service.ModuleHandler;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.license.LicenseChecker;
import com.synofen.remotexy2.r.DateUtils;
import com.synofen.remotexy2.ui.BaseActivity;

public class MyApplication extends BaseApplication {
    GooglePlayLicense licenseChecker;

    @Override
    public void onCreate() {
        // Created before the base class's onCreate runs.
        licenseChecker = new GooglePlayLicense(this);
        super.onCreate();
    }

    @Override
    public ModuleHandler getStore() {
        // Returns a new handler on each call, so no callback state is shared between requests.
        return new GoogleAccountAuthenticator();
    }

    @Override
    public ActivityBridge createConnection(BaseActivity activity) {
        // The same checker instance is returned each time, bound to whichever activity asked last.
        licenseChecker.setConnection(activity);
        return licenseChecker;
    }

    @Override
    public boolean isProVersion() {
        return false;
    }

    @Override
    public String getAppId() {
        return "Android-GooglePlay";
    }

    @Override
    public String getBaseUrl() {
        return getString(R.string.app_developer);
    }

    @Override
    public String getHelpUrl() {
        return getString(R.string.url_privacy_policy);
    }

    @Override
    public void verifyLicense(Device device) {
        long[] flags = LicenseChecker.readLicenses("PRO");
        int totalFreeModulesCount = device.elements.size() * 2;
        // The device counts as allowed if flags[1] is nonzero, or flags[0] is not before now, or
        // it has at most 5 elements. For example, 5 elements give 10 and pass, while 6 give 12 and
        // fail.
        if (flags[1] != 0 || flags[0] >= DateUtils.currentTime() || totalFreeModulesCount <= 11) {
            // Cancels the pending tickTask and resets the countdown, lifting the limit for this
            // device.
            device.handler.removeCallbacks(device.tickTask);
            device.countdown = Device.DEFAULT_COUNTDOWN;
            device.clearFirstRun();
        }
        // Runs whether or not the check passed, so the device always enters WORK.
        device.log("Device is working");
        device.setState(Device.DeviceState.WORK);
    }

}
