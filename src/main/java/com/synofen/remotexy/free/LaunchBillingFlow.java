/*
 * Runs on the UI thread and launches the Play purchase screen. It registers the pending callback
 * first, so that PurchaseListener can answer the result of the flow.
 */
package com.synofen.remotexy.free;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.synofen.remotexy2.r.Result;

class LaunchBillingFlow implements Runnable
{
	final PurchaseFlow flow;
	final BillingFlowParams params;
	
	LaunchBillingFlow(PurchaseFlow lflow, BillingFlowParams param)
	{
		flow = lflow;
		params = param;
	}
	
	@Override
	public void run() 
	{
		flow.owner.purchaseListener.setCallback(flow.callback);

		BillingResult billingResult = flow.billingClient.launchBillingFlow(
				flow.owner.connection, 
				params);

		// Any non-zero launch code means no update will answer the callback, so the callback is
		// cleared and the debug message is posted as an error.
		if (billingResult.getResponseCode() != 0)
		{
			flow.owner.purchaseListener.setCallback(null);
			flow.owner.postItem(flow.callback, Result.error(billingResult.getDebugMessage()), null);
		}
	}
}
