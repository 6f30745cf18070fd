/*
 * Turns the loaded Play product details into license product items. It walks the requested ids in
 * their order and, for each, looks up the matching details. A one-time product gives one item. A
 * subscription gives one item per offer, titled with the localized period of its first pricing
 * phase. Each item carries the Play ProductDetails in tag and, for subscriptions, the offer token
 * in data, which PurchaseFlow later reads to launch the purchase.
 */
package com.synofen.remotexy.free;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.r.Result;

import java.util.ArrayList;
import java.util.List;

//=============================================================================
class ProInfoLoader extends GooglePlayLicense.ProductDetailsLoader
//-----------------------------------------------------------------------------
{
	final GooglePlayLicense owner;
	final ActivityBridge.WidgetListCallback callback;
	
	ProInfoLoader(GooglePlayLicense own, BillingClient clnt, ArrayList<String> ks, ActivityBridge.WidgetListCallback clbk)
	{
		own.super(clnt, ks);
		owner = own;
		callback = clbk;
	}

	@Override
	public void onProductsLoaded(Result result, ArrayList<ProductDetails> list) 
	{
		if (result.isSuccess())
		{
			ArrayList<com.synofen.remotexy2.license.ProductDetails> licItems 
				= new ArrayList<com.synofen.remotexy2.license.ProductDetails>();
					
			// The outer loop over skus sets the output order. For "pro_sub", "pro_forever" all
			// subscription offers come before the one-time item.
			for (int skuIndex = 0; skuIndex < skus.size(); skuIndex++)
			{
				for (ProductDetails van : list)
				{
					String skuName = van.getProductId();
					if (skus.get(skuIndex).equals(skuName))
					{
						// Compared with the literal in-app type string; every other type is
						// treated as a subscription.
						if (van.getProductType().equals("inapp"))
						{
							ProductDetails.OneTimePurchaseOfferDetails offerDetails = van.getOneTimePurchaseOfferDetails();
							String title = van.getTitle();
							String price = offerDetails.getFormattedPrice();
							com.synofen.remotexy2.license.ProductDetails licenseItem = new com.synofen.remotexy2.license.ProductDetails(skuName, title, price, com.synofen.remotexy2.license.ProductDetails.ProductType.INAPP);
							licenseItem.tag = van;
							licItems.add(licenseItem);
						}
						else
						{
							List<ProductDetails.SubscriptionOfferDetails> offersList = van.getSubscriptionOfferDetails();
							for (ProductDetails.SubscriptionOfferDetails offer : offersList)
							{
								// Offers without pricing phases are skipped.
								List<ProductDetails.PricingPhase> phoses = offer.getPricingPhases().getPricingPhaseList();
							
								if (phoses.size() > 0)
								{
									ProductDetails.PricingPhase phase = phoses.get(0);
								
									// Example: title "Pro" with first-phase period "P1M" becomes
									// "Pro" plus a space plus the per-month label, priced with
									// that phase's formatted price.
									String title = van.getTitle() + " " + owner.getPeriodLabel(phase.getBillingPeriod());
									String price = phase.getFormattedPrice();
									com.synofen.remotexy2.license.ProductDetails licenseItem = new com.synofen.remotexy2.license.ProductDetails(skuName, title, price, com.synofen.remotexy2.license.ProductDetails.ProductType.SUBS);
									licenseItem.tag = van;
									licenseItem.data = offer.getOfferToken();
									licItems.add(licenseItem);
								}
							}
						}
					}
				}
			}	
			owner.postWidgetList(callback, Result.success(), licItems);
		}
		else
			owner.postWidgetList(callback, result, null);
	}
}
