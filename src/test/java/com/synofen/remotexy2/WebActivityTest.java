package com.synofen.remotexy2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.synofen.remotexy2.ui.WebPageView;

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

    @Test
    public void aFailedLoadShowsTheWholeMessage() {
        AppManager app = AppManager.getInstance();
        app.loadWebPage("http://127.0.0.1/app/");
        Robolectric.buildActivity(WebActivity.class).setup();
        WebPageView view = app.getWebView();
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://127.0.0.1/app/");
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(view.getContext().getString(ResourceIds.activity_web_nointernet_b)));
    }
}
