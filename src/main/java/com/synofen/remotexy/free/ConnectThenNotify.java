/*
 * Connects the shared billing client when it isn't ready yet, then passes the connection result,
 * success or error, to the owner's postState together with the stored state callback.
 */
package com.synofen.remotexy.free;

import com.android.billingclient.api.BillingClient;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.r.Result;

class ConnectThenNotify extends GooglePlayLicense.ConnectionStep
{
	final GooglePlayLicense owner;
	final ActivityBridge.StateCallback listener;

	ConnectThenNotify(GooglePlayLicense own, BillingClient clnt, ActivityBridge.StateCallback lstnr)
	{
		own.super(clnt);
		owner = own;
		listener = lstnr;
	}

	@Override
	public void onConnected(Result result)
	{
		owner.postState(listener, result);
	}
}
