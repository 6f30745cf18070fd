/*
 * Reads a QR code through the camera and turns its query parameters into a device connection.
 * onCreate builds the screen, a corner-bracket overlay and barcodeDetector; initialize then runs
 * setupScanner, which builds cameraSource and registers the surface and detection callbacks.
 * startCamera hands the preview surface to cameraSource and sets canScan after 2 s. The first code
 * seen while canScan is set clears it, plays a tone, and 400 ms later goes to handleQrContent. A
 * valid address yields one of six ConnectionSettings types passed to app.openDevice; a rejected
 * one shows an error dialog whose Try again calls startCamera.
 */
package com.synofen.remotexy2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.dialog.BaseDialog;
import com.synofen.remotexy2.dialog.MessageDialog;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.ui.BaseActivity;
import com.synofen.remotexy2.ui.ScreenLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRScannerActivity extends BaseActivity {
    ScreenLayout dialog;

    private SurfaceView surfaceView;
    private FrameLayout cameraContainer;

    /**
     * Stays null until setupScanner runs from initialize, which is why surfaceDestroyed checks it.
     */
    private p0.a_2 cameraSource = null;
    private q0.b_2 barcodeDetector;
    private ToneGenerator toneGenerator;

    /**
     * Gate that lets one detection through at a time. It is false until 2000 ms after startCamera,
     * cleared by the first accepted detection, and set again only by a later startCamera call.
     */
    private boolean canScan = false;


    /**
     * Needs barcodeDetector from onCreate and surfaceView already found, so it must run after
     * onCreate, as initialize does.
     */
    private void setupScanner() {
        cameraSource = new p0.a_2.b_2(this, barcodeDetector)
                .d(1000, 1000)
                .b(true)
                .c(0)
                .a();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Permission is requested every time the surface is created; the answer comes to
                // onRequestPermissionsResult.
                if (PermissionHelper.checkCameraPermission(QRScannerActivity.this))
                    startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Guards the case where the surface is torn down before cameraSource has been
                // built.
                if (cameraSource != null)
                    cameraSource.b();
            }
        });

        barcodeDetector.d(new p0.b_2.b_3<q0.a_2>() {
            @Override
            public void a(p0.b_2.a_2<q0.a_2> detections) {
                final SparseArray<q0.a_2> codes = detections.a();
                // Frames with no codes are ignored and leave canScan as it is.
                if (codes.size() != 0) {
                    if (!canScan)
                        return;

                    // Cleared here, before posting, so frames that arrive before the UI runnable
                    // runs are dropped too.
                    canScan = false;

                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            // postToUi moves dialogs and connection work off the detector callback.
                            onCodeDetected(codes.valueAt(0).d);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog = new ScreenLayout(this);
        dialog.setView(Layout.activity_qr_scanner);

        setContentView(dialog);

        dialog.titleBar.setTitle(getString(ResourceIds.qr_scanner_title));
        dialog.titleBar.addBackButton(this);

        // Created once per activity and released in onDestroy.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

        cameraContainer = findViewById(ViewId.camera_container);
        surfaceView = findViewById(ViewId.camera_surface);

        // overlay that draws the four corner brackets of the scan area
        View cross = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                // The rest of the drawing is scaled from the view size. Example at w = 1000:
                // stroke 20, arc square side 100, bracket arm length 200.
                int w = this.getWidth();
                int h = this.getHeight();

                CanvasPainter p = new CanvasPainter(canvas);

                p.setColor(new ArgbColor(0xFFFFFFFF));

                p.setStrokeWidth(w * 0.02);
                p.setCap(CanvasPainter.CapStyle.ROUND);

                RectD rect = RectD.ofCenter(w / 2, h / 2, w * 0.4, h * 0.4);

                double dx = w * 0.05;
                double size = w * 0.2;

                // Each (i, j) pair picks one corner: j selects the left or right edge and i the
                // top or bottom edge of rect.
                for (int i = 0; i < 2; i++)
                    for (int j = 0; j < 2; j++) {
                        double x = (j == 0 ? rect.left : rect.right);
                        double y = (i == 0 ? rect.top : rect.bottom);

                        double dx2 = dx * 2;

                        // A square of side 2·dx placed at the corner, shifted left by its side
                        // when j = 1 and up when i = 1, so it always lies inside rect. Example at
                        // w = 1000: for the top-right corner, r.left = rect.right − 100.
                        RectD r = RectD.ofSize(x - dx2 * j, y - dx2 * i, dx2, dx2);

                        // The constants are π/2, π and 3π/2. The start angles trace to π for
                        // top-left, 3π/2 for top-right, 5π/2 for bottom-left and 4π for
                        // bottom-right, each sweeping π/2.
                        p.drawArc(r, 1.57079632675 * j + 3.1415926535 + 4.71238898025 * i + 3.1415926535 * j * i,
                                1.57079632675);

                        // Horizontal arm on r's top edge when i = 0 or its bottom edge when i = 1.
                        // It runs right by size for j = 0 and left for j = 1; at w = 1000 that is
                        // from r.left + 50 to r.left − 150.
                        p.drawLine(r.left + dx, r.top + r.height() * i, r.left + dx + size - size * 2 * j, r.top + r.height() * i);
                        // Vertical arm, built the same way: it sits on r's left or right edge by j
                        // and runs down by size for i = 0 or up for i = 1.
                        p.drawLine(r.left + r.width() * j, r.top + dx, r.left + r.width() * j, r.top + dx + size - size * 2 * i);

                    }
            }
        };

        cross.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        cameraContainer.addView(cross);

        // Built here in onCreate because setupScanner, called later from initialize, passes it to the
        // camera builder and attaches the listener to it.
        barcodeDetector = new q0.b_2.b_3(this).b(256).a();
    }

    @Override
    public void initialize() {
        setupScanner();
    }

    @Override
    public void onShutdown() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toneGenerator.release();
    }

    /**
     * The camera permission's answer. On denial, both OK and cancel on the warning dialog close the
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != PermissionHelper.REQUEST_CAMERA)
            return;

        // Checks the permission again instead of reading grantResults.
        if (PermissionHelper.checkCameraPermission(null)) {
            startCamera();
            return;
        }

        MessageDialog dlg = closingDialog(
                QRScannerActivity.this.getString(ResourceIds.camera_permission_title),
                QRScannerActivity.this.getString(ResourceIds.camera_permission_message));

        dlg.setTitleColor(MessageDialog.notificationColor);

        dlg.addDefaultOkButton();
        dlg.show();
    }

    /**
     * A message dialog whose OK (or Close) and cancel both finish the activity.
     */
    private MessageDialog closingDialog(String title, String message) {
        return new MessageDialog(this, title, message) {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onDismissed() {
                finish();
            }
        };
    }

    /**
     * The 400 ms delay lets the 150 ms tone play before any error dialog or connection work
     * starts.
     */
    private void onCodeDetected(String code) {
        cameraSource.b();

        toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleQrContent(code);
            }
        }, 400L);
    }

    private void handleQrContent(String val) {
        // The 24-character minimum keeps the 8- and 7-character scheme checks in range and, after
        // one scheme is removed, still leaves 16 characters for the address check.
        if (val.length() < 24) {
            showError(getString(ResourceIds.qr_wrong_address));
            return;
        }

        // strip the scheme before checking the address
        if (val.substring(0, 8).equals("https://")) {
            val = val.substring(8);
        }

        if (val.substring(0, 7).equals("http://")) {
            val = val.substring(7);
        }

        if (!val.substring(0, 16).equals("ctrl.example/app")) {
            showError(getString(ResourceIds.qr_wrong_address));
            return;
        }

        int pos = val.indexOf('?');

        if (pos < 0) {
            showError(getString(ResourceIds.qr_wrong_address));
            return;
        }

        Map<String, String> params = new HashMap<>();

        // Skips the '?' itself so that only the query string is split.
        pos++;

        val = val.substring(pos);

        String pairs[] = val.split("&");

        for (String pair : pairs) {
            pos = pair.indexOf('=');

            if (pos < 0)
                continue;

            // Keys are trimmed and lowercased, values only trimmed. Pairs without '=' are skipped,
            // and a repeated key keeps its last value.
            params.put(pair.substring(0, pos).trim(). toLowerCase(), pair.substring(pos + 1).trim());
        }

        String connectionType = params.get("c");

        if (connectionType == null) {
            showError(getString(ResourceIds.qr_unknown_connection));
            return;
        }

        String value = params.get("r");

        // Zero means no port was given; the ethernet, Wi-Fi and cloud branches replace it with
        // their stored default.
        int requestedPort = (value == null ? 0 : 0);

        try {
            if (value != null) {
                // "r" is parsed for every connection type, so a non-numeric r is rejected even for
                // USB and Bluetooth, which never use it.
                requestedPort = Integer.valueOf(value);
            }
        } catch (NumberFormatException e) {
            showError(getString(ResourceIds.qr_wrong_value));
            return;
        }

        // Type letters are compared case-sensitively, so "U" falls through to the
        // unknown-connection error.
        if (connectionType.equals("u")) {
            // Used when "s" is absent.
            int serialSpeed = 9600;

            value = params.get("s");

            if (value != null) {
                try {
                    serialSpeed = Integer.valueOf(value);
                } catch (NumberFormatException e) {
                    showError(getString(ResourceIds.qr_wrong_value));
                    return;
                }
            }

            showToast("Connecting to a USB device at " + serialSpeed);

            ConnectionSettings device = ConnectionSettings.createSerial(
                    0,
                    0, serialSpeed, "");

            app.openDevice(this, device);

        } else if (connectionType.equals("l")) {
            String deviceName = params.get("n");

            if (deviceName == null) {
                showError(getString(ResourceIds.qr_missing_parameter));
                return;
            }

            showToast("Connecting to a bluetooth device: " + deviceName);

            ConnectionSettings device = ConnectionSettings.createBle(
                    deviceName,
                    "");

            app.openDevice(this, device);

        } else if (connectionType.equals("b")) {
            String deviceName = params.get("n");

            if (deviceName == null) {
                showError(getString(ResourceIds.qr_missing_parameter));
                return;
            }

            showToast("Connecting to a classic bluetooth device: " + deviceName);

            ConnectionSettings device = ConnectionSettings.createBluetooth(
                    deviceName,
                    "");

            app.openDevice(this, device);

        } else if (connectionType.equals("e")) {
            String host = params.get("h");

            if (host == null) {
                showError(getString(ResourceIds.qr_missing_parameter));
                return;
            }

            // Example: with no r, the port is newDeviceEthernetPort's default; with r=8080 it is
            // 8080.
            int port = (requestedPort == 0 ? RemoteXyDatabase.newDeviceEthernetPort.defaultInt : requestedPort);

            showToast("Connecting to a ethernet device");

            ConnectionSettings device = ConnectionSettings.createEthernet(
                    host, port);

            app.openDevice(this, device);

        } else if (connectionType.equals("w")) {
            String ssid = params.get("n");
            String password = params.get("p");

            if (ssid == null) {
                showError(getString(ResourceIds.qr_missing_parameter));
                return;
            }

            int port = (requestedPort == 0 ? RemoteXyDatabase.newDeviceWifiPort.defaultInt : requestedPort);

            showToast("Connecting to a Wi-Fi device: " + ssid);

            ConnectionSettings device = ConnectionSettings.createWifi(
                    ssid,
                    "", port, "");

            // Without "p", the password stays as createWifi set it.
            if (password != null)
                device.wifiPassword = password;

            app.openDevice(this, device);

        } else if (connectionType.equals("c")) {
            String host = params.get("h");
            String token = params.get("t");
            String cloudRev = params.get("v");

            // When v is present it must be "0", and the host and port then come from the stored
            // cloud defaults whatever h and r say. Without v, h is required and r is used if
            // given.
            if (cloudRev != null) {
                if (!cloudRev.equals("0")) {
                    showError(getString(ResourceIds.qr_wrong_value));
                    return;
                }

                host = RemoteXyDatabase.newDeviceCloudHost.defaultString;
                requestedPort = RemoteXyDatabase.newDeviceCloudPort.defaultInt;
            } else if (requestedPort == 0) {
                requestedPort = RemoteXyDatabase.newDeviceCloudPort.defaultInt;
            }

            // The token t is required in both cloud branches.
            if (host == null || token == null) {
                showError(getString(ResourceIds.qr_missing_parameter));
                return;
            }

            showToast("Connecting to a cloud device");

            ConnectionSettings device = ConnectionSettings.createCloud(
                    host, requestedPort, token);

            app.openDevice(this, device);

        } else {
            showError(getString(ResourceIds.qr_unknown_connection));
            return;
        }
    }

    @Override
    public void showError(final String error) {
        MessageDialog dlg = closingDialog(getString(ResourceIds.error_title), error);

        dlg.setTitleColor(MessageDialog.errorColor);

        // Dismisses the dialog and calls startCamera, which sets canScan again 2 s later so
        // scanning resumes.
        dlg.addButton(new BaseDialog.ButtonItem(getString(ResourceIds.try_again)) {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                startCamera();
            }
        });

        dlg.addOkButton(getString(ResourceIds.close));

        dlg.show();
    }

    @SuppressLint("MissingPermission")
    private void startCamera() {
        try {
            cameraSource.a(surfaceView.getHolder());
        } catch (IOException e) {
            showError("Can't connect camera");
        }

        // The 2000 ms delay keeps a code already in view from being read as soon as the preview
        // starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canScan = true;
            }
        }, 2000L);
    }
}
