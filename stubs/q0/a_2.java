package q0;

/** Stand-in for the barcode of the camera barcode-vision library (see p0.a_2): d = its raw value. */
public class a_2 {
    public final String d;

    a_2(String rawValue) {
        d = rawValue;
    }
}
