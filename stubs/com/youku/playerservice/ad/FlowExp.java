// Stand-in for the Youku player service's ad payload part (com.youku.playerservice.ad.FlowExp):
// the data flow experiment; its values are not read here, so it parcels none.
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class FlowExp implements Parcelable {

    public FlowExp() {
    }

    FlowExp(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<FlowExp> CREATOR = new Creator<FlowExp>() {
        @Override
        public FlowExp createFromParcel(Parcel in) {
            return new FlowExp(in);
        }

        @Override
        public FlowExp[] newArray(int size) {
            return new FlowExp[size];
        }
    };
}
