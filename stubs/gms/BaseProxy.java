// Stand-in for Play services' BaseProxy: parcels to a remote service's binder.
package gms;

import android.os.Parcel;

public class BaseProxy {
    public Parcel obtainParcel() {
        return Parcel.obtain();
    }

    public void transact(Parcel data, int code) {
        data.recycle();
    }
}
