// Stand-in for a Google Play services internal (not served): argument checks.
package com.google.android.gms.common.internal;

public final class r {
    /** returns the object, or throws NullPointerException with the message when it is null */
    public static <T> T a(T object, Object message) {
        if (object == null) throw new NullPointerException(String.valueOf(message));
        return object;
    }
}
