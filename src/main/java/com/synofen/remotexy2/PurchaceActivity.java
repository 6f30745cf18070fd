/*
 * Lists the products that can be bought and returns the one the user picks to the calling
 * activity. onCreate builds a titled screen with a back button and fills the info text, putting
 * appStoreName in bold where the resource text has {AppStoreName}. initialize then inflates one
 * row per entry of the static products list and fills it with subscription or one-time purchase
 * strings, depending on the product type. Tapping a row's button sets RESULT_OK with that
 * product's id under "product_id" and finishes. Both static fields are read when the activity
 * runs, so they must be set before it starts.
 */
package com.synofen.remotexy2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synofen.remotexy2.license.ProductDetails;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;
import com.synofen.remotexy2.view.RoundRectLinearLayout;

import java.util.ArrayList;

public class PurchaceActivity extends BaseActivity {
    /**
     * Rows are built from this list in order, so it must be filled before initialize runs. An empty
     * list leaves the container with no rows.
     */
    public static ArrayList<ProductDetails> products = new ArrayList<>();
    /**
     * Read once, in onCreate. An empty name leaves an empty bold span where the placeholder was.
     */
    public static String appStoreName = "";

    ScreenLayout dialog;
    LinearLayout productContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog = new ScreenLayout(this);
        dialog.setView(Layout.activity_purchase);

        setContentView(dialog);

        dialog.titleBar.setTitle(getString(ResourceIds.purchase_title));
        dialog.titleBar.addBackButton(this);

        productContainer = findViewById(ViewId.product_list);

        TextView text = findViewById(ViewId.purchase_info);

        final String purchaseInfo = getResources().getText(ResourceIds.purchase_info).toString();

        // Example: a resource text of "Pay via {AppStoreName}" with appStoreName "Store" becomes
        // "Pay via <b>Store</b>", and Html.fromHtml renders the name in bold.
        text.setText(Html.fromHtml(purchaseInfo.replace("{AppStoreName}", "<b>" + appStoreName + "</b>")));
    }

    @Override
    public void initialize() {

        // Clears earlier rows so that repeated initialize calls do not duplicate products.
        productContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        for (final ProductDetails product : products) {
            // Inflated without a parent, so the row gets its layout parameters only when addView
            // attaches it below.
            View productView = inflater.inflate(Layout.product_item, null);

            // The four views are filled by id, in this order: product_name, product_description,
            // product_details and product_price.
            TextView productName = productView.findViewById(ViewId.product_name);
            TextView productPrice = productView.findViewById(ViewId.product_description);
            TextView productPeriod = productView.findViewById(ViewId.product_details);
            TextView productTerms = productView.findViewById(ViewId.product_price);

            // Only SUBS takes the subscription strings; every other type gets the one-time
            // purchase strings.
            if (product.type == ProductDetails.ProductType.SUBS) {
                productName.setText(getString(ResourceIds.subscription_name));
                productPrice.setText(getString(ResourceIds.subscription_description));
                productPeriod.setText(getString(ResourceIds.subscription_details));
                // Example: price "2.99" gives "<b>2.99</b> / " followed by the subscription period
                // text, with only the price in bold.
                productTerms.setText(Html.fromHtml("<b>" + product.price + "</b> / " + getString(ResourceIds.subscription_period)));
            } else {
                productName.setText(getString(ResourceIds.purchase_name));
                productPrice.setText(getString(ResourceIds.purchase_description));
                productPeriod.setText(getString(ResourceIds.purchase_details));
                productTerms.setText(Html.fromHtml("<b>" + product.price + "</b> / " + getString(ResourceIds.purchase_period)));
            }


            ((RoundRectLinearLayout)productView.findViewById(ViewId.product_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent result = new Intent();

                    // The product is captured separately on each loop pass, so each button returns
                    // its own row's id.
                    result.putExtra("product_id", product.id);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });

            productContainer.addView(productView);
        }
    }

    @Override
    public void onShutdown() {

    }
}
