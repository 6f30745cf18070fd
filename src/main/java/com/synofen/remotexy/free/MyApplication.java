package com.synofen.remotexy.free;

import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.service.ModuleHandler;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.r.DateUtils;
import com.synofen.remotexy2.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends BaseApplication {
    GooglePlayLicense licenseChecker;

    @Override
    public void onCreate() {
        licenseChecker = new GooglePlayLicense(this);
        super.onCreate();
    }

    @Override
    public ModuleHandler getStore() {
        return new GoogleAccountAuthenticator();
    }

    @Override
    public ActivityBridge createConnection(BaseActivity activity) {
        licenseChecker.attach(activity);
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
        RemoteXyDatabase pref = device.app.getAlternateStore();
        String licKey = pref.getString(RemoteXyDatabase.licenseKey);
        String uuid = pref.getString(RemoteXyDatabase.uuid);
        int i = licKey.length() - 3;
        int pointer1 = 0;
        int pointer2 = uuid.length() - 1;
        int u;
        int n1;
        int n2;
        int l;
        String keyGood = "";
        // Each three-digit group of the key, minus one uuid character from the front and one from the back, gives one character
        for (l = 0, n1 = 0; l <= i; l = n2 + 3, n1 = pointer1) {
            n2 = l;
            u = Integer.parseInt(licKey.substring(l, + l + 3));
            while (uuid.charAt(n1) == '-') {
                n1++;
                if (n1 >= uuid.length()) n1 = 0;
            }
            while (uuid.charAt(pointer2) == '-') {
                if (--pointer2 < 0) pointer2 = uuid.length() - 1;
            }
            keyGood += (char) (u - uuid.charAt(n1) - uuid.charAt(pointer2));
            pointer1 = n1 + 1;
            if (pointer1 >= uuid.length()) pointer1 = 0;
            pointer2 -= u % 4;
            if (pointer2 < 0) pointer2 += uuid.length();
        }
        long[] flags = new long[]{0L, 0L, 0L, 0L};
        try {
            JSONArray ja = new JSONArray(keyGood);
            for (i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if (jo.getString("licence").equals("PRO")) {
                    String exp = jo.getString("expiries");
                    if (exp.equals("forever")) flags[1] = 1L;
                    else if (exp.equals("paused")) flags[2] = 1L;
                    else flags[0] = DateUtils.parseDate(exp).getTime();
                    if ("SUBS".equals(jo.getString("type"))) flags[3] = 1L;
                }
            }
        } catch (JSONException e) {
        }
        int totalFreeModulesCount = device.modules.size() * 2;
        if (flags[1] != 0 || flags[0] >= DateUtils.now() || totalFreeModulesCount <= 11) {
            device.handler.removeCallbacks(device.tickTask);
            device.countdown = Device.DEFAULT_COUNTDOWN;
            device.clearFirstRun();
        }
        device.log("Device is working");
        device.setState(Device.DeviceState.WORK);
    }

}
