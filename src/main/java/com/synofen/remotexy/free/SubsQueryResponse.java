/*
 * Handles the in-app purchase history response. On OK it appends the converted records to the
 * task's shared results and then asks for the subscription history, which SubsResponseHandler
 * handles. On failure it ends the chain with an error.
 */
package com.synofen.remotexy.free;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.synofen.remotexy2.license.Purchase;
import com.synofen.remotexy2.r.Result;

import java.util.List;

class SubsQueryResponse implements PurchaseHistoryResponseListener
//-------------------------------------------------------------------------
{
	final InAppPurchaseQuery inAppQuery;

	//---------------------------------------------------------------------
	SubsQueryResponse(final InAppPurchaseQuery inapp)
	//---------------------------------------------------------------------
	{
		inAppQuery = inapp;
	}
		

	@Override
	public void onPurchaseHistoryResponse(
			BillingResult billingResult,
			List<PurchaseHistoryRecord> purchases) 
	{
		// Only OK continues the chain; any other code stops it here, so no subscription query is
		// made.
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) 
		{
			// toLicenseItems turns a null list into an empty one, so this loop never meets null.
			for (Purchase licenseItem : inAppQuery.queryTask.owner.toLicenseItems(purchases))
				inAppQuery.queryTask.results.add(licenseItem);

			// The subscription query starts only after the in-app records are stored, so in the
			// final list in-app records always come before subscriptions.
			QueryPurchaseHistoryParams queryPurchaseHistoryParams = QueryPurchaseHistoryParams.newBuilder()
					.setProductType(BillingClient.ProductType.SUBS)
					.build();

			inAppQuery.billingClient.queryPurchaseHistoryAsync(
					queryPurchaseHistoryParams, 
					new SubsResponseHandler(this)
					);

		} 
		else 
		{
			// The error names only the request that failed, and the list is null.
			inAppQuery.queryTask.owner
                .postItemList(
                    inAppQuery.queryTask.callback,
                    Result.error("Purchses inapp request error"),
                        null);
		}
	}
}
