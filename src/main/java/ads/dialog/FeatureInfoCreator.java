/*
 * Rebuilds a FeatureInfo from a parcel by reading fields until the end offset given by the object
 * header, matching each field by its id. Any field that is absent keeps the default set before the
 * loop.
 */
package ads.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back a FeatureInfo written by FeatureInfo.writeToParcel: the object header, then each field by its id.
 */
public class FeatureInfoCreator implements Parcelable.Creator<FeatureInfo> {

    @Override
    public FeatureInfo createFromParcel(Parcel parcel) {
        String name = null;
        int legacyVersion = 0;
        // versionCode stays -1, legacyVersion stays 0 and name stays null when their fields are
        // missing from the parcel.
        long versionCode = -1;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);
            if (id == 1) {
                name = SafeParcelReader.createString(parcel, header);
            } else if (id == 2) {
                legacyVersion = SafeParcelReader.readInt(parcel, header);
            } else if (id == 3) {
                versionCode = SafeParcelReader.readLong(parcel, header);
            } else {
                // A field with any other id is skipped by its recorded size, so an extra field
                // does not stop the rest from being read.
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the end offset from the header, and fails if a
        // field ran past it.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FeatureInfo(name, legacyVersion, versionCode);
    }

    @Override
    public FeatureInfo[] newArray(int size) {
        return new FeatureInfo[size];
    }
}
