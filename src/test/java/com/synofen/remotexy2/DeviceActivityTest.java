package com.synofen.remotexy2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.widget.EditText;

import com.synofen.remotexy2.connection.Connection;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.device.Device;

import board.BoardStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device screen on a session with the board stand-in over Ethernet on 127.0.0.1, opened the
 * way the add-device screens open one.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    private BoardStandIn board;
    private Device device;
    private ActivityController<DeviceActivity> screen;

    /** Starts the board; without Wi-Fi hardware the Ethernet connection skips the Wi-Fi subnet check. */
    static int listen(BoardStandIn board) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
        return board.listen(0);
    }

    private DeviceActivity open(BoardStandIn stand, int closeAction) throws Exception {
        board = stand;
        ConnectionSettings settings = ConnectionSettings.createEthernet("127.0.0.1", listen(board));
        settings.closeAction = closeAction;
        EthernetActivity opener = Robolectric.buildActivity(EthernetActivity.class).setup().get();
        AppManager.getInstance().openDevice(opener, settings);
        device = AppManager.getInstance().getActiveConnection();
        screen = Robolectric.buildActivity(DeviceActivity.class, shadowOf(opener).getNextStartedActivity()).setup();
        return screen.get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @After
    public void close() throws Exception {
        if (device != null) device.stopAndWait();
        if (board != null) board.close();
    }

    @Test
    public void showsThePanelAndBackStopsTheSession() throws Exception {
        DeviceActivity activity = open(new BoardStandIn("", "", BoardStandIn.SLIDER, BoardStandIn.LEVEL), 0);
        await(() -> activity.deviceView.layout != null);
        assertEquals(Device.DeviceState.WORK, device.getState());

        activity.onBackPressed();
        assertEquals(Device.DeviceState.STOP, device.getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedScreenLeavesNothingTicking() throws Exception {
        DeviceActivity activity = open(new BoardStandIn("", "", BoardStandIn.SLIDER, BoardStandIn.LEVEL), 0);
        await(() -> activity.deviceView.layout != null);
        activity.onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the app's hourly sweep is left.
        long next = shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis();
        assertTrue(next - SystemClock.uptimeMillis() > 1000);
    }

    @Test
    public void backLeavesTheSessionRunningWhenTheCloseActionSaysSo() throws Exception {
        DeviceActivity activity = open(new BoardStandIn("", "", BoardStandIn.SLIDER, BoardStandIn.LEVEL), 1);
        await(() -> device.getState() == Device.DeviceState.WORK);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Device.DeviceState.WORK, device.getState());
    }

    @Test
    public void asksThePasswordAndHandsItToTheSession() throws Exception {
        open(new BoardStandIn("abc", "", BoardStandIn.SLIDER, BoardStandIn.LEVEL), 0);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = dialog.findViewById(ViewId.dialog_device_password_edittext);
        assertNotNull(password);
        password.setText("abc");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> device.getState() == Device.DeviceState.WORK);
    }

    @Test
    public void aBoardThatHangsUpEndsTheConnection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Connection link = new Connection(null, AppManager.getInstance(), "127.0.0.1", server.getLocalPort());
            link.connect();
            server.accept().close();
            await(() -> link.getResult().isError());
            link.disconnect();
        }
    }
}
