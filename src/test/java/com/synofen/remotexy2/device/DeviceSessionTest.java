package com.synofen.remotexy2.device;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.synofen.remotexy2.AppManager;
import com.synofen.remotexy2.element.Switch;
import com.synofen.remotexy2.element.SwitchWidget;

import board.BoardStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A session with the board stand-in over Ethernet on 127.0.0.1, opened the way
 * AppManager.openDeviceWithRequest opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest {
    private BoardStandIn board;
    private Device device;

    private Device open(BoardStandIn stand) throws Exception {
        board = stand;
        int port = board.listen(0);
        ConnectionSettings settings = AppManager.getInstance().deviceList.findExisting(ConnectionSettings.createEthernet("127.0.0.1", port));
        device = new Device(settings);
        settings.attachSession(device);
        device.start();
        return device;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    /** Without Wi-Fi the Ethernet socket is not matched against a Wi-Fi subnet (no DHCP info here). */
    @Before
    public void noWifi() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
    }

    @After
    public void close() throws Exception {
        if (device != null) device.stopAndWait();
        if (board != null) board.close();
    }

    @Test
    public void reachesWorkAndExchangesOneValueEachWay() throws Exception {
        open(new BoardStandIn("", "", BoardStandIn.SLIDER, BoardStandIn.SWITCH, BoardStandIn.LEVEL));
        await(() -> device.getState() == Device.DeviceState.WORK);
        assertEquals(Device.DEFAULT_COUNTDOWN, device.countdown);

        ((Switch) device.elements.get(0)).outputHandle.setFromDouble(42, null);
        await(() -> board.get(0) == 42);

        board.set(2, 7);
        await(() -> ((SwitchWidget) device.elements.get(2)).input.asInt() == 7);
    }

    @Test
    public void moreThanFiveElementsStopAfterTheFreeCountdown() throws Exception {
        open(new BoardStandIn("", "", 4, 4, 4, 4, 66, 66));
        await(() -> device.getState() == Device.DeviceState.WORK);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Device.DeviceState.WORK, device.getState());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Device.DeviceState.STOP, device.getState());
    }
}
