/*
 * Holds one store purchase (payment system, token and product id) and serialises it for server
 * requests. internalid is added only when set and non-empty, and toJson returns null if building
 * fails, which callers report as an error.
 */
package com.synofen.remotexy2.license;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String system; 
	String token;
	String product;
	
	String internalId = null;
	
	public Purchase (String system, String token, String product) {
		this.system = system;
		this.token = token;
		this.product = product;
	}
	
	public JSONObject toJson () {
		JSONObject object = new JSONObject ();
		
		try {
			object.put ("system", system);
			object.put ("token", token);
			object.put ("product",  product);
			
			if (internalId != null && !internalId.equals (""))
				object.put ("internalid",  internalId);
		} catch (JSONException e) {
			return null;
		}
		
		return object;
	}
}
