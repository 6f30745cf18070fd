/*
 * Lists the user's purchases. After connecting, it starts an InAppPurchaseQuery that shares this
 * task's owner, results list and callback through the rest of the chain.
 */
package com.synofen.remotexy.free;

import com.android.billingclient.api.BillingClient;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.license.Purchase;
import com.synofen.remotexy2.r.Result;

import java.util.ArrayList;

class PurchaseQueryTask extends GooglePlayLicense.ConnectionStep
{
	final GooglePlayLicense owner;
	final ArrayList<Purchase> results;
	final ActivityBridge.ItemListCallback callback;

	PurchaseQueryTask(
			GooglePlayLicense own,
			BillingClient clnt,
			ArrayList<Purchase> ress,
			ActivityBridge.ItemListCallback clbck)
	{
		own.super(clnt);

		owner = own;
		results = ress;
		callback = clbck;
	}

	@Override
	public void onConnected(Result result) 
	{
		// A failed connection is posted at once with a null list.
		if (result.isSuccess())
		{
			(new InAppPurchaseQuery(this, billingClient)).queryInApp();
		}
		else
			owner.postItemList(callback,  result, null);
	}
}
