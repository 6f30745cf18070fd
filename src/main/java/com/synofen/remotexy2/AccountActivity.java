/*
 * Shows which accounts are stored in the session and offers sign-in and sign-up. onCreate builds
 * the screen, caches the four row layouts and points both buttons at LoginActivity, each with a
 * different "mode" extra. initialize calls refreshAccountViews, which reads the session and
 * decides which rows are visible. Because the rows are cached in onCreate, refreshAccountViews
 * must run after it.
 */
package com.synofen.remotexy2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;

public class AccountActivity extends BaseActivity {
    ScreenLayout layout = null;

    @Override
    public void initialize() {
        refreshAccountViews();
    }

    @Override
    public void onShutdown() {

    }

    /**
     * Hides all four rows first, so each call rebuilds visibility from the session alone. For
     * example, with a user name and id stored and no Google account, the email and app-count rows
     * appear and the login row stays hidden.
     */
    public void refreshAccountViews() {
        emailLayout.setVisibility(View.GONE);
        gmailLayout.setVisibility(View.GONE);
        appCountLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        Boolean hasAccount = false;

        String s = session.getString(RemoteXyDatabase.userName);
        // The own account counts only when both the user name and the user id are non-empty; if
        // either is empty, the login row is shown instead. equals is called on both returned
        // values, so neither may be null.
        if ((s.equals("")) || (session.getString(RemoteXyDatabase.userId).equals("")))
            loginLayout.setVisibility(View.VISIBLE);
        else {
            hasAccount = true;
            TextView textview =findViewById(ViewId.activity_account_email);
            textview.setText(s);
            emailLayout.setVisibility(View.VISIBLE);

        }

        // The Google account is checked on its own, so its row can appear next to the login row.
        s = session.getString(RemoteXyDatabase.googleAccount);
        if (!s.equals("")) {
            hasAccount = true;
            TextView textview =findViewById(ViewId.activity_account_gemail);
            textview.setText(s);
            gmailLayout.setVisibility(View.VISIBLE);
        }


        // The app count is shown only when at least one of the two accounts is present.
        if (hasAccount) {
            Integer appsCount = session.getInt(RemoteXyDatabase.userAppsCount);
            // Raises a stored count of zero or less to 1, so a stored 0 is displayed as "1".
            if (appsCount < 1) appsCount = 1;
            TextView textview =findViewById(ViewId.activity_account_appcount);
            textview.setText(appsCount.toString());
            appCountLayout.setVisibility(View.VISIBLE);
        }
    }

    LinearLayout emailLayout;
    LinearLayout gmailLayout;
    LinearLayout appCountLayout;
    LinearLayout loginLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new ScreenLayout(this);
        layout.addScrollPanel(0xFF014051);
        layout.setView(Layout.activity_account);
        setContentView(layout);
        layout.titleBar.setTitle(getString(ResourceIds.activity_account));
        layout.titleBar.addBackButton(this);
        emailLayout = findViewById(ViewId.activity_account_layout_account_rxy);
        gmailLayout = findViewById(ViewId.activity_account_layout_account_g);
        appCountLayout = findViewById(ViewId.activity_account_layout_appcount);
        loginLayout = findViewById(ViewId.activity_account_layout_login);

        Button signInButton = findViewById(ViewId.activity_accaunt_button_signin);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                // The "mode" extra tells LoginActivity which form to open; the sign-up button
                // sends MODE_SIGNUP in the same way.
                intent.putExtra("mode", LoginActivity.MODE_SIGNIN);
                startActivity(intent);

            }
        });

        Button signUpButton = findViewById(ViewId.activity_accaunt_button_signup);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                intent.putExtra("mode", LoginActivity.MODE_SIGNUP);
                startActivity(intent);
            }
        });

    }
}
