/*
 * Runs the second stage of a purchase listing. Once PurchaseQuery has acknowledged the current
 * in-app purchases, this asks for the in-app purchase history and hands the response to
 * SubsQueryResponse, which adds those records and then queries the subscription history.
 */
package com.synofen.remotexy.free;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

class InAppPurchaseQuery extends GooglePlayLicense.PurchaseQuery
//-------------------------------------------------------------------------
{
	final PurchaseQueryTask queryTask;

	//---------------------------------------------------------------------
	InAppPurchaseQuery(final PurchaseQueryTask task, BillingClient clnt)
	//---------------------------------------------------------------------
	{
		super(clnt);
		queryTask = task;
	}

	//---------------------------------------------------------------------
	@Override
	public void onQueryDone()
	//---------------------------------------------------------------------
	{
		// This runs whether or not the acknowledgement pass had purchases to handle.
		QueryPurchaseHistoryParams queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();
		
		billingClient.queryPurchaseHistoryAsync(
				queryPurchaseHistoryParams, 
				new SubsQueryResponse(this)
				);
	}
}
