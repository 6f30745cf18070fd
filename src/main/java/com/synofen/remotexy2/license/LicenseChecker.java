/*
 * Decides whether the pro features are unlocked and schedules license refreshes. isLicensed first
 * accepts a pro package installed from the store, then falls back to readLicenses, which decodes
 * the stored license key with the device uuid into a JSON array of licence entries.
 * checkLicenseExpiry acts only once the stored next-check time has passed. It may post a renewal
 * reminder, then starts a PurchasesRequest whose reply rewrites the key and the next-check time
 * before the activity bridge is started.
 */
package com.synofen.remotexy2.license;

import android.content.Context;
import android.os.Handler;

import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.r.DateUtils;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.ui.BaseActivity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseChecker {
	final private RemoteXyDatabase settings;
	private Handler handler; 
	
	public LicenseChecker (RemoteXyDatabase settings) {
		handler = new Handler();
		this.settings = settings;
	}
	
	/**
	 * Only the forever flag or an expiry time not yet passed grants the license here; a paused or
	 * subscription flag alone does not, and an undecodable key yields all zeros and so false.
	 */
	public static boolean isLicensed() {
		if (isProPackage()) return true;
		
		long[] isLicensed = LicenseChecker.readLicenses("PRO");
		
		if (isLicensed[1] != 0 ||
			isLicensed[0] >= DateUtils.currentTime()) return true;
		
		return false;
	}
	
	// Returns {expiry time, forever flag, paused flag, subscription flag}
	public static long[] readLicenses (String productId) {
		RemoteXyDatabase settings = BaseApplication.helper.getPrefs ();
		
		String key = settings.getString (RemoteXyDatabase.licenseKey);
		String salt = settings.getString (RemoteXyDatabase.uuid);
		
		String unsalted = "";
		int saltPosition = 0;
		int lastSaltPosition = salt.length () - 1;
		// Each three-digit decimal group of the key becomes one character: the group value minus
		// the uuid character at a forward cursor and the one at a backward cursor, both skipping
		// '-'. For example, group 190 with cursor characters '1' (49) and '2' (50) gives 91, '[';
		// the forward cursor then moves on by one and the backward cursor steps back 190 % 4 = 2,
		// wrapping around. Trailing digits that don't fill a group are ignored.
		for (int i = 0; i <= key.length () - 3; i+=3) {
			int k = Integer.parseInt (key.substring(i, i + 3));
			while (salt.charAt (saltPosition) == '-') {
				saltPosition += 1;
				if (saltPosition >= salt.length ()) {
					saltPosition = 0;
				}
			}
			while (salt.charAt (lastSaltPosition) == '-') {
				lastSaltPosition -= 1;
				if (lastSaltPosition < 0) {
					lastSaltPosition = salt.length () - 1;
				}
			}
			
			unsalted += (char) (k - salt.charAt (saltPosition) - salt.charAt (lastSaltPosition));
			
			saltPosition += 1;
			if (saltPosition >= salt.length ()) {
				saltPosition = 0;
			}
			
			lastSaltPosition -= k % 4;
			if (lastSaltPosition < 0) {
				lastSaltPosition += salt.length ();
			}
		}
		
		// Flags set by a matching entry stay set, while a later matching entry overwrites the
		// expiry; malformed JSON leaves the zeros, which callers read as unlicensed.
		long[] result = {0, 0, 0, 0};
		
		try {
			JSONArray licences = new JSONArray (unsalted);
			
			for (int i = 0; i < licences.length (); i++) {
				JSONObject licence = licences.getJSONObject (i);
				if (licence.getString ("licence").equals (productId)) {
					String expiries = licence.getString ("expiries");
					if (expiries.equals ("forever")) {
						result [1] = 1;
					} else if (expiries.equals ("paused")) {
						result [2] = 1;
					} else {
						Date date = DateUtils.parseDate (expiries);
						result [0] = date.getTime ();
					}
					
					if ("SUBS".equals (licence.getString ("type"))) {
						result [3] = 1;
					}
				}
			}
		} catch (JSONException exception) {
			
		}
		
		return result;
	}
	

    /**
     * Compares the installer package reported by the package manager with the store's package
     * name; no installer, or any exception, yields false.
     */
    public static boolean isFromGooglePlay() {
        Context context = BaseApplication.getInstance ();
        try {
            String androidStorePackageName = "com.andro" + "id.ven" + "din" + "g";
            String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installerPackageName != null && installerPackageName.equals(androidStorePackageName)) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }
	
    /**
     * Requires both the pro package name and installation from the store.
     */
    public static boolean isProPackage() {
    	return BaseApplication.getInstance ().getPackageName ().equals ("com.synofen.remotexy.pro") && isFromGooglePlay ();
    }
	
	public void checkLicenseExpiry (final BaseActivity activity) {
		// licenseTime is the next time the server should be asked, written by PurchasesRequest; it
		// must parse as a decimal long.
		Long now = System.currentTimeMillis ();
		Long licenseTime = new Long (settings.getString (RemoteXyDatabase.licenseTime));
		// A check time more than ten days ahead (864,000,000 ms) is treated as due now, so a
		// stored value beyond any interval PurchasesRequest writes cannot postpone the check.
		if (licenseTime > now + 24 * 60 * 60 * 1000 * 10) {
			licenseTime = now - 1;
		}
		
		if (licenseTime >= now) {
			return;
		}
		
		final ActivityBridge bridge = BaseApplication.getInstance ().createConnection (activity);

		if (!settings.getString (RemoteXyDatabase.licenseKey).equals ("")) {
			long[] isLicensedArray = readLicenses("PRO");
			// The reminder is shown only for a dated, non-subscription PRO license that is still
			// valid and ends within seven days: an expiry three days away passes, one ten days
			// away does not. It is posted 2 s later on this object's handler.
			if (isLicensedArray[1] == 0 &&
				isLicensedArray[0] > System.currentTimeMillis () &&
				isLicensedArray[3] == 0 &&
				isLicensedArray[0] - 24*60*60*1000*7 < now) {
				
				handler.postDelayed (new Runnable() {
			        public void run() {
			        	activity.showMessageWithTitle (activity.getString (ResourceIds.notification), activity.getString (ResourceIds.activity_license_need_extend_license));
			        }
			    }, 2000);
				
			} 
		}

		
		// The server reply is handled inside PurchasesRequest before onResult, and the bridge is
		// started whether or not the request succeeded.
		PurchasesRequest request = new PurchasesRequest () {
			@Override
			public void onResult (Result result) {
				if (bridge != null) bridge.start ();
			}
		};
		
		// With a null bridge, fetchPurchases sends a plain get request without purchase data.
		request.fetchPurchases (bridge);
	}
}
