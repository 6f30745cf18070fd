/*
 * Null-safe helpers for equality, hash codes and toString output. The builder records "name=value"
 * strings in the order they are added. It then wraps them in the target's simple class name, so a
 * caller chains a(name, value) calls and finishes with toString().
 */
package com.google.android.gms.common.f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class a_2 {
    /**
     * True for the same reference, including both null; a null obj1 with a non-null obj2 gives
     * false.
     */
    public static boolean a(Object obj1, Object obj2) {
        return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
    }

    /**
     * Order-sensitive, so a(1, 2) and a(2, 1) usually differ; a null array hashes to 0.
     */
    public static int a(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static b_2 a(Object object) {
        return new b_2(object);
    }

    public final static class b_2 {
        private final Object b;
        private final List<String> a;

        private b_2(Object object) {
            // A null target throws NullPointerException at construction, since toString later
            // needs its class.
            this.b = com.google.android.gms.common.f.b_2.a(object);
            a = new ArrayList<>();
        }

        public b_2 a(String name, Object value) {
            com.google.android.gms.common.f.b_2.a(name);
            String strValue = String.valueOf(value);
            // The extra 1 in the capacity is for the '=' separator.
            StringBuilder nameValueLength = new StringBuilder(1 + String.valueOf(name).length() + String.valueOf(strValue).length());
            nameValueLength.append(name).append('=').append(strValue);
            a.add(nameValueLength.toString());
            return this;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(100);
            // For example, a Point target with x=1 and y=2 prints "Point{x=1, y=2}".
            builder.append(b.getClass().getSimpleName()).append('{');
            int size = a.size();
            for (int i = 0; i < size; i++) {
                builder.append(a.get(i));
                // Adds ", " between entries only, so a builder with no entries prints "Name{}".
                if (i < size - 1) {
                    builder.append(", ");
                }
            }
            return builder.append('}').toString();
        }
    }
}
