// Stand-in for a Google Play services internal (not served): the base of parcelables written with c_2.
package com.google.android.gms.common.internal.w;

import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
