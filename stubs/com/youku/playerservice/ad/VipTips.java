// Stand-in for the Youku player service's ad payload part (com.youku.playerservice.ad.VipTips):
// the VIP tip shown with the ad; its values are not read here, so it parcels none.
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class VipTips implements Parcelable {

    public VipTips() {
    }

    VipTips(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<VipTips> CREATOR = new Creator<VipTips>() {
        @Override
        public VipTips createFromParcel(Parcel in) {
            return new VipTips(in);
        }

        @Override
        public VipTips[] newArray(int size) {
            return new VipTips[size];
        }
    };
}
