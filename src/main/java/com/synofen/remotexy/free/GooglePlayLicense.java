/*
 * Adapts the Google Play Billing client to the ActivityBridge license interface. One
 * BillingClient, built in the constructor and shared by every helper step, connects on demand
 * through ConnectionStep before each operation. Product listing runs through ProductDetailsLoader,
 * purchase listing through PurchaseQuery and a chain of history queries, and buying through a
 * billing flow whose outcome arrives in PurchaseListener. Results go back to callers only through
 * the owner's post methods. A purchase callback is stored in PurchaseListener before the flow
 * launches and is cleared once it has been answered.
 */
package com.synofen.remotexy.free;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.r.Result;

import java.util.ArrayList;
import java.util.List;

//=============================================================================
public class GooglePlayLicense extends ActivityBridge 
//-----------------------------------------------------------------------------
{
	/**
	 * Base for a purchase pass: queryInApp fetches the owned in-app purchases, queryNext
	 * acknowledges them one at a time, and subclasses continue from onQueryDone.
	 */
	abstract static class PurchaseQuery
	//-------------------------------------------------------------------------
	{
		BillingClient billingClient;

		//---------------------------------------------------------------------
		public PurchaseQuery(BillingClient clnt)
		//---------------------------------------------------------------------
		{
			billingClient = clnt;
		}

		//---------------------------------------------------------------------
		public void queryInApp()
		//---------------------------------------------------------------------
		{
			// The anonymous listener needs this outer object to call queryNext and onQueryDone on
			// it.
			final PurchaseQuery category = this;
			QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP)
					.build();
			billingClient.queryPurchasesAsync(
					queryPurchasesParams,
					new PurchasesResponseListener() 
					{
						@Override
						public void onQueryPurchasesResponse(
								BillingResult billingResult,
								List<Purchase> purchases)
						{
							// The response code is not checked; a null list skips the
							// acknowledgement pass and goes straight to onQueryDone.
							if (purchases != null)
								category.queryNext(purchases, 0);
							else
								category.onQueryDone();
						}
					}
					);
		}

		//---------------------------------------------------------------------
		// Acknowledges every unacknowledged pro purchase one after another, then calls onQueryDone
		public void queryNext(final List<Purchase> purchases, final int purchaseindex)
		//---------------------------------------------------------------------
		{
			// The recursion ends here, so onQueryDone runs exactly once per pass; an empty list
			// reaches it at once.
			if (purchaseindex >= purchases.size())
			{
				onQueryDone();
				return;
			}

			Purchase purch = purchases.get(purchaseindex);
			// Example: for [acknowledged A, unacknowledged pro B], index 0 skips A, index 1
			// acknowledges B, and B's response moves on to index 2, which calls onQueryDone.
			if (isProPurchased(purch) && !purch.isAcknowledged())
			{
				AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purch.getPurchaseToken())
						.build();
				billingClient.acknowledgePurchase(
						acknowledgePurchaseParams, 
						new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult) 
							{
								// The next item is handled only after this acknowledgement
								// answers, whatever its result, so the acknowledgements never
								// overlap.
								queryNext(purchases, purchaseindex + 1);
							}
						}
						);
			} 
			else	
				queryNext(purchases, purchaseindex + 1);
		}

		//---------------------------------------------------------------------
		public abstract void onQueryDone();
	}


	//=========================================================================
	abstract class ProductDetailsLoader
	//-------------------------------------------------------------------------
	{
		/**
		 * Product ids to load; subclasses also read this list to keep the output in the same
		 * order.
		 */
		ArrayList<String> skus;
		BillingClient billingClient;

		public ProductDetailsLoader(BillingClient clnt, ArrayList<String> ks)
		{
			billingClient = clnt;
			skus = ks;
		}

		// Loads the subscription details first, then the in-app details, and reports both together
		public void loadProductDetails()
		{
			ArrayList<QueryProductDetailsParams.Product> inAppProducts = 
					new ArrayList<QueryProductDetailsParams.Product>();

			ArrayList<QueryProductDetailsParams.Product> subsProducts = 
					new ArrayList<QueryProductDetailsParams.Product>();

			// Each id goes into exactly one of the two lists, based on getSkuType.
			for(String skuName : skus)
			{
				QueryProductDetailsParams.Product product = 
						QueryProductDetailsParams.Product.newBuilder()
						.setProductId(skuName)
						.setProductType(getSkuType(skuName))
						.build();

				if (getSkuType(skuName) == BillingClient.ProductType.INAPP)
					inAppProducts.add(product);
				else
					subsProducts.add(product);
			}
			final ArrayList<QueryProductDetailsParams.Product> subsProd = subsProducts;
			final ArrayList<QueryProductDetailsParams.Product> inAppProd = inAppProducts;
			// Both detail requests run only after the client is connected; a failed connection is
			// passed on unchanged with a null list.
			new ConnectionStep(billingClient) 
			{
				@Override
				public void onConnected(Result connected) 
				{
					if (connected.isSuccess())
					{
						// The in-app request starts only from inside the subscription request's
						// callback, so the two queries run one after the other and never in
						// parallel.
						new ProductDetailsRequest(subsProd){
							@Override
							public void onDetailsLoaded(
									Result loadres,
									List<ProductDetails> subsList)
							{
								new ProductDetailsRequest(inAppProd){
									@Override
									public void onDetailsLoaded(
											Result loadres,
											List<ProductDetails> inAppList)
									{
										// The loadres of each request is not read; the
										// subscription details come first, then the in-app ones,
										// and the merge is always reported as success.
										ArrayList<ProductDetails> detailsList =
												new ArrayList<ProductDetails>();

										if (subsList != null)
											for (ProductDetails det : subsList)
												detailsList.add(det);

										if (inAppList != null)
											for (ProductDetails det : inAppList)
												detailsList.add(det);

										onProductsLoaded(Result.success(), detailsList);
									}
								}.requestDetails();

							}
						}.requestDetails();
					}
					else
						onProductsLoaded(connected, null);
				}

			}.ensureConnected();
		}

		private abstract class ProductDetailsRequest
		{
			private ArrayList<QueryProductDetailsParams.Product> products;

			public ProductDetailsRequest(ArrayList<QueryProductDetailsParams.Product> pr)
			{
				products = pr;
			}

			public void requestDetails()
			{
				// An empty product list returns a null list straight away, without calling the
				// billing client.
				if (products.size() == 0)
				{
					onDetailsLoaded(Result.success(), null);
					return;
				}

				QueryProductDetailsParams queryProductDetailsParams =
						QueryProductDetailsParams.newBuilder()
						.setProductList(products)
						.build();

				// Kept so the response listener can call back into this request object.
				final ProductDetailsRequest request = this;

				ProductDetailsResponseListener responseListener = 
						new ProductDetailsResponseListener() 
				{
					@Override
					public void onProductDetailsResponse(
							BillingResult billingResult, 
							List<ProductDetails> detailList) 
					{
						if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
						{
							request.onDetailsLoaded(Result.success(), detailList);
						} 
						else 
						{
							// Any code other than OK gives an error that joins the debug message
							// and the numeric code, and the list is null.
							request.onDetailsLoaded(
									Result.error(billingResult.getDebugMessage()
											+ " Product details response error: " 
											+ billingResult.getResponseCode()),
									null);
						}
					}
				};

				billingClient.queryProductDetailsAsync(
						queryProductDetailsParams,
						responseListener
						);
			}

			public abstract void onDetailsLoaded(Result loadres, List<ProductDetails> detailList);
		}

		public abstract void onProductsLoaded(Result connected, ArrayList<ProductDetails> list);
	}


	//=========================================================================
	abstract class ConnectionStep
	//-------------------------------------------------------------------------
	{
		/**
		 * Shared client, checked and connected by ensureConnected.
		 */
		BillingClient billingClient;

		public ConnectionStep(BillingClient clnt)
		{
			billingClient = clnt;
		}

		public void ensureConnected()
		{
			// When the client is already ready, onConnected runs at once on the calling thread.
			// Otherwise it runs later, from the billing client's listener.
			if (billingClient.isReady())
			{
				onConnected(Result.success());
			}
			else
			{
				final ConnectionStep step = this;
				BillingClientStateListener connectionListener = new BillingClientStateListener() 
				{
					@Override
					public void onBillingServiceDisconnected() 
					{
						// A disconnect reported by the service reaches the same step as an error
						// result with the localized message that the store can't be reached.
						step.onConnected(
								Result.error(owner().context.getString(R.string.activity_license_not_connect_to_store))
								);
					}

					@Override
					public void onBillingSetupFinished(BillingResult billingResult) 
					{
						// Only OK counts as connected; every other setup code becomes an error
						// holding the debug message and the code.
						if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) 
							step.onConnected(Result.success());
						else
							step.onConnected(
									Result.error(
											billingResult.getDebugMessage()
											+ " " + context.getString(R.string.activity_license_not_connect_to_store)
											+ ": " + billingResult.getResponseCode()
											));
					}
				};

				billingClient.startConnection(connectionListener);
			}
		}

		public abstract void onConnected(Result result);

		final GooglePlayLicense owner() { return GooglePlayLicense.this; }
	}

	
    /**
     * Product id of the one-time pro purchase; getSkuType treats only this id as in-app.
     */
    private static String PRO_FOREVER_SKU = "pro_forever";
    /**
     * Product id of the pro subscription; close also uses it to open its management page.
     */
    private static String PRO_SUB_SKU = "pro_sub";    
    /**
     * Created once in the constructor and handed to every connection step, loader and query.
     */
    private BillingClient billingClient;

	
	public GooglePlayLicense(Context ctx) 
	{
		super(ctx);

		// Field initializers run before the rest of the constructor body, so purchaseListener
		// already exists when it is registered here.
		BillingClient.Builder clientBuilder = BillingClient.newBuilder(ctx);
		clientBuilder.setListener(purchaseListener);
		clientBuilder.enablePendingPurchases();
		billingClient = clientBuilder.build(); 		
	}

	//=========================================================================
	class PurchaseListener implements PurchasesUpdatedListener
	//-------------------------------------------------------------------------
	{ 
		/**
		 * Set by LaunchBillingFlow just before a purchase is launched. While it is null, purchase
		 * updates are ignored.
		 */
		private ItemCallback pendingCallback = null;

		private PurchaseListener()
		{
		}
		
		@Override
		public void onPurchasesUpdated(
				BillingResult billingResult,
				List<Purchase> purchases)
		{
            if (pendingCallback == null)
                return;

			if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) 
			{
				if (purchases != null)
				{
					// Only the first product of the first pro purchase in the list answers the
					// callback; the return below ends the method at that point.
					for (Purchase purch : purchases)
					{
						if (isProPurchased(purch))
						{
							for (String purchaseSku : purch.getProducts())
							{
								final com.synofen.remotexy2.license.Purchase licencePurchase =
										new com.synofen.remotexy2.license.Purchase("GooglePlay", purch.getPurchaseToken(), purchaseSku);
								// A new purchase is acknowledged before the callback is answered.
								// The callback is then read from the field when the
								// acknowledgement response arrives.
								if (!purch.isAcknowledged())
								{
									AcknowledgePurchaseParams acknowledgePurchaseParams =
											AcknowledgePurchaseParams.newBuilder()
											.setPurchaseToken(purch.getPurchaseToken())
											.build();

									billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener(){
										@Override
										public void onAcknowledgePurchaseResponse(BillingResult billingResult) 
										{
											owner().postItem(pendingCallback, Result.success(), licencePurchase);
											pendingCallback = null;
										}
									});
								}
								else
								{
                                    owner().postItem(pendingCallback, Result.success(), licencePurchase);
                                    pendingCallback = null;
								}
								return;
							}
						}
					}
				}

				// An OK response with no purchased pro item is reported with the pending-purchase
				// message.
				owner().postItem(
                    pendingCallback,
                        Result.error(context.getString(R.string.activity_license_pending_purchase)),
                        null);
			}
			else if (billingResult.getResponseCode() == 1)
				owner().postItem(
                    pendingCallback,
                        Result.error(context.getString(R.string.activity_license_you_canceled_purchase)),
                        null);
			else if (billingResult.getResponseCode() == 3)
				owner().postItem(
                    pendingCallback,
                    Result.error(context.getString(R.string.activity_license_rejected_purchase)),
                        null);
			else
				owner().postItem(
                    pendingCallback,
                        Result.error(
                            billingResult.getDebugMessage()
                            + " " + context.getString(R.string.activity_license_error_purchase)
                            + ": " + billingResult.getResponseCode()),
                            null);

            // Clears the callback after every error or no-match outcome, so the next update
            // without a new purchase is ignored.
            pendingCallback = null;
		}

		public void setCallback(ItemCallback clbk)
		{
			pendingCallback = clbk;
		}

		final GooglePlayLicense owner() { return GooglePlayLicense.this; }
	}

	
	/**
	 * Registered with the billing client in the constructor and reached by LaunchBillingFlow to
	 * store the purchase callback.
	 */
	PurchaseListener purchaseListener = new PurchaseListener();
		

	//-------------------------------------------------------------------------
	ArrayList<com.synofen.remotexy2.license.Purchase> toLicenseItems(List<PurchaseHistoryRecord> purchases) 
	{
		// Maps each history record to one license Purchase per product id. A null list gives an
		// empty list.
		ArrayList<com.synofen.remotexy2.license.Purchase> list = new ArrayList<com.synofen.remotexy2.license.Purchase>();

		if (purchases != null) 
		{
			for (PurchaseHistoryRecord purchase : purchases) 
			{
				if (isEligible(purchase)) 
				{
					for (String purchaseSku : purchase.getProducts())
						list.add(new com.synofen.remotexy2.license.Purchase("GooglePlay", purchase.getPurchaseToken(), purchaseSku));
				}
			}
		}			

		return list;
	}


	//-------------------------------------------------------------------------
	private static boolean isEligible(PurchaseHistoryRecord p) 
	//-------------------------------------------------------------------------
	{
		return true;
	}
	

	//-------------------------------------------------------------------------
	String getPeriodLabel(String period)
	//-------------------------------------------------------------------------
	{
		// Maps an ISO 8601 billing period to a localized suffix, such as "P1M" to the per-month
		// label; any other period gives an empty string.
		if (period.equals("P1W"))
			return context.getString(R.string.perWeek);
		else if (period.equals("P1M"))
			return context.getString(R.string.perMonth);
		else if (period.equals("P3M"))
			return context.getString(R.string.per3Months);
		else if (period.equals("P6M"))
			return context.getString(R.string.per6Months);
		else if (period.equals("P1Y"))
			return context.getString(R.string.perYear);

		return "";
	}


	//-------------------------------------------------------------------------
	private static boolean isProPurchased(Purchase purchase) 
	//-------------------------------------------------------------------------
	{
		// Counts only purchases whose package name is the one given here and whose state is
		// PURCHASED, so pending purchases don't count.
		if (!"com.synofen.remotexy.free".equals(purchase.getPackageName()))
			return false;

		return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
	}


	//-------------------------------------------------------------------------
	private static String getSkuType(String skuName) 
	//-------------------------------------------------------------------------
	{
		// Example: "pro_forever" gives INAPP, while "pro_sub" or any unknown id gives SUBS.
		if (skuName.equals(PRO_FOREVER_SKU))
			return BillingClient.ProductType.INAPP;

		return BillingClient.ProductType.SUBS;
	}


	@Override
	public void start() 
	{
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}

	
	@Override
	public void setStateListener(StateCallback clbk) 
	{
		(new ConnectThenNotify(this, billingClient, clbk)).ensureConnected();	
	}


	@Override
	public void setItemListListener(ItemListCallback clbck) 
	{
		// Starts empty and gets the in-app history, then the subscription history, appended by the
		// query chain.
		ArrayList<com.synofen.remotexy2.license.Purchase> list = new ArrayList<com.synofen.remotexy2.license.Purchase>(); 

		(new PurchaseQueryTask(this, billingClient, list, clbck)).ensureConnected();
	}


	@Override
	public void bindItem(com.synofen.remotexy2.license.ProductDetails productDetails, ItemCallback clbck) 
	{
		(new PurchaseFlow(this, billingClient, productDetails, clbck)).ensureConnected();
	}


	@Override
	public void bindWidgetList(String widgetClass, WidgetListCallback clbck) 
	{
		ArrayList<String> skus = new ArrayList<String>();
		// Only "PRO" is known. The subscription is added before the one-time product, and
		// ProInfoLoader keeps that order in its output.
		if (widgetClass.equals("PRO"))
		{
			skus.add(PRO_SUB_SKU);
			skus.add(PRO_FOREVER_SKU);
			(new ProInfoLoader(this, billingClient, skus, clbck)).loadProductDetails();
		}
		else
			clbck.onWidgetList(Result.error("Unknown license"), null);
	}


	@Override
	public String getName() 
	{
		return "GooglePlay"; 
	}


	//-------------------------------------------------------------------------
	@Override
	public void close()
	//-------------------------------------------------------------------------
	{
		// Opens the Play Store page for managing the pro subscription of this app's package. It is
		// started through the connection, and a message is shown when no activity can handle it.
		try 
		{
			final String appId = BaseApplication.getInstance().getPackageName();
	        Intent intent = new Intent(Intent.ACTION_VIEW, 
	        		Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + PRO_SUB_SKU 
	        				+ "&package=" + appId
	        				));
	        connection.startActivity(intent);
	    } 
	    catch (ActivityNotFoundException ex) 
	    {
	    	connection.showMessage("Can not open the browser");
	    }
	}
}
