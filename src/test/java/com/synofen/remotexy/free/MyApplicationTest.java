package com.synofen.remotexy.free;

import static org.junit.Assert.assertEquals;

import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.element.TextElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void withoutLicenceOnlyFiveElementsOrFewerClearTheFreeCountdown() {
        Device device = new Device(ConnectionSettings.createEthernet("127.0.0.1", 1));
        for (int i = 0; i < 5; i++) device.modules.add(new TextElement());
        device.countdown = 30;
        BaseApplication.getInstance().verifyLicense(device);
        assertEquals(Device.DEFAULT_COUNTDOWN, device.countdown);
        assertEquals(Device.DeviceState.WORK, device.getState());

        device.modules.add(new TextElement());
        device.countdown = 30;
        BaseApplication.getInstance().verifyLicense(device);
        assertEquals(30, device.countdown);
        assertEquals(Device.DeviceState.WORK, device.getState());
    }
}
