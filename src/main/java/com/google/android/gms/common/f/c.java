/*
 * Holds a single int constant, assigned in a static initializer.
 */
package com.google.android.gms.common.f;

public class c {
    public static final int a;
    static {
        a = 9452000;
    }
}
