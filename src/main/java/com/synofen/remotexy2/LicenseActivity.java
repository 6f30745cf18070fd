/*
 * Shows the PRO license state and runs buying, restoring and promo-code activation for it.
 * updateLicenseUi reads the stored license array, hides every panel, and then shows only the
 * panels for a forever, paused, inactive, subscription or one-time license. It sets hasPro and
 * hasLicense as it goes. Each user action starts an asynchronous chain of requests: payment check,
 * store item binding, verification, purchase fetch or promo activation. Each step is wrapped in a
 * showProgress/hideProgress pair. Most chains end in a purchase fetch whose callback calls
 * updateLicenseUi again before reading hasPro or hasLicense, so those flags always reflect the
 * refreshed license.
 */
package com.synofen.remotexy2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synofen.remotexy2.service.ActivityBridge;
import com.synofen.remotexy2.service.ModuleHandler;
import com.synofen.remotexy2.license.ProductDetails;
import com.synofen.remotexy2.license.Purchase;
import com.synofen.remotexy2.license.PaymentCheckRequest;
import com.synofen.remotexy2.license.PromoCodeRequest;
import com.synofen.remotexy2.license.PurchasesRequest;
import com.synofen.remotexy2.license.VerifyPurchaseRequest;
import com.synofen.remotexy2.r.DateUtils;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.dialog.MessageDialog;
import com.synofen.remotexy2.license.LicenseChecker;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ImageButton;
import com.synofen.remotexy2.ui.ScreenLayout;
import com.synofen.remotexy2.view.TextLink;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LicenseActivity extends BaseActivity
{

////////////////////////////////////////////////////////////////////////////////////////////////////
	
	LinearLayout freeLayout, proLayout;
	/**
	 * Panels and texts toggled by updateLicenseUi. Every call first hides all of them, then only
	 * the branch for the current license shows its own.
	 */
	TextView proActivatedText, proNotActivatedText, proPausedText;
	LinearLayout expiriesLayout, promocodeLayout;
	LinearLayout extendButtonsLayout, activateButtonsLayout, subscriptionButtonsLayout;

////////////////////////////////////////////////////////////////////////////////////////////////////
	
    ScreenLayout activityLayout = null;

////////////////////////////////////////////////////////////////////////////////////////////////////

	ActivityBridge    	  	 billingManager;			// license billing manager
	/**
	 * Taken from the application's store in onCreate. When it is null, the promo-code click does
	 * nothing and the promo panel stays hidden for an inactive license.
	 */
	ModuleHandler   	  	 promoManager;				// promo codes manager

////////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean hasPro 		 = false;
    /**
     * hasPro becomes true only for a license without end (or the PRO package). hasLicense is also
     * true for a license whose expiry is still ahead. Both are recomputed on every updateLicenseUi
     * call, and the purchase callbacks read them right after that call.
     */
    private boolean hasLicense 	 = false;
	/**
	 * Lets only the first updateLicenseUi call start a background purchase fetch. It is cleared
	 * before the fetch starts, so the fetch's own updateLicenseUi callback does not start another
	 * one.
	 */
	private boolean firstResume  = true;

////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        activityLayout = new ScreenLayout(this);
        activityLayout.addScrollPanel(0xFF014051);
        activityLayout.setView(Layout.activity_license);
        setContentView(activityLayout);

        activityLayout.titleBar.setTitle(getString(ResourceIds.activity_license));
        activityLayout.titleBar.addBackButton(this);

		freeLayout 	  	   	  	  = (LinearLayout)	findViewById(ViewId.activity_license_layout_licence_free);
		proLayout 	   	  	  	  = (LinearLayout)	findViewById(ViewId.activity_license_layout_licence_pro);
		proActivatedText  	  	  = (TextView)		findViewById(ViewId.activity_license_textview_pro_activated);
		proNotActivatedText 	  = (TextView)		findViewById(ViewId.activity_license_textview_pro_not_activated);
		proPausedText 	  	  	  = (TextView)		findViewById(ViewId.activity_license_textview_pro_subs_paused);
		expiriesLayout    		  = (LinearLayout)	findViewById(ViewId.activity_license_layout_expiries);
		promocodeLayout   		  = (LinearLayout) 	findViewById(ViewId.activity_license_layout_promocode);
		extendButtonsLayout 	  = (LinearLayout)	findViewById(ViewId.activity_license_layout_extend_buttons);
		activateButtonsLayout	  = (LinearLayout)	findViewById(ViewId.activity_license_layout_activate_buttons);
		subscriptionButtonsLayout = (LinearLayout)	findViewById(ViewId.activity_license_layout_subscription_buttons);

	    // Only the promo manager is set here. billingManager stays null until initialize, and the
	    // store-related handlers below do nothing while it is null.
	    promoManager = BaseApplication.getInstance().getStore();

	    ((Button)findViewById(ViewId.activity_license_button_activate)).setOnClickListener(
	    new View.OnClickListener()
		{
            @Override public void onClick(View v)
            {
				// Activate and extend both lead to loadProducts, which fetches products and checks
				// current purchases before anything is offered.
				if (billingManager != null) loadProducts();
            }
        });
	    ((Button)findViewById(ViewId.activity_license_button_extend)).setOnClickListener(
		new View.OnClickListener()
		{
            @Override public void onClick(View v)
            {
				if (billingManager != null) loadProducts();
            }
        });
	    ((Button)findViewById(ViewId.activity_license_button_subscription_manage)).setOnClickListener(
		new View.OnClickListener()
		{
            @Override public void onClick(View v)
            {
				if (billingManager != null) billingManager.close();
            }
        });
	    ((TextLink)findViewById(ViewId.activity_license_button_restore)).setOnClickListener(
		new View.OnClickListener()
		{
            @Override public void onClick(View v)
            {
            	// The text link asks checkLicense to report when no license is found. The
            	// title-bar button below passes false and updates silently.
            	restoreLicense(true);
            }
        });
	    ((TextView)findViewById(ViewId.activity_license_button_promocode)).setOnClickListener(
	    new View.OnClickListener()
		{
            @Override public void onClick(View v)
            {
	    		onPromoCodeClick();
            }
        });

	    ImageButton restoreButton = new ImageButton(this)
	    {
            @Override
            public void onClick()
            {
            	restoreLicense(false);
            }
        };
        restoreButton.setImage(BitmapFactory.decodeResource(getResources(), Drawable.find3x));
        activityLayout.titleBar.addRightButton(restoreButton);
    }


	/*
	*   Initialize activity
	*/
   @Override
   public void initialize()
   {
       // connect license billing manager
	   billingManager = BaseApplication.getInstance().createConnection(this);

       // update user interface
       updateLicenseUi();
   }


   /*
    *	Shutdown activity
    */
   @Override
   public void onShutdown()
   {
	   if (billingManager != null) billingManager.start();
   }


   /**
    * Update license user interface
    */
   public void updateLicenseUi()
   {
	   // Purchase callbacks can arrive after the activity is gone, and returning here keeps them
	   // from touching its views.
	   if (isDestroyed()) return;

	   // parse current license
	   hasPro = false;
	   hasLicense = false;

	   // Hiding everything first means a repeated call, for example after a fetch changes the
	   // license, leaves no panel from the previous state visible.
	   freeLayout.setVisibility(View.GONE);
	   proLayout.setVisibility(View.GONE);
	   proActivatedText.setVisibility(View.GONE);
	   proNotActivatedText.setVisibility(View.GONE);
	   proPausedText.setVisibility(View.GONE);

	   expiriesLayout.setVisibility(View.GONE);
	   promocodeLayout.setVisibility(View.GONE);
	   extendButtonsLayout.setVisibility(View.GONE);
	   activateButtonsLayout.setVisibility(View.GONE);
	   subscriptionButtonsLayout.setVisibility(View.GONE);

	   // How the entries are read below: index 0 is compared with the current time as the expiry
	   // and formatted as a date. Index 1 non-zero, or the PRO package, means a license without
	   // end. Index 2 equal to 1 marks a paused license, and index 3 equal to 1 a subscription.
	   long[] l = LicenseChecker.readLicenses("PRO");

	   // check expiries date
	   TextView expirieView = (TextView)findViewById(ViewId.activity_license_expiries);
	   // Example: with l = {past time, 0, 1, 0} on a non-PRO package, this test fails and the
	   // expiry is in the past. Since l[2] is 1, the paused texts are shown, plus the subscription
	   // buttons if billing is connected. hasLicense stays false.
	   if (l[1] != 0 || LicenseChecker.isProPackage())
	   {
		   expirieView.setText(getString(ResourceIds.activity_license_expiries_forever));
		   proLayout.setVisibility(View.VISIBLE);
		   proActivatedText.setVisibility(View.VISIBLE);
		   hasPro = true;
		   hasLicense = true;
	   }
	   else if (l[0] < DateUtils.currentTime())
	   {
		   // license expired
		   if (l[2] == 1)
		   {
			   // PRO license paused
			   freeLayout.setVisibility(View.VISIBLE);
			   proLayout.setVisibility(View.VISIBLE);
			   proPausedText.setVisibility(View.VISIBLE);
			   if (billingManager != null) subscriptionButtonsLayout.setVisibility(View.VISIBLE);
		   }
		   else
		   {
			   // PRO license not active
			   freeLayout.setVisibility(View.VISIBLE);
			   proLayout.setVisibility(View.VISIBLE);
			   proNotActivatedText.setVisibility(View.VISIBLE);
			   if (billingManager != null) activateButtonsLayout.setVisibility(View.VISIBLE);
			   // Both conditions must hold here: analytics enabled and a promo manager present.
			   if (BaseApplication.getInstance().isAnalyticsEnabled() && promoManager != null) promocodeLayout.setVisibility(View.VISIBLE);
		   }
	   }
	   else
	   {
		   // PRO license valid date
		   expirieView.setText(DateFormat.getDateInstance().format(l[0]));
		   // A future expiry counts for hasLicense but not for hasPro. checkProductPurchase can
		   // therefore still offer products to extend it.
		   TextView expiriesTitle = (TextView)findViewById(ViewId.activity_license_expiries_title);
		   if (l[3] == 1)
		   {
			   // SUBS license
			   expiriesTitle.setText(ResourceIds.activity_license_extension);
			   proLayout.setVisibility(View.VISIBLE);
			   proActivatedText.setVisibility(View.VISIBLE);
			   expiriesLayout.setVisibility(View.VISIBLE);
			   // A subscriber gets the subscription buttons instead of the extend buttons, and no
			   // promo panel.
			   subscriptionButtonsLayout.setVisibility(View.VISIBLE);
		   }
		   else
		   {
			   // INAPP license
			   expiriesTitle.setText(ResourceIds.activity_license_expiries);
			   proLayout.setVisibility(View.VISIBLE);
			   proActivatedText.setVisibility(View.VISIBLE);
			   expiriesLayout.setVisibility(View.VISIBLE);
			   // A one-time license can be extended from here, and can take a promo code when
			   // analytics is enabled.
			   extendButtonsLayout.setVisibility(View.VISIBLE);
			   if (BaseApplication.getInstance().isAnalyticsEnabled()) promocodeLayout.setVisibility(View.VISIBLE);
		   }
		   hasLicense = true;
	   }

	   if (firstResume)
	   {
		   firstResume = false;
		   // The store is asked only when there is a license or a paused subscription locally. Its
		   // callback re-enters this method, which by then skips this block.
		   if (hasLicense || l[2] == 1)
		   {
			   // check subscriptions with the store
			   new PurchasesRequest()
			   {
				   @Override
				   public void onResult(Result result)
				   {
					   updateLicenseUi();
				   }
			   }.fetchPurchases(billingManager);
		   }
	   }

	   TextView textView = (TextView)findViewById(ViewId.activity_license_nextdate);
	   // The stored value must be a decimal string; otherwise Long(String) throws
	   // NumberFormatException. SimpleDateFormat reads the resulting number as milliseconds since
	   // the epoch.
	   Long time = new Long(session.getString(RemoteXyDatabase.licenseTime));
	   SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
	   textView.setText(format.format(time));
 	   textView.setVisibility(View.GONE);
   }


   /**
    * 	Handle intent result
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
	   // Each result is passed to both managers, the billing bridge first.
	   if (billingManager != null) billingManager.onActivityResult(requestCode, resultCode, data);
       if (promoManager != null)  promoManager.onActivityResult(this, requestCode, resultCode, data);
   }


   /**
    *	Buy specified product on backend server
    * @param product PRO product item
    */
   private void purchaseProduct(final ProductDetails product)
   {
	   // Each step hides the previous spinner before showing its own. A failure at any step
	   // therefore ends with no spinner and the failing step's message.
	   activityLayout.showProgress();
	   new PaymentCheckRequest()
	   {
			@Override public void onResult(Result result)
			{
				activityLayout.hideProgress();
				if (result.isSuccess())
				{
					// payment system is available
					activityLayout.showProgress();
					// On success the bridge returns a purchase, which is then sent for backend
					// verification.
					billingManager.bindItem(product, new ActivityBridge.ItemCallback()
					{
						@Override public void onItem(final Result result, Purchase purchase)
						{
							activityLayout.hideProgress();
							if (result.isSuccess())
							{
								activityLayout.showProgress();
        	    		 		new VerifyPurchaseRequest()
								{
        	    		 			@Override public void onResult(Result verifyResult)
        	    		 			{
        	    		 				activityLayout.hideProgress();
        	    		 				// The verification result is not examined here. The
        	    		 				// purchase fetch and updateLicenseUi decide what the
        	    		 				// screen shows.
        	    		 				restorePurchases(result);
        	    		 			}
        	    		 		}.verifyPurchase(purchase);
							}
							else showMessage(result.getMessage());
						}
					});
				}
				else showMessage(result.getMessage());
			}
	   }.checkPaymentSystem(billingManager.getName());
   }


   /**
    *	Reload purchases and update license state
    * @param  result result of the purchase
    */
   private void restorePurchases(Result result)
   {
	   activityLayout.showProgress();
	   // Reloads purchases and then redraws from the refreshed local license state.
	   new PurchasesRequest()
	   {
		   @Override public void onResult(Result result)
		   {
			   activityLayout.hideProgress();
			   updateLicenseUi();
		   }
	   }.fetchPurchases(billingManager);
   }


   /**
    * Check current purchases before showing the products dialog
    * @param  items - list of products
    */
   private void checkProductPurchase(final ArrayList<ProductDetails> items)
   {
	   // Captured before the fetch so the callback can tell whether the fetch itself produced the
	   // license.
	   final boolean wasLicensed = hasLicense;

	   activityLayout.showProgress();
	   new PurchasesRequest()
	   {
			@Override public void onResult(Result result)
			{
				activityLayout.hideProgress();
				updateLicenseUi();
				if (result.isSuccess())
				{
					// After the refresh, a forever license gets the congratulation. Otherwise the
					// products dialog opens when there is still no license, or when there was one
					// before (extending a dated license). Only a license that appeared during this
					// fetch, as in wasLicensed false then hasLicense true, also gets the
					// congratulation instead of the dialog.
					if (hasPro)
					{
						showMessageWithTitle(getString(ResourceIds.congratulates), getString(ResourceIds.activity_license_already_have_PRO_license));
					}
					else if (wasLicensed || !hasLicense)
					{
						// show products dialog
						showProductsDialog(items);
					}
					else showMessageWithTitle(getString(ResourceIds.congratulates), getString(ResourceIds.activity_license_already_have_PRO_license));
				}
				else showMessage(result.getMessage());
			}
		}.fetchPurchases(billingManager);
   }


   /**
    *	Restore purchases
    * @param message if true, show a message when no license is found
    */
    private void restoreLicense(final Boolean message)
    {
		// Without a billing connection, checkLicense runs at once. Otherwise it waits for the
		// bridge's next state callback, which also clears the spinner.
		if (billingManager != null)
		{
    	 	activityLayout.showProgress();
    	 	billingManager.setStateListener(new ActivityBridge.StateCallback()
			{
                @Override public void onState(Result result)
                {
                	activityLayout.hideProgress();
                	checkLicense(message);
                }
        	});
    	}
    	else checkLicense(message);
    }


   /**
    *	Check purchases with backend server and update license state
    * @param  message if true, show a message when no license is found
    */
   private void checkLicense(final Boolean message)
   {
	   // The "no license" notice appears only if there was no license before, none after the
	   // fetch, and the caller passed true. A fetch error is always reported.
	   final boolean wasLicensed = hasLicense;
	   activityLayout.showProgress();
	   new PurchasesRequest()
	   {
			@Override public void onResult(Result result)
			{
				activityLayout.hideProgress();
				updateLicenseUi();
				if (result.isError())
				{
					showMessage(result.getMessage());
				}
				else if (!hasLicense)
				{
					// no purchases found
					if (!wasLicensed && message) showMessage(getString(ResourceIds.activity_license_do_not_have_license));
				}
			}
		}.fetchPurchases(billingManager);
   }


   /**
    * Show products dialog
    * @param  items - list of products for purchase
    */
   private void showProductsDialog(ArrayList<ProductDetails> items)
   {
	   // There must be a billing connection and at least one product, and the activity must not be
	   // finishing, before a dialog is built.
	   if (billingManager == null) return;
		   
       if (items.size() == 0)
       {
    	   showMessage("No items to buy");
           return;
       }

       if (isFinishing()) return;

       // dialog with product list
	   final Dialog dialog = new Dialog(this);
	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   dialog.setContentView(Layout.dialog_products);

	   // create dialog list
	   LinearLayout listLayout = (LinearLayout)dialog.findViewById(ViewId.dialog_products_layout_list);
	   for (int i=0; i < items.size(); ++i)
	   {
		   // add product item to list
           final ProductDetails item = items.get(i);
		   // Inflated without a parent, then attached to the list by addView at the end of the
		   // loop pass.
		   LinearLayout row = (LinearLayout)LayoutInflater.from(this).inflate(Layout.dialog_products_layout_item, null, false);
		   TextView item_name  = (TextView)row.findViewById(ViewId.dialog_products_layout_item_name);
		   TextView item_price = (TextView)row.findViewById(ViewId.dialog_products_layout_item_price);
		   item_name.setText(item.title);
		   item_price.setText(item.price);

		   row.setOnClickListener(new View.OnClickListener()
		   {
			   @Override
			   public void onClick(View v)
			   {
				   // The dialog is dismissed before the purchase starts, so its progress indicator
				   // shows on the activity.
				   dialog.dismiss();
				   purchaseProduct(item);
			   }
		   });
		   // Set on every pass, each replacing the previous one, and all apply the same size. The
		   // dialog is 88% of the smaller screen side wide and full height; for example, 1080x2340
		   // gives (int)(1080*0.88) = 950 px.
		   dialog.setOnShowListener(new DialogInterface.OnShowListener()
		   {
			   @Override
			   public void onShow(DialogInterface dialogInterface)
			   {
				   final DisplayMetrics metrics = getResources().getDisplayMetrics();
			       final int smallerDimension = Math.min(metrics.widthPixels , metrics.heightPixels);
			       LinearLayout mainLayout = (LinearLayout)dialog.findViewById(ViewId.dialog_products_mainlayout);
			       FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(smallerDimension*0.88), FrameLayout.LayoutParams.MATCH_PARENT);
			       mainLayout.setLayoutParams(params);
			   }
		   });
		   listLayout.addView(row);
	   }

	   // cancel button
	   Button cancelButton = (Button)dialog.findViewById(ViewId.dialog_products_button_cancel);
	   cancelButton.setOnClickListener(new View.OnClickListener()
	   {
		   @Override
		   public void onClick(View v)
		   {
			   dialog.cancel();
		   }
	   });
	   dialog.show();
   }


   /**
    * Load products from the store
    */
   private void loadProducts()
   {
	   if (billingManager == null) return;
	   
	   // check product for purchase
   	   activityLayout.showProgress();
	   // Fetches the store products for the PRO id. A failure or an empty list ends in a message.
	   // A non-empty list goes through checkProductPurchase, so an existing owner is not offered
	   // another purchase.
	   billingManager.bindWidgetList("PRO", new ActivityBridge.WidgetListCallback()
	   {
           @Override
           public void onWidgetList(Result result, ArrayList<ProductDetails> items)
           {
        	   activityLayout.hideProgress();
        	   if (result.isSuccess())
        	   {
        		   if (items.size() != 0) checkProductPurchase(items);
        		   else showMessage("No products for purchase");
        	   }
        	   else showMessage(result.getMessage());
           }
	   });
   }


   /**
    *	Promocode activation button click
    */
	private void onPromoCodeClick()
	{
		if (promoManager == null) return;

		// An empty setting means none was obtained yet. The privacy notice must be confirmed, and
		// requestSetting must succeed with a non-empty value, before the license check continues.
		if (promoManager.getSetting().equals(""))
		{
			// show privacy policy dialog before request to server
			MessageDialog dialog = new MessageDialog(this, getString(ResourceIds.privacy_policy),
					getString(ResourceIds.activity_version_codeactivation_privacy_policy))
			{
				@Override
				public void onConfirm()
				{
					promoManager.requestSetting(LicenseActivity.this, new ModuleHandler.ResultCallback()
					{
                        @Override
                        public void onResult(Result result, String value)
                        {
		                    if (result.isSuccess() && !value.equals("")) verifyBeforeActivation();
                        }
                    });
				}
			};

			dialog.addDefaultCancelButton();
			dialog.addOkButton(getString(ResourceIds._continue));
			dialog.show();
		}
        else verifyBeforeActivation();
	}


	/**
	 * Check current license before promo code activation
	 */
	private void verifyBeforeActivation()
    {
	   activityLayout.showProgress();
	   new PurchasesRequest()
	   {
			@Override public void onResult(Result result)
			{
				activityLayout.hideProgress();
				updateLicenseUi();
				// Any license, dated or forever, stops promo activation here.
				if (hasLicense)
				{
					// license already activated
					showMessageWithTitle(getString(ResourceIds.congratulates), getString(ResourceIds.activity_license_already_have_PRO_license));
				}
				else showActivationDialog();
			}
		}.fetchPurchases(billingManager);
    }


	/**
	 *  Show promo code activation dialog
	 */
	private void showActivationDialog()
	{
		if (isFinishing()) return;

		AlertDialog.Builder alert = createDialogBuilder();
		// createDialogBuilder can return null, and then no dialog is shown.
		if (alert == null) return;

		alert.setTitle(getString(ResourceIds.activity_version_codeactivation_title));
		// The setting obtained in onPromoCodeClick is shown as the dialog's message.
		alert.setMessage(promoManager.getSetting());

		// Set an EditText view to get the promo code
		final EditText inputField;
		// AlertDialog.Builder.getContext exists only from API 11. Its themed context styles the
		// field like the dialog, and older systems fall back to the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			inputField = new EditText(alert.getContext());
	   	else
	   		inputField = new EditText(this);

		inputField.setHint("XXXX-XXXX-XXXX");
		alert.setView(inputField);
		alert.setPositiveButton(getString(ResourceIds.activity_version_codeactivation_button_activate),
		new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String code = inputField.getText().toString();
				// Only the length is checked: 14 matches the XXXX-XXXX-XXXX hint, three groups of
				// four plus two dashes. The code is sent as typed, dashes included.
				if (code.length() == 14)
				{
					activityLayout.showProgress(); new PromoCodeRequest()
					{
						@Override public void onResult(Result result)
						{
							activityLayout.hideProgress();
							if (result.isSuccess()) onActivationSuccess();
							else showMessage(result.getMessage());
						}
					}.activate(code);
				}
				else showMessage(getString(ResourceIds.activity_license_codeactivation_error));
			}
		});

		// A null listener means the negative button just closes the dialog.
		alert.setNegativeButton(getString(ResourceIds.cancel), null);
		alert.create();
		alert.show();
		inputField.requestFocus();
		inputField.setSelection(0);
	}


	/**
	 * Activate promocode callback
	 */
	private void onActivationSuccess()
	{
		activityLayout.showProgress();
		new PurchasesRequest()
		{
			@Override public void onResult(Result result)
			{
				activityLayout.hideProgress();
				updateLicenseUi();
				// The success message appears only when the refresh finds a license. Otherwise the
				// dialog closes silently after the update.
				if (hasLicense)
				{
					// show promotion activation success message
					showMessageWithTitle("Success", getString(ResourceIds.activity_license_codeactivation_success));
				}
			}
		}.fetchPurchases(billingManager);
	}

}
