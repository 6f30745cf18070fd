/*
 * Shows one screen that serves as a sign-in, sign-up or password-restore form, selected by the
 * "mode" extra of the launching intent. onCreate hides every optional field and link, then shows
 * the password fields and cross-links for that mode. It uses the mode's string for the title bar,
 * the heading and the button. The cross-links relaunch this activity in another mode. The button
 * calls the submit handler matching the current mode.
 */
package com.synofen.remotexy2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synofen.remotexy2.license.SignInRequest;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;
import com.synofen.remotexy2.view.TextLink;

public class LoginActivity extends BaseActivity
{

////////////////////////////////////////////////////////////////////////////////////////////////////

	EditText  emailField;
	EditText  passwordField;

////////////////////////////////////////////////////////////////////////////////////////////////////

    ScreenLayout activityLayout = null;

////////////////////////////////////////////////////////////////////////////////////////////////////

	public static String MODE_SIGNIN  = "signin";
	public static String MODE_SIGNUP  = "signup";
	public static String MODE_RESTORE = "restore";
	/**
	 * Defaults to sign-in, but onCreate replaces it from the intent before any click can read it.
	 */
	String mode = LoginActivity.MODE_SIGNIN;

////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        activityLayout = new ScreenLayout(this);
        activityLayout.addScrollPanel(0xFF014051);
        activityLayout.setView(Layout.activity_login);
        setContentView(activityLayout);

        emailField = findViewById(ViewId.activity_login_email);
        passwordField = findViewById(ViewId.activity_login_pass);
		EditText retryPasswordField = findViewById(ViewId.activity_login_retrypass);
		TextView  loginTitle = findViewById(ViewId.activity_login_title);
		LinearLayout layoutPass = findViewById(ViewId.activity_login_layout_pass);
		LinearLayout layoutRetryPass = findViewById(ViewId.activity_login_layout_retrypass);
		TextView signin  = findViewById(ViewId.activity_login_signin);
		TextView signup  = findViewById(ViewId.activity_login_signup);
		TextView restore = findViewById(ViewId.activity_login_restore);
		Button loginButton = findViewById(ViewId.activity_login_button);

		// Hidden first so each mode only has to show what it needs. The email field is never
		// hidden.
		layoutPass.setVisibility(View.GONE);
		layoutRetryPass.setVisibility(View.GONE);
		signin.setVisibility(View.GONE);
		signup.setVisibility(View.GONE);
		restore.setVisibility(View.GONE);

		String title = getString(ResourceIds.activity_login_signin);
		// The intent must carry a "mode" extra. getExtras() returns null without extras and get()
		// returns null for a missing key, and either case throws here. Any other value keeps the
		// sign-in title with no password fields or links shown.
		mode = getIntent().getExtras().get("mode").toString();

		if (mode.equals(MODE_SIGNIN))
		{
			title = getString(ResourceIds.activity_login_signin);
			layoutPass.setVisibility(View.VISIBLE);
			signup.setVisibility(View.VISIBLE);
			restore.setVisibility(View.VISIBLE);
		}
		else if (mode.equals(MODE_SIGNUP))
		{
			title = getString(ResourceIds.activity_login_signup);
			layoutPass.setVisibility(View.VISIBLE);
			layoutRetryPass.setVisibility(View.VISIBLE);
			signin.setVisibility(View.VISIBLE);
		}
		else if (mode.equals(MODE_RESTORE))
		{
			// Restore shows no password fields and no links, leaving only the email field.
			title = getString(ResourceIds.activity_login_restore);
			loginTitle.setText(ResourceIds.activity_login_restore);
		}

		activityLayout.titleBar.addBackButton(this);
		activityLayout.titleBar.setTitle(title);
		loginTitle.setText(title);
		loginButton.setText(title);

		signin.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
            	openMode(MODE_SIGNIN);
            }
        });
		signup.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
            	openMode(MODE_SIGNUP);
            }
        });
		restore.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
            	openMode(MODE_RESTORE);
            }
        });
		loginButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
            	// The mode is read when clicked, matching the value set in onCreate.
            	if (mode.equals(MODE_SIGNIN)) submitSignIn();
        		else if (mode.equals(MODE_SIGNUP)) submitSignUp();
        		else if (mode.equals(MODE_RESTORE)) submitRestore();
            }
        });
    }


	/*
	*   Initialize activity
	*/
	@Override
	public void initialize()
	{

	}


	/*
	*	Shutdown activity
	*/
	@Override
	public void onShutdown()
	{

	}


	/**
	 * Open sign mode in a new activity window
	 * @param _mode - [ MODE_SIGNIN | MODE_SIGNUP | MODE_RESTORE ]
	 */
	private void openMode(String _mode)
	{
		// CLEAR_TOP with the same class finishes the current login screen and starts a fresh one
		// in the new mode, instead of stacking them.
		Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
		intent.putExtra("mode", _mode);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	/**
	 *	Send sign-in request
	 */
	private void submitSignIn()
	{
		// The values are sent as typed, with no local checks on format or emptiness.
		final String email = emailField.getText().toString();
		final String password = passwordField.getText().toString();

		new SignInRequest()
		{
			@Override
			public void onResult(Result result)
			{
				activityLayout.hideProgress();
				// Success closes the screen. A result that is neither success nor error only
				// clears the spinner.
				if (result.isSuccess()) finish();
				else if (result.isError()) showMessage(result.getMessage());
			}
		}.signIn(email, password);
		// The spinner is shown after the request is dispatched; the callback above hides it.
		activityLayout.showProgress();
	}


	/**
	 *	Sign-up button handler
	 */
	private void submitSignUp()
	{

	}


	/**
	 *	Restore button handler
	 */
	private void submitRestore()
	{

	}

}
