/*
 * Sends a promo code with the "promocode" method and turns the reply into one result. The message
 * "yes" is success, any other message is returned as the error, and a missing reply or message
 * gives codes 6.2 and 6.4.
 */
package com.synofen.remotexy2.license;

import com.synofen.remotexy2.r.Result;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PromoCodeRequest extends LicenseRequest {
	public abstract void onResult (Result result);

	@Override
	public void onResponse(Result result, JSONObject response) {
		if (result.isError ()) {
			onResult (result);
			return;
		}
		
		if (response == null) {
    		onResult (Result.error ("code: 6.2"));
    		return;
		}
		
		if (response.has ("message")) {
			try {
				String message = response.getString ("message");
				
				onResult (message.equals ("yes") ? Result.success () : Result.error (message));
			} catch (JSONException exception) {
				onResult (Result.error ("code: 6.3"));
			}
		} else {
			onResult (Result.error ("code: 6.4"));
		}
	}
	
	public void activate (String promoCode) {
		JSONObject params = new JSONObject ();
		try {
			params.put ("promocode", promoCode);
		} catch (JSONException e) {
			fail ("code: 6.1");
			return;
		}
		
		send ("promocode", params);
	}
}
