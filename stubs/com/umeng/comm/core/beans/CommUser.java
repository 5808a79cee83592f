// Stand-in for the Umeng community SDK (com.umeng.comm): no community server here; users, feeds, likes and follows are kept in memory on this device.
package com.umeng.comm.core.beans;

import android.os.Parcel;
import android.os.Parcelable;

/** A community user; two users are the same when their ids are. */
public class CommUser implements Parcelable {
    public String id;
    public String name;
    public String iconUrl;

    public CommUser() {
    }

    public CommUser(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommUser && id != null && id.equals(((CommUser) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
    }

    public static final Creator<CommUser> CREATOR = new Creator<CommUser>() {
        @Override
        public CommUser createFromParcel(Parcel in) {
            CommUser user = new CommUser(in.readString());
            user.name = in.readString();
            user.iconUrl = in.readString();
            return user;
        }

        @Override
        public CommUser[] newArray(int size) {
            return new CommUser[size];
        }
    };
}
