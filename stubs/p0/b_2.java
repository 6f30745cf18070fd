package p0;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Stand-in for the detector of the camera barcode-vision library (see a_2): it finds items in each
 * camera frame and hands them to its processor (d sets it) as detections, on the camera's thread.
 */
public abstract class b_2<T> {
    /** Processor: receives the detections of each frame. */
    public interface b_3<T> {
        void a(a_2<T> detections);
    }

    /** Detections of one frame: a = the items found. */
    public static class a_2<T> {
        private final SparseArray<T> items;

        a_2(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> a() {
            return items;
        }
    }

    private volatile b_3<T> processor = null;

    public void d(b_3<T> processor) {
        this.processor = processor;
    }

    /** The items found in a frame, none when nothing is found. */
    protected abstract SparseArray<T> detect(Bitmap frame);

    void receiveFrame(Bitmap frame) {
        b_3<T> p = processor;
        if (p != null)
            p.a(new a_2<T>(detect(frame)));
    }
}
