/*
 * Signs in with email and password through the "signin" method. When the reply carries userid, the
 * email passed to signIn and that id are stored in the preferences. The email is kept in a field
 * so onResponse can save it, and an error object in the reply is converted with
 * Result.errorFromJson.
 */
package com.synofen.remotexy2.license;

import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.r.Result;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignInRequest extends LicenseRequest {
	public abstract void onResult (Result result);

	String email = "";
	
	@Override
	public void onResponse(Result result, JSONObject response) {
		if (result.isError ()) {
			onResult (result);
			return;
		}
		
		if (response == null) {
    		onResult (Result.error ("code: 2.2"));
    		return;
		}
		
		if (response.has ("error")) {
			try {
				onResult (Result.errorFromJson (response.getJSONObject ("error")));
			} catch (JSONException exception) {
				onResult (Result.error ("code: 2.3"));
			}
			return;
		}
		
		if (response.has ("userid")) {
			try {
				String userId = response.getString ("userid");
				
				settings.putString (RemoteXyDatabase.userName, email);
				settings.putString (RemoteXyDatabase.userId, userId);
				
				onResult (Result.success ());
			} catch (JSONException exception) {
				onResult (Result.error ("code: 2.4"));
			}
		} else {
			onResult (Result.error ("code: 2.5"));
		}
	}
	
	/**
	 * The email is remembered before sending because onResponse stores this value rather than one
	 * taken from the reply.
	 */
	public void signIn (String email, String pass) {
		this.email = email;
		JSONObject params = new JSONObject ();
		try {
			params.put ("email", email);
			params.put ("pass", pass);
		} catch (JSONException e) {
			fail ("code: 2.1");
			return;
		}
		
		send ("signin", params);
	}}
