/*
 * Holds a named feature with a version and writes it as a safe-parcel so it can be sent across
 * processes. The version reported everywhere is resolved by getVersion, which uses the legacy int
 * when the long code is -1. equals, hashCode, toString and parcel field 3 all use that resolved
 * value rather than the raw fields.
 */
package ads.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class FeatureInfo extends AbstractSafeParcelable {

    public static final Parcelable.Creator<FeatureInfo> CREATOR = new FeatureInfoCreator();
    private final String name;
    @Deprecated
    private final int legacyVersion;
    private final long versionCode;

    public FeatureInfo(String name, int legacyVersion, long versionCode) {
        this.name = name;
        this.legacyVersion = legacyVersion;
        this.versionCode = versionCode;
    }

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        // For example, ("x", 3, -1) reports 3 and ("x", 3, 7) reports 7, so ("x", 3, -1) equals
        // ("x", 0, 3).
        long version = this.versionCode;
        return version == -1 ? (long) this.legacyVersion : version;
    }

    public boolean equals(Object object) {
        if (object instanceof FeatureInfo) {
            FeatureInfo featureInfo = (FeatureInfo) object;
            // Names match when both are null or both are equal strings; a null name never matches
            // a non-null one.
            if (((getName() != null && getName().equals(featureInfo.getName())) || (getName() == null && featureInfo.getName() == null)) && getVersion() == featureInfo.getVersion()) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return Objects.hashCode(new Object[]{this.getName(), this.getVersion()});
    }

    public String toString() {

        Objects.ToStringHelper stringHelper = Objects.toStringHelper(this);
        stringHelper.add("name", this.getName());
        stringHelper.add("version", this.getVersion());
        return stringHelper.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids 1 to 3 fix the layout, and with writeNull set to false a null name writes no
        // field.
        SafeParcelWriter.writeString(parcel, 1, getName(), false);
        SafeParcelWriter.writeInt(parcel, 2, this.legacyVersion);
        SafeParcelWriter.writeLong(parcel, 3, getVersion());
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
