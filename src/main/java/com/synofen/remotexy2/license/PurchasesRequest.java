/*
 * Sends the device's store purchases to the server with the "get" method and saves the license key
 * it returns. fetchPurchases sets a callback on the bridge, and when the bridge reports the
 * purchase list, each purchase is serialised into the purchases array and sent. onResponse stores
 * the licence string and the next check time that LicenseChecker.checkLicenseExpiry reads, then
 * reports success.
 */
package com.synofen.remotexy2.license;

import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.r.Result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchasesRequest extends LicenseRequest {
	/**
	 * An empty licence schedules the next check a week later, and any other value 12 hours later;
	 * at a current time of 0, a non-empty licence stores "43200000".
	 */
	private void updateLicenceExpiry (String licence) {
		boolean oneWeek = licence.equals("");
		final Long day = 24 * 60 * 60 * 1000L;
		Long delay = System.currentTimeMillis () + (oneWeek ? 7 * day : day / 2);
		settings.putString (RemoteXyDatabase.licenseTime, delay.toString ());
	}

	public void fetchPurchases (final ActivityBridge bridge) {
		if (bridge == null) {
			send ("get");
			return;
		}
		
		// The request is sent only once the bridge delivers its purchase list. A failed list
		// reports an error without contacting the server, and a null list sends an empty array.
		bridge.setItemListListener(new ActivityBridge.ItemListCallback () {
			@Override
			public void onItemList (Result result, final ArrayList<Purchase> purchases) {
				if (result.isSuccess ()) {
					JSONObject params = new JSONObject ();
					JSONArray array = new JSONArray ();
					
					try {
						if (purchases != null) {
							for (int i = 0; i < purchases.size (); i++) {
								Purchase purchase = purchases.get (i);
								
								JSONObject purchaseObject = purchase.toJson ();
								
								if (purchaseObject == null) {
									fail ("code: 4.1.1");
						    		return;
								}
								
								array.put (purchaseObject);
							}
						}
						
						params.put ("purchases", array);
					} catch (JSONException e) {
						fail ("code: 4.1.2");
			    		return;
					}
					
					send ("get", params);  
				} else {
					onResult (Result.error ("In-app purchase request error, please try again"));
				}
			}
		});
	}
    
	public abstract void onResult (Result result);

	@Override
	public void onResponse(Result result, JSONObject response) {
		if (result.isError ()) {
			onResult (result);
			return;
		}
		
		if (response == null) {
    		onResult (Result.error ("code: 4.2"));
    		return;
		}
		
		if (response.has ("licence")) {
			try {
				String licence = response.getString ("licence");
				
				// This stored key is what readLicenses decodes on later checks.
				settings.putString (RemoteXyDatabase.licenseKey, licence);
				
				updateLicenceExpiry (licence);
				
				onResult (Result.success ());
			} catch (JSONException exception) {
				onResult (Result.error ("code: 4.3"));
			}
		} else {
			onResult (Result.error ("code: 4.4"));
		}
	}
}
