// Stand-in for Play services' parcel helpers (zac): a parcelable is written after a presence flag.
package gms;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtils {
    public static int LOADED;

    private ParcelUtils() {}

    public static void writeParcelable(Parcel parcel, Object value) {
        if (value instanceof Parcelable) {
            parcel.writeInt(1);
            ((Parcelable) value).writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }
}
