// Stand-in for Play services' Status: a status code, message and optional resolution, parcelable.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Parcelable {
    public final int statusCode;
    public final String statusMessage;
    public final PendingIntent pendingIntent;

    public Status(int statusCode, String statusMessage, PendingIntent pendingIntent) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
        out.writeString(statusMessage);
        out.writeInt(pendingIntent == null ? 0 : 1);
        if (pendingIntent != null) pendingIntent.writeToParcel(out, flags);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            int code = in.readInt();
            String message = in.readString();
            PendingIntent intent = in.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(in);
            return new Status(code, message, intent);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
