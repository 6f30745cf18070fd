package q0;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the barcode detector of the camera barcode-vision library (see p0.a_2): decodes
 * each camera frame with zxing and reports the code found, with its text as the raw value.
 */
public class b_2 extends p0.b_2<a_2> {
    /** The library's format bit for QR codes. */
    private static final int QR_CODE = 256;

    /** Builder: b = the formats to look for, a = build. */
    public static class b_3 {
        private int formats = 0;

        public b_3(Context context) {
        }

        public b_3 b(int formats) {
            this.formats = formats;
            return this;
        }

        public b_2 a() {
            return new b_2(formats);
        }
    }

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    b_2(int formats) {
        if ((formats & QR_CODE) != 0)
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    protected SparseArray<q0.a_2> detect(Bitmap frame) {
        SparseArray<q0.a_2> codes = new SparseArray<>();
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            codes.put(0, new q0.a_2(result.getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return codes;
    }
}
