package com.synofen.remotexy2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;

/**
 * The site link and the tutorial and examples buttons each open their page in WebActivity.
 */
public class DeveloperActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenLayout layout = new ScreenLayout(this);
        layout.addScrollPanel(0xFF014051);
        layout.setView(Layout.activity_developer);
        setContentView(layout);
        layout.titleBar.setTitle(getString(ResourceIds.activity_developer));
        layout.titleBar.addBackButton(this);

        openOnClick(ViewId.activity_developer_link, ResourceIds.url_site);
        openOnClick(ViewId.activity_developer_button_tutorial, ResourceIds.url_howisworks);
        openOnClick(ViewId.activity_developer_button_examples, ResourceIds.url_examples);
    }

    void openOnClick(int viewId, final int url) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.loadWebPage(getString(url));
                startActivity(new Intent(DeveloperActivity.this, WebActivity.class));
            }
        });
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onShutdown() {
    }
}
