// Stand-in for the Youku player service's ad payload part (com.youku.playerservice.ad.AdvInfo):
// one ad of the list; its values are not read here, so it parcels none.
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvInfo implements Parcelable {

    public AdvInfo() {
    }

    AdvInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AdvInfo> CREATOR = new Creator<AdvInfo>() {
        @Override
        public AdvInfo createFromParcel(Parcel in) {
            return new AdvInfo(in);
        }

        @Override
        public AdvInfo[] newArray(int size) {
            return new AdvInfo[size];
        }
    };
}
