/*
 * Base class for handlers that obtain a setting value through an activity and report it through
 * ResultCallback. saveSetting and getSetting keep that value in the app preferences under
 * RemoteXyDatabase.googleAccount, so a saved value is read back by getSetting.
 */
package com.synofen.remotexy2.service;

import android.content.Intent;

import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.ui.BaseActivity;

public abstract class ModuleHandler {

    public interface ResultCallback {
        void onResult(Result result, String value);
    }

    protected void saveSetting(String value) {
        BaseApplication.helper.getPrefs().putString(RemoteXyDatabase.googleAccount, value);
    }

    public String getSetting() {
        return BaseApplication.helper.getPrefs().getString(RemoteXyDatabase.googleAccount);
    }

    public abstract void requestSetting(BaseActivity connection, ResultCallback callback);

    public abstract void onActivityResult(BaseActivity connection, int requestCode, int resultCode, Intent data);

}
