/*
 * Parses a launch-ad configuration from JSON and treats it as valid only when the app version, the
 * current time and the distribution channel all fall within the ad's rules. The constructor runs
 * parse. parse requires start_ver <= version <= end_ver through compareVersion, start_time <= now
 * <= end_time, and a channel that disable_src does not exclude; only then does it copy the ad
 * fields. Any failed check or exception leaves valid false. Instances pass between components as
 * Parcelables, written and read in one fixed field order.
 */
package com.melnodex.child.story.util;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.data.CommonBean;

import lib.common.base.log.Logger;
import lib.base.common.time.DateTime;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.json.JSONObject;

public class StartAdConfig implements Parcelable {
    private static final String TAG = "StartAdConfig";
    private String apkUrl;
    private String packageName;
    private long fileSize;
    private String appName;
    private int minTime;
    private String bigImageUrl;
    private String json;
    private boolean valid;
    public int opeType;
    public CommonBean bean;
    public String opeUrl;
    public boolean canClick;
    public String hint;

    public StartAdConfig(String json) {
        this.json = json;
        valid = !TextUtils.isEmpty(json) && "null" != json ? this.parse() : false;
    }

    /**
     * parse returns false at the first failed check, so the ad fields are filled only when every
     * check passes.
     */
    @SuppressLint({"SimpleDateFormat"})
    private synchronized boolean parse() {
        Logger.debug("StartAdConfig", "***************begin read adconfig");
        if (StringUtils.isEmpty(this.json)) {
            return false;
        } else {
            try {
                JSONObject err = new JSONObject(this.json);
                String startVer = JsonUtil.optString(err, "start_ver", "0.0.0.0");
                if (!StringUtils.isEmpty(startVer) && compareVersion(startVer, AppConfig.VERSION_CODE) <= 0) {
                    startVer = JsonUtil.optString(err, "end_ver", "9.9.9.9");
                    if (!StringUtils.isEmpty(startVer) && compareVersion(startVer, AppConfig.VERSION_CODE) >= 0) {
                        DateTime now = new DateTime();
                        // Unlike the versions, the times have no default, so a missing start_time
                        // or end_time rejects the ad. Both bounds are inclusive: the start must
                        // not be after now and the end must not be before it.
                        String startTime = JsonUtil.getString(err, "start_time");
                        if (!StringUtils.isEmpty(startTime) && !new DateTime(startTime).after(now)) {
                            startTime = JsonUtil.getString(err, "end_time");
                            if (!StringUtils.isEmpty(startTime) && !new DateTime(startTime).before(now)) {
                                startTime = JsonUtil.getString(err, "disable_src");
                                // If AccessHelper.isInPipeList finds this build's channel in
                                // disable_src, the ad is rejected.
                                if (!StringUtils.isEmpty(startTime) && AccessHelper.isInPipeList(AppConfig.UMENG_CHANNEL, startTime)) {
                                    return false;
                                } else {
                                    // min_time defaults to 2 and is clamped to 1..5 only when read
                                    // back through getMinTime.
                                    this.minTime = JsonUtil.getInt(err, "min_time", 2);
                                    this.apkUrl = JsonUtil.getString(err, "apkurl");
                                    this.packageName = JsonUtil.getString(err, "packagename");
                                    this.appName = JsonUtil.getString(err, "appname");
                                    this.bigImageUrl = JsonUtil.getString(err, "url_big");
                                    this.fileSize = JsonUtil.getLong(err, "filesize");
                                    this.opeType = JsonUtil.getInt(err, "opetype", 0);
                                    this.bean = CommonBean.fromJson(JsonUtil.getObject(err, "bean"));
                                    this.opeUrl = JsonUtil.optString(err, "opeurl", "");
                                    // The ad is clickable only when canclick is exactly 1.
                                    this.canClick = JsonUtil.getInt(err, "canclick", 0) == 1;
                                    this.hint = JsonUtil.optString(err, "hint", "");
                                    this.valid = true;
                                    Logger.debug("StartAdConfig", "*********load startad success, 应该显示广告**********");
                                    return true;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Throwable e) {
                // Malformed JSON and any other error thrown while parsing end up here, and the ad
                // is not shown.
                Logger.debug("StartAdConfig", "***************end read adconfig 不显示广告");
                this.valid = false;
                return false;
            }
        }
    }

    /**
     * Version codes are compared as numbers; anything else, such as the dotted defaults, keeps the
     * plain string order.
     */
    public static int compareVersion(String a, String b) {
        // Example: "99" against "120" compares as numbers and gives a negative result, whereas
        // string order would give a positive one. "1.2" against "120" is not all digits, so it
        // uses string order.
        return a.matches("\\d{1,18}") && b.matches("\\d{1,18}")
                ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Clamps to the range 1..5; for example, 0 becomes 1 and 8 becomes 5.
     */
    public int getMinTime() {
        int rt = this.minTime;
        if (rt > 5) {
            rt = 5;
        }

        if (rt < 1) {
            rt = 1;
        }

        return rt;
    }

    public String getBigImageUrl() {
        return this.bigImageUrl;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getApkUrl() {
        return this.apkUrl;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the exact order the Parcel constructor reads them back, so adding a
     * field means changing both in step.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apkUrl);
        dest.writeString(this.packageName);
        dest.writeLong(this.fileSize);
        dest.writeString(this.appName);
        dest.writeString(this.bigImageUrl);
        dest.writeInt(this.minTime);
        dest.writeString(this.json);
        dest.writeByte((byte) (this.valid ? 1 : 0));
        dest.writeInt(this.opeType);
        dest.writeParcelable(this.bean, flags);
        dest.writeString(this.opeUrl);
        dest.writeByte((byte) (this.canClick ? 1 : 0));
        dest.writeString(this.hint);
    }

    /**
     * json is restored but parse is not rerun, so valid and the other fields come straight from
     * the parcel.
     */
    protected StartAdConfig(Parcel in) {
        this.apkUrl = in.readString();
        this.packageName = in.readString();
        this.fileSize = in.readLong();
        this.appName = in.readString();
        this.bigImageUrl = in.readString();
        this.minTime = in.readInt();
        this.json = in.readString();
        this.valid = in.readByte() != (byte) 0;
        this.opeType = in.readInt();
        // Reads bean with CommonBean's class loader so the nested Parcelable can be recreated.
        this.bean = in.readParcelable(CommonBean.class.getClassLoader());
        this.opeUrl = in.readString();
        this.canClick = in.readByte() != (byte) 0;
        this.hint = in.readString();
    }

    public static final Creator<StartAdConfig> CREATOR = new Creator<StartAdConfig>() {
        public StartAdConfig createFromParcel(Parcel source) {
            return new StartAdConfig(source);
        }

        public StartAdConfig[] newArray(int size) {
            return new StartAdConfig[size];
        }
    };
}
