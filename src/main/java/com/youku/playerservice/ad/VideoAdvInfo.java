/*
 * Carries a video's ad data across Android Parcel boundaries. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, each side handling the superclass part first.
 * mAdReqParams and mLiveAdPlayTime are never written, so an instance rebuilt from a Parcel has
 * them as null and 0. canShowOppoSymbol derives its answer from FG alone.
 */
package com.youku.playerservice.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoAdvInfo extends ParcelableAdvBase implements Parcelable {

    public String P;
    public String JS;
    public ArrayList<AdvInfo> VAL;
    public String BFVAL;
    public String BFSTREAM;
    public String SKIP;
    public ArrayList<AdvInfo> EMBED;
    public ArrayList<Integer> ATS;
    public String REQID;
    // Oppo ad symbol
    public int FG;
    public int errorCode;
    public FlowExp FLOWEXP;
    public VipTips vip_tips;
    
    /**
     * Kept only in memory: neither this field nor mLiveAdPlayTime goes through writeToParcel, so
     * callers must set them again on the receiving side.
     */
    private AdRequestParams mAdReqParams;
    private int mLiveAdPlayTime;

    public VideoAdvInfo() {
        super();
    }

    /**
     * Android's Parcelable contract looks up a static field named CREATOR to rebuild instances, so
     * it must stay public, static and named this way.
     */
    public static final Creator<VideoAdvInfo> CREATOR = new VideoAdvInfoCreator();

    /**
     * 构造函数<BR>
     * 根据给定参数进行相应初始化<BR>
     * 
     * @param in
     */
    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    public VideoAdvInfo(Parcel in) {
        // The superclass is read first to match writeToParcel. Any change in order or type on one
        // side must be mirrored on the other, or every later read gets misaligned data.
        super(in);
        P = in.readString();
        JS = in.readString();
        // readArrayList returns a raw list loaded with AdvInfo's class loader; that raw type is
        // why the unchecked and rawtypes warnings are suppressed.
        VAL = in.readArrayList(AdvInfo.class.getClassLoader());
        BFVAL = in.readString();
        BFSTREAM = in.readString();
        SKIP = in.readString();
        EMBED = in.readArrayList(AdvInfo.class.getClassLoader());
        ATS = in.readArrayList(Integer.class.getClassLoader());
        REQID = in.readString();
        FG = in.readInt();
        errorCode = in.readInt();
        // A null written by writeParcelable reads back as null here, so FLOWEXP and vip_tips may
        // be null after unparcelling.
        FLOWEXP = in.readParcelable(FlowExp.class.getClassLoader());
        vip_tips = in.readParcelable(VipTips.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(P);
        dest.writeString(JS);
        dest.writeList(VAL);
        dest.writeString(BFVAL);
        dest.writeString(BFSTREAM);
        dest.writeString(SKIP);
        dest.writeList(EMBED);
        dest.writeList(ATS);
        dest.writeString(REQID);
        dest.writeInt(FG);
        dest.writeInt(errorCode);
        dest.writeParcelable(FLOWEXP, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(vip_tips, PARCELABLE_WRITE_RETURN_VALUE);
    }

    public AdRequestParams getAdRequestParams() {
        return mAdReqParams;
    }

    public void setAdRequestParams(AdRequestParams params) {
        mAdReqParams = params;
    }
    
    public int getLiveAdPlayTime() {
        return mLiveAdPlayTime;
    }

    public void setLiveAdPlayTime(int liveAdPlayTime) {
        mLiveAdPlayTime = liveAdPlayTime;
    }
    
    /**
     * Judge whether can show OppoSymbol ad.
     * @return true if FG is not 1.
     */
    public boolean canShowOppoSymbol() {
        // Any FG value other than 1 gives true, including the default 0 of a freshly constructed
        // instance.
        return FG != 1;
    }

    @Override
    public String toString() {
        // Prints only mId, P, REQID and the hex identity hash, e.g. "{VideoAdvInfo:
        // id=..,P=..,REQID=..}@1a2b3c", keeping log lines short.
        StringBuilder sb = new StringBuilder();
        sb.append("{VideoAdvInfo");
        sb.append(": id=").append(mId);
        sb.append(",P=").append(P);
        sb.append(",REQID=").append(REQID);
        sb.append("}@").append(Integer.toHexString(hashCode()));

        return sb.toString();
    }

}
