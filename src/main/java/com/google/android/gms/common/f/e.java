/*
 * Dialog click listener that runs a subclass action in a() and then dismisses the dialog. The
 * factory builds one whose action starts the given intent for a result on the given activity. If
 * starting it throws ActivityNotFoundException, the error is logged instead of propagating.
 */
package com.google.android.gms.common.f;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

public abstract class e implements DialogInterface.OnClickListener {
    public static e a(Activity activity, Intent intent, int requestCode) {
        return new e() {
            @Override
            public void a() {
                // A null intent makes the click do nothing except dismiss the dialog.
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        };
    }

    public abstract void a();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            a();
            dialog.dismiss();
        } catch (ActivityNotFoundException e) {
            Log.e("DialogRedirect", "Can't redirect to app settings for Google Play services", e);
        }
    }
}
