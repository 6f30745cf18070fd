package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void togglesAreStoredUnderTheKeysTheProgramReads() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View title = withText(activity.getWindow().getDecorView(), activity.getString(ResourceIds.activity_settings_fullscreen));
        // The row's check box sits beside its text column.
        ((ViewGroup) title.getParent().getParent()).getChildAt(1).performClick();
        View wifiTitle = withText(activity.getWindow().getDecorView(), activity.getString(ResourceIds.activity_settings_autoconnect_wifi));
        ((ViewGroup) wifiTitle.getParent().getParent()).getChildAt(1).performClick();

        RemoteXyDatabase prefs = AppManager.getInstance().getPrefs();
        assertTrue(prefs.isEnabled(RemoteXyDatabase.fullScreen));
        assertEquals(0, prefs.getInt(RemoteXyDatabase.autoConnectWifi));
    }

    @Test
    public void gSensorSettingsAreStoredOnLeaving() {
        ActivityController<SettingsGSensorActivity> controller = Robolectric.buildActivity(SettingsGSensorActivity.class).setup();
        ((CheckBox) controller.get().findViewById(ViewId.settings_gsensor_inverse_y)).setChecked(true);
        ((SeekBar) controller.get().findViewById(ViewId.settings_gsensor_sensitivity)).setProgress(80);
        controller.pause().stop();

        RemoteXyDatabase prefs = AppManager.getInstance().getPrefs();
        assertEquals(1, prefs.getInt(RemoteXyDatabase.gSensorInverseY));
        assertEquals(80, prefs.getInt(RemoteXyDatabase.gSensorSensitivity));
    }
}
