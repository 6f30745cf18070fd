package com.synofen.remotexy2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;
import com.synofen.remotexy2.ui.WebPageView;

/**
 * Shows the page view that AppManager.loadWebPage created. The view is attached on start and
 * detached on stop, so it never keeps this frame as its parent after the activity stops; it is
 * destroyed when the screen closes.
 */
public class WebActivity extends BaseActivity {

    private WebPageView webView = null;
    private ScreenLayout webFrame = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webFrame = new ScreenLayout(this);
        setContentView(webFrame);
        webFrame.titleBar.addBackButton(this);
        // The page view hides the progress when the page has loaded or failed.
        webFrame.showProgress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After a load error canGoBack is false, so Back closes the screen instead of stepping
        // back through history.
        boolean result = false;
        if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return(result);
    }

    @Override
    public void initialize() {
        webView = app.getWebView();
        webView.setActivityView(webFrame);
        // A page that finished loading before it had a host has no one left to hide the progress.
        if (webView.getProgress() == 100) webFrame.hideProgress();
    }

    @Override
    public void onShutdown() {
        if(webView!=null) {
            webView.detachFromHost();
            if (isFinishing()) app.destroyWebView();
        }
    }
}
