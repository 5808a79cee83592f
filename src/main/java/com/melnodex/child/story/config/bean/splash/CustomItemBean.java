/*
 * Describes one splash ad entry read from JSON, where Gson SerializedName annotations map feed
 * keys such as apkurl and min_time onto fields. The entry can be passed between Android components
 * as a Parcelable. getAdDuration clamps the display time, canClick derives clickability from an
 * int flag, and a nested CustomCommonBean travels inside the same parcel.
 */
package com.melnodex.child.story.config.bean.splash;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomItemBean implements Parcelable {

    @SerializedName("apkurl")
    private String downApkUrl;//广告应用下载地址
    @SerializedName("opetype")
    private int opeType = 0;

    @SerializedName("url_big")
    private String adPic;//广告图片

    /**
     * Fields without SerializedName, here packagename, appname, bean, opeurl and hint, are matched
     * to JSON keys by their own field names.
     */
    private String packagename;//广告包名
    @SerializedName("filesize")
    private long fileSize;//广告apk大小
    private String appname;//广告应用名
    /**
     * Stays 3 when the JSON omits min_time, because Gson uses the no-arg constructor and keeps the
     * initializer.
     */
    @SerializedName("min_time")
    private int startAdMinTime = 3;//广告播放时间

    private CustomCommonBean bean;
    private String opeurl;
    @SerializedName("canclick")
    private int canClick;

    private String hint;//下载提示信息

    /**
     * Any positive canclick value makes the ad clickable; 0 and negative values do not.
     */
    public boolean canClick() {
        return canClick > 0;
    }

    /**
     * Clamps the configured time into 1 to 5: 0 gives 1, 3 stays 3 and 8 gives 5.
     */
    public int getAdDuration() {
        return Math.max(Math.min(startAdMinTime, 5), 1);
    }

    public String getAdPic() {
        return adPic;
    }

    public String getAppname() {
        return appname;
    }

    public CustomCommonBean getBean() {
        return bean;
    }

    public int getCanClick() {
        return canClick;
    }

    public String getDownApkUrl() {
        return downApkUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getHint() {
        return hint;
    }

    public int getOpeType() {
        return opeType;
    }

    public String getOpeurl() {
        return opeurl;
    }

    public String getPackagename() {
        return packagename;
    }

    public int getStartAdMinTime() {
        return startAdMinTime;
    }

    public void setAdPic(String adPic) {
        this.adPic = adPic;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setBean(CustomCommonBean bean) {
        this.bean = bean;
    }

    public void setCanClick(int canClick) {
        this.canClick = canClick;
    }

    public void setDownApkUrl(String downApkUrl) {
        this.downApkUrl = downApkUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setOpeType(int opeType) {
        this.opeType = opeType;
    }

    public void setOpeurl(String opeurl) {
        this.opeurl = opeurl;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setStartAdMinTime(int startAdMinTime) {
        this.startAdMinTime = startAdMinTime;
    }

    public CustomItemBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.downApkUrl);
        dest.writeString(this.packagename);
        dest.writeLong(this.fileSize);
        dest.writeString(this.appname);
        dest.writeString(this.adPic);
        dest.writeInt(this.startAdMinTime);
        dest.writeInt(this.opeType);
        // The nested bean may be null; when it is present its own writeToParcel runs, which also
        // writes any CommonBean it has cached.
        dest.writeParcelable(this.bean, flags);
        dest.writeString(this.opeurl);
        dest.writeInt(this.canClick);
        dest.writeString(this.hint);
    }

    public CustomItemBean(String downApkUrl, String packagename, long fileSize, String appname, String adPic, int startAdMinTime, int opeType, CustomCommonBean bean, String opeurl, int canClick, String hint) {
        this.downApkUrl = downApkUrl;
        this.packagename = packagename;
        this.fileSize = fileSize;
        this.appname = appname;
        this.adPic = adPic;
        this.startAdMinTime = startAdMinTime;
        this.opeType = opeType;
        this.bean = bean;
        this.opeurl = opeurl;
        this.canClick = canClick;
        this.hint = hint;
    }

    /**
     * Reads in the order writeToParcel wrote, using CustomCommonBean's class loader to rebuild the
     * nested Parcelable.
     */
    protected CustomItemBean(Parcel in) {
        this.downApkUrl = in.readString();
        this.packagename = in.readString();
        this.fileSize = in.readLong();
        this.appname = in.readString();
        this.adPic = in.readString();
        this.startAdMinTime = in.readInt();
        this.opeType = in.readInt();
        this.bean = in.readParcelable(CustomCommonBean.class.getClassLoader());
        this.opeurl = in.readString();
        this.canClick = in.readInt();
        this.hint = in.readString();
    }

    /**
     * The factory Android requires to rebuild single instances and arrays of this type from a
     * Parcel.
     */
    public static final Creator<CustomItemBean> CREATOR = new Creator<CustomItemBean>() {
        @Override
        public CustomItemBean createFromParcel(Parcel source) {
            return new CustomItemBean(source);
        }

        @Override
        public CustomItemBean[] newArray(int size) {
            return new CustomItemBean[size];
        }
    };

}
