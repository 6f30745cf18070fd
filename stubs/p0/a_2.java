package p0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the camera source of the camera barcode-vision library (no registry here serves
 * it). The camera is a device: this one takes its frames from the image file named by the system
 * property "camera" (for example -Dcamera=code.png), read anew for each frame; with no such file
 * there are no frames. Each frame goes to the detector it was built with. a = start, b = stop.
 */
public class a_2 {
    /** Time between two frames. */
    private static final long FRAME_MS = 100;

    /** Builder: d = preview size, b = auto focus, c = facing, a = build. */
    public static class b_2 {
        private final p0.b_2<?> detector;

        public b_2(Context context, p0.b_2<?> detector) {
            this.detector = detector;
        }

        public b_2 d(int width, int height) {
            // Frames keep the size of the image file.
            return this;
        }

        public b_2 b(boolean autoFocus) {
            return this;
        }

        public b_2 c(int facing) {
            return this;
        }

        public a_2 a() {
            return new a_2(detector);
        }
    }

    private final p0.b_2<?> detector;
    private Thread frames = null;

    a_2(p0.b_2<?> detector) {
        this.detector = detector;
    }

    public synchronized void a(SurfaceHolder holder) throws IOException {
        b();
        final String file = System.getProperty("camera");
        frames = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    Bitmap frame = null;
                    if (file != null) {
                        try (InputStream in = new FileInputStream(file)) {
                            frame = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            // no such file: no frame
                        }
                    }
                    if (frame != null)
                        detector.receiveFrame(frame);
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "camera");
        frames.setDaemon(true);
        frames.start();
    }

    public synchronized void b() {
        if (frames != null)
            frames.interrupt();
        frames = null;
    }
}
