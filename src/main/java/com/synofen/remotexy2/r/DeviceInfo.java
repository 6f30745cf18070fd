package com.synofen.remotexy2.r;

import android.app.Activity;
import android.view.Surface;

public class DeviceInfo {

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    public enum Rotation {
        ROTATION_0,
        ROTATION_90,
        ROTATION_180,
        ROTATION_270
    }

    // Rotation of the activity's display from its natural orientation.
    public static Rotation getRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return Rotation.ROTATION_90;
            case Surface.ROTATION_180: return Rotation.ROTATION_180;
            case Surface.ROTATION_270: return Rotation.ROTATION_270;
            default: return Rotation.ROTATION_0;
        }
    }
}
