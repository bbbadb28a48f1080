package ads.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.w.c_2;

/**
 * Reads back a FeatureInfo written by FeatureInfo.writeToParcel: the object header, then each field by its id.
 */
public class FeatureInfoCreator implements Parcelable.Creator<FeatureInfo> {

    @Override
    public FeatureInfo createFromParcel(Parcel parcel) {
        String name = null;
        int legacyVersion = 0;
        long versionCode = -1;
        if (parcel.readInt() != c_2.OBJECT_HEADER) {
            throw new IllegalArgumentException("Expected object header");
        }
        int length = parcel.readInt();
        int end = parcel.dataPosition() + length;
        while (parcel.dataPosition() < end) {
            int id = parcel.readInt();
            if (id == 1) {
                name = parcel.readString();
            } else if (id == 2) {
                legacyVersion = parcel.readInt();
            } else if (id == 3) {
                versionCode = parcel.readLong();
            } else {
                throw new IllegalArgumentException("Unknown field id " + id);
            }
        }
        return new FeatureInfo(name, legacyVersion, versionCode);
    }

    @Override
    public FeatureInfo[] newArray(int size) {
        return new FeatureInfo[size];
    }
}
