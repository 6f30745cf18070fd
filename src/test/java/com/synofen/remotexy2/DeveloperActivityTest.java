package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {

    @Test
    public void tutorialButtonOpensItsPageInWebActivity() {
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        activity.findViewById(ViewId.activity_developer_button_tutorial).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.getString(ResourceIds.url_howisworks), shadowOf(AppManager.getInstance().getWebView()).getLastLoadedUrl());
    }
}
