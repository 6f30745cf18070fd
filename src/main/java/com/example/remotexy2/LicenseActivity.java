package com.example.remotexy2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LicenseActivity extends AppActivity 
{
    /**
     * Stays null until onStartActivity fetches it from the service; updateFeatures treats null as
     * no features.
     */
    private License license = null;
    ProgressBar progressbar;
    LinearLayout ll_EnterCode;
    EditText et_code;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_license);
        
    	progressbar = (ProgressBar)findViewById(R.id.license_progressBar);
    	progressbar.setVisibility(View.GONE);
        
        ImageButton iv_close = (ImageButton)findViewById(R.id.license_close);
        iv_close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            { 
                finish();
            }
        });
        ll_EnterCode = (LinearLayout)findViewById(R.id.license_enter_code);
        ll_EnterCode.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// A new field is built on each open, so the positive button always reads the field
				// of the dialog just shown.
				et_code = new EditText(LicenseActivity.this);
				et_code.setHint("XXXX-XXXX-XXXX");
				AlertDialog.Builder activatedlg = new AlertDialog.Builder(LicenseActivity.this); 
				activatedlg.setTitle(getString(R.string.activity_license_entercode));
				activatedlg.setView(et_code);
				activatedlg.setPositiveButton(getString(R.string.activity_license_button_activate), new DialogInterface.OnClickListener()               				
				{ 
					public void onClick(DialogInterface dialog, int which)
					{
						String code = et_code.getText().toString();
						// 14 is the hint's length: 4 + 1 + 4 + 1 + 4. Only the length is checked,
						// not the dashes or characters.
						if(code.length()==14)
						{
							// The entry row stays disabled while the session runs, and both
							// callbacks re-enable it and hide the progress bar.
							ll_EnterCode.setEnabled(false);
							progressbar.setVisibility(View.VISIBLE);
							license.RunRegCode(code, 
							new License.ILicenseSessionListener()
							{
								@Override
								public void onSessionEnd()
								{
									ll_EnterCode.setEnabled(true);
									progressbar.setVisibility(View.GONE);
									// Refresh the rows first so newly unlocked features show
									// behind the success dialog.
									updateFeatures();
									AlertDialog.Builder dlg = new AlertDialog.Builder(LicenseActivity.this); 
								    dlg.setTitle("Success"); 
								    dlg.setMessage(getString(R.string.activity_license_success)); 
								    dlg.setPositiveButton("OK", null); 
								    dlg.create(); 
								    dlg.show();
								}
								@Override
								public void onSessionError(int stringcodeerror)
								{
									ll_EnterCode.setEnabled(true);
									progressbar.setVisibility(View.GONE);
									updateFeatures();
									ShowErrorDialog(stringcodeerror);
								}    
							});
						}
						else
							ShowErrorDialog(R.string.activity_license_code_error);
					}
				});
				activatedlg.setNegativeButton(getString(R.string.cancel), null); 				
				activatedlg.create(); 
				activatedlg.show(); 
			}
        });
    }
    /**
     * Each row is reset to "NO" and becomes "YES" only with a license present and a nonzero
     * feature value.
     */
    void updateFeatures()
    {
        TextView tvLicenseBluetooth = (TextView)findViewById(R.id.license_feature_bluetooth);
        tvLicenseBluetooth.setText("NO");
        if((license!=null)&&(license.getFeatureBluetooth()!=0))
        	tvLicenseBluetooth.setText("YES");
        TextView tvLicenseWifi = (TextView)findViewById(R.id.license_feature_wifi);
        tvLicenseWifi.setText("NO");
        if((license!=null)&&(license.getFeatureWifi()!=0))
        	tvLicenseWifi.setText("YES");
        TextView tvLicenseEthernet = (TextView)findViewById(R.id.license_feature_ethernet);
        tvLicenseEthernet.setText("NO");
        if((license!=null)&&(license.getFeatureEthernet()!=0))
        	tvLicenseEthernet.setText("YES");
    }
    void ShowErrorDialog(int stringcodeerror)
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(LicenseActivity.this); 
        dlg.setTitle(getString(R.string.error)); 
        dlg.setMessage(getString(stringcodeerror)); 
        dlg.setPositiveButton("OK", null); 
        dlg.create(); 
        dlg.show();
	}

	@Override
	public void onStartActivity()
	{
		// Fetched on every start, so a license changed elsewhere shows when returning here.
		license = service.getLicense();
		updateFeatures();
	}

	@Override
	public void onStopActivity() 
	{
	}
	@Override
	public void onMessageActivity(int msg) 
	{
    }
}
