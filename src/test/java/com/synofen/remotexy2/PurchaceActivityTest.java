package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synofen.remotexy2.license.ProductDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaceActivityTest {

    @Test
    public void tappingAProductReturnsItsId() {
        PurchaceActivity.products.clear();
        PurchaceActivity.products.add(new ProductDetails("pro_sub", "PRO", "$1", ProductDetails.ProductType.SUBS));
        PurchaceActivity.products.add(new ProductDetails("pro_forever", "PRO", "$9", ProductDetails.ProductType.INAPP));
        PurchaceActivity activity = Robolectric.buildActivity(PurchaceActivity.class).setup().get();
        ViewGroup list = activity.findViewById(ViewId.product_list);
        assertEquals(2, list.getChildCount());
        assertEquals(activity.getString(ResourceIds.subscription_name), ((TextView) list.getChildAt(0).findViewById(ViewId.product_name)).getText().toString());
        assertEquals(activity.getString(ResourceIds.purchase_name), ((TextView) list.getChildAt(1).findViewById(ViewId.product_name)).getText().toString());

        list.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("pro_forever", shadowOf(activity).getResultIntent().getStringExtra("product_id"));
    }
}
