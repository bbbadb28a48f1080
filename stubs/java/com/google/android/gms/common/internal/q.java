// Stand-in for a Google Play services internal (not served): hashCode and toString helpers.
package com.google.android.gms.common.internal;

import java.util.Arrays;

public final class q {
    public static int a(Object[] values) {
        return Arrays.hashCode(values);
    }

    public static a_2 a(Object object) {
        return new a_2(object);
    }

    /** builds "Name{key=value, key=value}" */
    public static final class a_2 {
        private final StringBuilder text;
        private boolean empty = true;

        a_2(Object object) {
            text = new StringBuilder(object.getClass().getSimpleName()).append('{');
        }

        public a_2 a(String name, Object value) {
            text.append(empty ? "" : ", ").append(name).append('=').append(value);
            empty = false;
            return this;
        }

        @Override
        public String toString() {
            return text + "}";
        }
    }
}
