/*
 * Sends one purchase to the server with the "purchase" method for verification. The reply's
 * verified field maps to a result: "yes" is success, "no" an error, and any other value cancelled.
 */
package com.synofen.remotexy2.license;

import com.synofen.remotexy2.r.Result;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VerifyPurchaseRequest extends LicenseRequest {
	public abstract void onResult (Result result);

	@Override
	public void onResponse(Result result, JSONObject response) {
		if (result.isError ()) {
			onResult (result);
			return;
		}
		
		if (response == null) {
    		onResult (Result.error ("code: 3.2"));
		}
		
		if (response.has ("verified")) {
			try {
				String verified = response.getString ("verified");
				
				if (verified.equals ("yes"))
					onResult (Result.success ());
				else if (verified.equals ("no"))
					onResult (Result.error ("Purchase not verified on server"));
				else
					onResult (Result.cancelled ());
			} catch (JSONException exception) {
				onResult (Result.error ("code: 3.3"));
			}
		} else {
			onResult (Result.error ("code: 3.4"));
		}
	}
	
	/**
	 * A purchase that fails to serialise is reported as code 3.1.1 without contacting the server;
	 * the failure still arrives through the handler.
	 */
	public void verifyPurchase (Purchase purchase) {
		JSONObject params = new JSONObject ();
		try {
			JSONObject purchaseObject = purchase.toJson ();
			
			if (purchaseObject == null) {
				fail ("code: 3.1.1");
	    		return;
			}
			
			params.put ("purchase", purchaseObject);
		} catch (JSONException e) {
			fail ("code: 3.1.2");
			return;
		}
		
		send ("purchase", params);
	}
}
