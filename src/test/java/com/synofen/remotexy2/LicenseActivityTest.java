package com.synofen.remotexy2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {
    @Test
    public void withoutLicenceTheScreenShowsTheFreeStateAndTheActivateButton() {
        LicenseActivity screen = Robolectric.setupActivity(LicenseActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(ViewId.activity_license_layout_licence_free).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(ViewId.activity_license_textview_pro_not_activated).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(ViewId.activity_license_layout_activate_buttons).getVisibility());
        assertEquals(View.GONE, screen.findViewById(ViewId.activity_license_textview_pro_activated).getVisibility());
    }
}
