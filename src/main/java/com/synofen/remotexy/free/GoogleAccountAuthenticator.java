/*
 * Lets the user pick an account through the system chooser and saves the chosen name as this
 * handler's setting. requestSetting stores the callback and launches the chooser. onActivityResult
 * later reports success with the name, or cancellation, to that stored callback.
 */
package com.synofen.remotexy.free;

import android.accounts.AccountManager;
import android.content.Intent;

import com.synofen.remotexy2.service.ModuleHandler;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.ui.BaseActivity;

public class GoogleAccountAuthenticator extends ModuleHandler {
    /**
     * Only the callback from the most recent requestSetting is kept, so an earlier pending caller
     * is not notified.
     */
    private ModuleHandler.ResultCallback authCallback = null;

    @Override
    public void requestSetting(BaseActivity activity, ResultCallback callback) {
        authCallback = callback;
        // The true flag makes the chooser prompt even when only one matching account exists.
        Intent i = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google", "com.google.android.legacyimap"}, true, null, null, null, null);
        // This request code must match the check in onActivityResult; results with other codes are
        // ignored there.
        activity.startActivityForResult(i, 2322);
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 2322) {
            // -1 is Activity.RESULT_OK.
            if (resultCode == -1) {
                String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // The setting is saved before the callback runs, so the callback already sees the
                // stored account.
                saveSetting(account);
                if (authCallback != null)
                    authCallback.onResult(Result.success(), account);
            } else {
                if (authCallback != null)
                    authCallback.onResult(Result.cancelled(), null);
            }
        }
    }
}
