package ads.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.q;
import com.google.android.gms.common.internal.w.c_2;

public class FeatureInfo extends com.google.android.gms.common.internal.w.a_2 {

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
        long version = this.versionCode;
        return version == -1 ? (long) this.legacyVersion : version;
    }

    public boolean equals(Object object) {
        if (object instanceof FeatureInfo) {
            FeatureInfo featureInfo = (FeatureInfo) object;
            if (((getName() != null && getName().equals(featureInfo.getName())) || (getName() == null && featureInfo.getName() == null)) && getVersion() == featureInfo.getVersion()) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return q.a(new Object[]{this.getName(), this.getVersion()});
    }

    public String toString() {

        q.a_2 stringHelper = q.a(this);
        stringHelper.a("name", this.getName());
        stringHelper.a("version", this.getVersion());
        return stringHelper.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        int headerStart = c_2.a(parcel);
        c_2.a(parcel, 1, getName(), false);
        c_2.a(parcel, 2, this.legacyVersion);
        c_2.a(parcel, 3, getVersion());
        c_2.a(parcel, headerStart);
    }
}
