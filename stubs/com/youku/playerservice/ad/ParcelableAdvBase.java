// Stand-in for the Youku player service's ad payload base (com.youku.playerservice.ad): the ad id,
// parcelled first.
package com.youku.playerservice.ad;

import android.os.Parcel;

public abstract class ParcelableAdvBase {

    public String mId;

    public ParcelableAdvBase() {
    }

    public ParcelableAdvBase(Parcel in) {
        mId = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
    }
}
