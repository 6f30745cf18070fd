package com.synofen.remotexy2.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    private final RemoteXyDatabase prefs = BaseApplication.helper.getPrefs();

    @Test
    public void noKeyOrAGarbledKeyIsNoLicence() {
        assertArrayEquals(new long[]{0, 0, 0, 0}, LicenseChecker.readLicenses("PRO"));
        assertFalse(LicenseChecker.isLicensed());
        prefs.putString(RemoteXyDatabase.licenseKey, "123456789012345678");
        assertArrayEquals(new long[]{0, 0, 0, 0}, LicenseChecker.readLicenses("PRO"));
        assertFalse(LicenseChecker.isLicensed());
    }

    // The purchase check starts by handing the store's purchases to the activity's UI thread; nothing more runs here.
    static class Screen extends BaseActivity {
        int checks = 0;
        @Override public void initialize() {}
        @Override public void onShutdown() {}
        @Override public void postToUi(Runnable run) { checks++; }
    }

    @Test
    public void purchasesAreCheckedOnlyWhenTheNextCheckIsDueOrImplausiblyFar() {
        Screen screen = new Screen();
        long now = System.currentTimeMillis();
        prefs.putString(RemoteXyDatabase.licenseTime, Long.toString(now + 60 * 60 * 1000L));
        BaseApplication.helper.getDataStore().checkLicenseExpiry(screen);
        assertEquals(0, screen.checks);

        prefs.putString(RemoteXyDatabase.licenseTime, Long.toString(now + 11 * 24 * 60 * 60 * 1000L));
        BaseApplication.helper.getDataStore().checkLicenseExpiry(screen);
        assertEquals(1, screen.checks);
    }
}
