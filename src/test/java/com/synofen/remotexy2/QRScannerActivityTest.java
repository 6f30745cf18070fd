package com.synofen.remotexy2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.device.Device;

import board.BoardStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The QR scanner, with the camera stand-in showing it a QR code drawn here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRScannerActivityTest {
    private QRScannerActivity activity;

    /** Shows the camera an image of a QR code holding text, and opens the scanner's surface. */
    private void scan(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                image.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File file = File.createTempFile("code", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera", file.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(ViewId.camera_surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
    }

    /** Lets the scanner's timers run (the camera arms after 2 s) while the camera delivers frames. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @After
    public void stopCamera() {
        System.clearProperty("camera");
        if (activity != null) activity.finish();
    }

    @Test
    public void aScannedEthernetCodeOpensTheSessionToItsHostAndPort() throws Exception {
        BoardStandIn board = new BoardStandIn("", "", BoardStandIn.SWITCH);
        int port = DeviceActivityTest.listen(board);
        scan("https://ctrl.example/app?c=e&h=127.0.0.1&r=" + port);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(DeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Device device = AppManager.getInstance().getActiveConnection();
        assertEquals(ConnectionSettings.Ethernet, device.settings.type);
        assertEquals("127.0.0.1", device.settings.host);
        assertEquals(port, device.settings.hostPort);
        DeviceActivityTest.await(() -> device.getState() == Device.DeviceState.WORK);
        device.stopAndWait();
        board.close();
    }

    @Test
    public void aCodeOfAnotherAddressShowsTheError() throws Exception {
        scan("https://wrong.example/app?c=e&h=127.0.0.1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(ViewId.dialog_message_message);
        assertEquals(activity.getString(ResourceIds.qr_wrong_address), message.getText().toString());
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    @Test
    public void aCodeWithoutQueryShowsTheError() throws Exception {
        scan("https://ctrl.example/app");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }
}
