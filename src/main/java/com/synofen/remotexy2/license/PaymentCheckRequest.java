/*
 * Asks the server whether a payment system is available, using a "check" request with checkmode
 * set to paymentSystem. The reply's message "ok" becomes success, and any other text becomes the
 * error message.
 */
package com.synofen.remotexy2.license;

import com.synofen.remotexy2.r.Result;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentCheckRequest extends LicenseRequest {
	public abstract void onResult (Result result);

	@Override
	public void onResponse(Result result, JSONObject response) {
		if (result.isError ()) {
			onResult (result);
			return;
		}
		
		if (response == null) {
    		onResult (Result.error ("code: 5.2"));
		}
		
		// A reply without a message key yields code 5.4.
		if (response.has ("message")) {
			try {
				String message = response.getString ("message");
				
				onResult (message.equals ("ok") ? Result.success () : Result.error (message));
			} catch (JSONException exception) {
				onResult (Result.error ("code: 5.3"));
			}
		} else {
			onResult (Result.error ("code: 5.4"));
		}
	}
	
	public void checkPaymentSystem (String system) {
		JSONObject params = new JSONObject ();
		try {
			params.put ("checkmode", "paymentSystem");
			params.put ("system", system);
		} catch (JSONException e) {
			fail ("code: 5.1");
			return;
		}
		
		send ("check", params);
	}
}
