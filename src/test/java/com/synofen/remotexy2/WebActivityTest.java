package com.synofen.remotexy2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsTheLoadedPageAndDestroysItWhenClosed() {
        AppManager app = AppManager.getInstance();
        app.loadWebPage("http://127.0.0.1/app/");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        assertNotNull(app.getWebView().getParent());

        controller.get().finish();
        controller.pause().stop();
        assertNull(app.getWebView());
    }
}
