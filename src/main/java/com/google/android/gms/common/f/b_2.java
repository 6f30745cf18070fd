/*
 * Precondition checks that return the checked reference when it is non-null, or throw with a fixed
 * or caller-supplied message.
 */
package com.google.android.gms.common.f;

public final class b_2 {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }

        return reference;
    }

    /**
     * The message is converted with String.valueOf only on failure, so a null message becomes
     * "null".
     */
    public static <T> T a(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }

        return reference;
    }

    /**
     * Throws IllegalArgumentException rather than NullPointerException.
     */
    public static void a(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
