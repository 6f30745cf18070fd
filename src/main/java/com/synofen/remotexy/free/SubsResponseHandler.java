/*
 * Handles the subscription history response, the last step of a purchase listing. It appends the
 * subscription records to the task's results and posts the whole list, in-app records first, to
 * the item list callback, or posts an error if the query failed.
 */
package com.synofen.remotexy.free;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.synofen.remotexy2.license.Purchase;
import com.synofen.remotexy2.r.Result;

import java.util.List;

class SubsResponseHandler implements PurchaseHistoryResponseListener
//-------------------------------------------------------------------------
{
	final SubsQueryResponse queryResponse;

	//---------------------------------------------------------------------
	SubsResponseHandler(final SubsQueryResponse qr)
	{
		queryResponse = qr;
	}

	@Override
	public void onPurchaseHistoryResponse(
			BillingResult billingResult,
			List<PurchaseHistoryRecord> purchases) 
	{
		PurchaseQueryTask queryTask = queryResponse.inAppQuery.queryTask;

		// Any code other than OK posts an error with a null list. The in-app records already
		// collected are not reported.
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) 
		{
			// Appends to the same list the in-app step filled, so the post below carries both
			// kinds of purchase.
			for (Purchase licenseItem : queryTask.owner.toLicenseItems(purchases))
				queryTask.results.add(licenseItem);

			queryTask.owner.
                postItemList(
                    queryTask.callback,
                    Result.success(),
                    queryTask.results);
		} 
		else 
		{
			queryTask.owner.postItemList(
                queryTask.callback,
					Result.error("Purchses subs request error"),
                    null);
		}
	}
}
