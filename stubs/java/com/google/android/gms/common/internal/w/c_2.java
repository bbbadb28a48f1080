// Stand-in for a Google Play services internal (not served): writes a parcelable as an object header
// (OBJECT_HEADER, then the byte length of the fields) followed by its fields, each as its id and its value.
package com.google.android.gms.common.internal.w;

import android.os.Parcel;

public final class c_2 {
    public static final int OBJECT_HEADER = 20293;

    /** writes the header and returns where the fields begin */
    public static int a(Parcel parcel) {
        parcel.writeInt(OBJECT_HEADER);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** writes the fields' length into the header that a(parcel) wrote */
    public static void a(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void a(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) return;
        parcel.writeInt(id);
        parcel.writeString(value);
    }

    public static void a(Parcel parcel, int id, int value) {
        parcel.writeInt(id);
        parcel.writeInt(value);
    }

    public static void a(Parcel parcel, int id, long value) {
        parcel.writeInt(id);
        parcel.writeLong(value);
    }
}
