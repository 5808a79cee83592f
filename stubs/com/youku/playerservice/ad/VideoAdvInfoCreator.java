// Stand-in for the Youku player service's VideoAdvInfo creator (com.youku.playerservice.ad).
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

class VideoAdvInfoCreator implements Parcelable.Creator<VideoAdvInfo> {

    @Override
    public VideoAdvInfo createFromParcel(Parcel in) {
        return new VideoAdvInfo(in);
    }

    @Override
    public VideoAdvInfo[] newArray(int size) {
        return new VideoAdvInfo[size];
    }
}
