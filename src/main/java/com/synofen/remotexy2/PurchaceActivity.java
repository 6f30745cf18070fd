package com.synofen.remotexy2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synofen.remotexy2.view.RoundRectLinearLayout;

import java.util.ArrayList;

import base.BaseActivity;
import base.ScreenLayout;
import billing.Product;
import res.Ids;
import res.Layouts;
import res.Strings;

public class PurchaceActivity extends BaseActivity {
    /**
     * Rows are built from this list in order, so it must be filled before onReady runs. An empty
     * list leaves the container with no rows.
     */
    public static ArrayList<Product> products = new ArrayList<>();
    /**
     * Inserted as HTML into purchase_info wherever the {AppStoreName} token appears, wrapped in
     * bold tags.
     */
    public static String appStoreName = "";

    ScreenLayout dialog;
    LinearLayout productContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog = new ScreenLayout(this);
        dialog.initLayout();
        dialog.setupContent();
        dialog.setView(Layouts.activity_purchase);

        setContentView(dialog);

        dialog.titleBar.setTitle(getString(Strings.purchase_title));
        dialog.titleBar.attach(this);

        productContainer = findViewById(Ids.product_list);

        TextView text = findViewById(Ids.purchase_info);

        final String purchaseInfo = getResources().getText(Strings.purchase_info).toString();

        // Html.fromHtml parses the result, so any markup in appStoreName is rendered as markup.
        text.setText(Html.fromHtml(purchaseInfo.replace("{AppStoreName}", "<b>" + appStoreName + "</b>")));
    }

    @Override
    public void onReady() {

        // Clears earlier rows so that repeated onReady calls do not duplicate products.
        productContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        for (final Product product : products) {
            View productView = inflater.inflate(Layouts.product_item, null);

            TextView productName = productView.findViewById(Ids.product_name);
            // These variable names do not match the ids they bind to. productTerms is bound to
            // product_price and receives the price line.
            TextView productPrice = productView.findViewById(Ids.product_description);
            TextView productPeriod = productView.findViewById(Ids.product_details);
            TextView productTerms = productView.findViewById(Ids.product_price);

            // Only SUBS gets the subscription texts. Every other type uses the one-time purchase
            // texts.
            if (product.type == Product.Type.SUBS) {
                productName.setText(getString(Strings.subscription_name));
                productPrice.setText(getString(Strings.subscription_description));
                productPeriod.setText(getString(Strings.subscription_details));
                productTerms.setText(Html.fromHtml("<b>" + product.price + "</b> / " + getString(Strings.subscription_period)));
            } else {
                productName.setText(getString(Strings.purchase_name));
                productPrice.setText(getString(Strings.purchase_description));
                productPeriod.setText(getString(Strings.purchase_details));
                productTerms.setText(Html.fromHtml("<b>" + product.price + "</b> / " + getString(Strings.purchase_period)));
            }


            ((RoundRectLinearLayout)productView.findViewById(Ids.product_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent result = new Intent();

                    // The caller reads the chosen product from the "product_id" extra of this
                    // RESULT_OK result.
                    result.putExtra("product_id", product.id);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });

            productContainer.addView(productView);
        }
    }

    @Override
    public void onRelease() {

    }
}
