package com.example.remotexy2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows the WebView owned by the service. The view is attached on start and detached on stop, so
 * it never keeps this frame as its parent after the activity stops.
 */
public class WebActivity extends AppActivity {

    private WebView webView = null;
    private FrameLayout webFrame = null;
    private ProgressBar progressBar;
    private boolean loaderror = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);

        webFrame = (FrameLayout) findViewById(R.id.activity_web_frame);
        progressBar = (ProgressBar) findViewById(R.id.activity_web_progressBar);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Если в истории перемещения назад на предыдущую страницу присутствуют ссылки
        boolean result = false;
        if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // After a load error, Back closes the screen instead of stepping back through history.
            if(loaderror) finish();
            else webView.goBack();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return(result);
    }

    @Override
    public void onStartActivity() {
        // получаем WebView от сервиса и показываем его, если страница загружена
        webView = service.getWebView();
        // Attached only once fully loaded; otherwise message 9 attaches it later.
        if(webView.getProgress()==100)
        {
            webFrame.addView(webView);
        }
    }

    @Override
    public void onStopActivity() {
        if(webView!=null) {
            webFrame.removeView(webView);
        }
    }

    @Override
    public void onMessageActivity(int msg)
    {
        // Removing before adding stops addView from receiving a view that already has this frame
        // as its parent.
        if(msg==9) {

            webFrame.removeView(webView);
            webFrame.addView(webView);

        }
    }

}
