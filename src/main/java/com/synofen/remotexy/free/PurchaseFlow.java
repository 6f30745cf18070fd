/*
 * Buys one product. After the client connects, it builds billing flow parameters from the Play
 * details stored in the license item and posts a LaunchBillingFlow to the UI thread through the
 * owner's connection. A failed connection is reported to the item callback instead.
 */
package com.synofen.remotexy.free;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.r.Result;

import java.util.ArrayList;

class PurchaseFlow extends GooglePlayLicense.ConnectionStep
{
	final GooglePlayLicense owner;
	final com.synofen.remotexy2.license.ProductDetails productDetails;
	final ActivityBridge.ItemCallback callback;

	PurchaseFlow(GooglePlayLicense own, BillingClient clnt, com.synofen.remotexy2.license.ProductDetails dtls, ActivityBridge.ItemCallback clbk)
	{
		own.super(clnt);
		owner = own;
		productDetails = dtls;
		callback = clbk;
	}

	@Override
	public void onConnected(Result result)
	{
		if (result.isSuccess())
		{
			// The tag must hold the Play ProductDetails placed there by ProInfoLoader, or the cast
			// fails.
			BillingFlowParams.ProductDetailsParams.Builder pdBuilder = 
					BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails((ProductDetails)productDetails.tag);
			// Only subscription items carry an offer token in data; one-time items leave it null,
			// so no token is set.
			if (productDetails.data != null)
				pdBuilder.setOfferToken((String)productDetails.data);

			ArrayList<BillingFlowParams.ProductDetailsParams> products =
					new ArrayList<BillingFlowParams.ProductDetailsParams>();

			products.add(pdBuilder.build());

			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(products)
					.build();

			// When there is no connection, nothing is launched and the callback is not invoked.
			if (owner.connection != null)
			{
				owner.connection.postToUi(new LaunchBillingFlow(this, billingFlowParams));
			}
		}
		else
			owner.postItem(callback, result, null);
	}
}
