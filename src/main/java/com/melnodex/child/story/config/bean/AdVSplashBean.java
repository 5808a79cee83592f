/*
 * Holds video splash ad settings and enforces a per-day display cap stored in Prefs under
 * SP_DAY_TIMES as a "date,count" string. addDayTimes records one display, and isDayLimitEnable
 * reads the same string to test the cap. isVSplashEnableN combines the cap with the enable flag,
 * AdTimeManager's splash gate and the stored play count against skipad, while AppConfig.TEST_AD
 * bypasses every check. A dayLimit of zero or less turns the cap off in both cap methods.
 */
package com.melnodex.child.story.config.bean;

import android.text.TextUtils;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.ui.util.AdTimeManager;

import lib.common.base.util.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdVSplashBean {
    /**
     * Both addDayTimes and isDayLimitEnable read and write through this key, so the two stay in
     * step only while the stored format remains "date,count".
     */
    public static final String SP_DAY_TIMES = "sp_vsp_day_times";
    private final static String DEFAULT_APP_ID = "YOUR_VIDEO_AD_APP_ID";
    private final static String DEFAULT_POS_ID = "YOUR_VSPLASH_POS_ID";

    private int enable = 0;		//0：不打开（1：代表打开）
    private String appid = DEFAULT_APP_ID;
    private String posid = DEFAULT_POS_ID;
    private List<PosIdBean> ext;
    private int srctype = 2;
    private int interval;
    private int height;
    private int width;
    private int btntype = 0;
    private int bufsize = 0;

    private int showtimes = 1; // 显示次数
    private int showsrc = 7;
    private int shortdur = 3; //短广告时间
    private int logndur = 5; //长广告时间
    private int playvideo = 0; //默认不可播放视频
    private int timeskip = 60*3*24;
    private int skipad = 100;  //试听超过skipad时播放广告
    private int dur = 3; //展示时长
    /**
     * Zero or less disables the per-day cap.
     */
    private int dayLimit = 0;
    private List<Integer> idwlist;
    private List<Integer> idblist;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
    public int getBtnType() {
        return btntype;
    }
    public int getBtntype() {
        return btntype;
    }
    public void setBtntype(int btntype) {
        this.btntype = btntype;
    }

    public int getBufferSize() {
        return bufsize;
    }
    public int getBufsize() {
        return bufsize;
    }
    public void setBufsize(int bufsize) {
        this.bufsize = bufsize;
    }

    public int getEnable() {
        return enable;
    }
    public AdSrcType getSrc() {
        return AdSrcType.fromValue(srctype);
    }
    public int getSrctype() {
        return srctype;
    }
    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getShowTimes() {
        return showtimes;
    }
    public int getShowtimes() {
        return showtimes;
    }
    public void setShowtimes(int showtimes) {
        this.showtimes = showtimes;
    }

    public int getShowsrc() {
        return showsrc;
    }

    public void setShowsrc(int showsrc) {
        this.showsrc = showsrc;
    }

    public int getShortAdDuration() {
        return shortdur;
    }
    public int getShortdur() {
        return shortdur;
    }
    public void setShortdur(int shortdur) {
        this.shortdur = shortdur;
    }

    public int getLongAdDuration() {
        return logndur;
    }
    public int getLogndur() {
        return logndur;
    }
    public void setLogndur(int logndur) {
        this.logndur = logndur;
    }

    public int getPlayvideo() {
        return playvideo;
    }

    public void setPlayvideo(int playvideo) {
        this.playvideo = playvideo;
    }

    /**
     * Any positive value allows video, so 2 counts the same as 1.
     */
    public boolean canPlayVideo(){
        return this.playvideo > 0;
    }

    public List<Integer> getIdblist() {
        return idblist;
    }
    public void setIdblist(List<Integer> idblist) {
        this.idblist = idblist;
    }
    public List<Integer> getIdwlist() {
        return idwlist;
    }
    public void setIdwlist(List<Integer> idwlist) {
        this.idwlist = idwlist;
    }
    public AdVSplashBean(){

    }
    public String getPosId() {
        return posid;
    }
    public String getPosid() {
        return posid;
    }
    public String getAppid() {
        return appid;
    }
    public String getAppId() {
        return appid;
    }
    public List<PosIdBean> getExt() {
        return ext;
    }
    public void setExt(List<PosIdBean> ext) {
        this.ext = ext;
    }
    public void setPosid(String posid) {
        this.posid = posid;
    }
    public void setAppid(String appid) {
        this.appid = appid;
    }
    public int getTimeskip() {
        return timeskip;
    }
    public void setTimeskip(int timeskip) {
        this.timeskip = timeskip;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(int dayLimit) {
        this.dayLimit = dayLimit;
    }

    // stores "date,count" and resets the count when the day changes
    public void addDayTimes() {
        // When the cap is off, nothing is recorded.
        if (dayLimit <= 0) {
            return;
        }
        String dayTimeString = Prefs.getString(SP_DAY_TIMES);
        try {
            // A null or empty stored value becomes "". Splitting "" yields one element, so the
            // branch below is skipped and the count starts at 1.
            if (TextUtils.isEmpty(dayTimeString)) {
                dayTimeString = "";
            }
            String data = "";
            int count = 0;
            String[] split = dayTimeString.split(",");
            // A value without a comma keeps the empty date and count 0. A count that is not a
            // number makes parseInt throw; the catch below then skips the write, so the stored
            // value stays as it was.
            if (split.length >= 2) {
                data = split[0];
                count = Integer.parseInt(split[1]);
            }
            // Dates are compared as yyyy-MM-dd strings in the device's default time zone, so the
            // count restarts on the first call after local midnight.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String curData = sdf.format(new Date());
            if (TextUtils.equals(data, curData)) {
                count++;
            } else {
                count = 1;
            }
            // Example: if the stored value is today's date with count 3, it becomes today's date
            // with count 4. Any other stored date becomes today's date with count 1.
            Prefs.putString(SP_DAY_TIMES, curData + "," + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored display duration in seconds, e.g. setDur(5) gives 5.
     */
    public int getDur() {
        return dur;
    }

    public void setDur(int dur) {
        this.dur = dur;
    }

    /**
     * This constructor leaves interval, width, height, dur, dayLimit, skipad, timeskip, playvideo
     * and ext at their defaults, so the day cap starts off.
     */
    public AdVSplashBean(int enable, String appid, String posid,  int srctype, int btntype, int bufsize, int showtimes, List<Integer> idblist, List<Integer> idwlist, int showsrc, int shortdur, int logndur) {
        this.enable = enable;
        this.appid = appid;
        this.posid = posid;
        this.srctype = srctype;
        this.btntype = btntype;
        this.bufsize = bufsize;
        this.showtimes = showtimes;
        this.idblist = idblist;
        this.idwlist = idwlist;
        this.showsrc = showsrc;
        this.shortdur = shortdur;
        this.logndur = logndur;
    }

    public void init() {
    }

    /**
     * Returns false for every call. isVSplashEnableN holds the actual checks.
     */
    @Deprecated
    public boolean isVSplashEnable() {
        return false;
    }

    /**
     * Returns true when the cap is off, nothing is stored, the value has no comma, or the stored
     * date is not today. Otherwise it allows while count is at most dayLimit. With dayLimit 3, a
     * count of 3 still allows and a count of 4 blocks. A count that is not a number is not caught
     * here, so parseInt's exception reaches the caller.
     */
    public boolean isDayLimitEnable() {
        if (dayLimit <= 0) {
            return true;
        }
        String dayTimeString = Prefs.getString(SP_DAY_TIMES);
        if (TextUtils.isEmpty(dayTimeString)) {
            return true;
        }
        String data = "";
        int count = 0;
        String[] split = dayTimeString.split(",");
        if (split.length >= 2) {
            data = split[0];
            count = Integer.parseInt(split[1]);
        } else {
            return true;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String curData = sdf.format(new Date());
        if (!TextUtils.equals(data, curData)) {
            return true;
        }
        return !(count > dayLimit);

    }

    /**
     * TEST_AD short-circuits everything. Then a play count below skipad returns false. The final
     * expression evaluates left to right, so the time gate and the day cap are consulted only when
     * enable is 1.
     */
    public boolean isVSplashEnableN() {
        if(AppConfig.TEST_AD){
            return true;
        }
        int play_times = Prefs.getInt("key_video_play_times", 0);
        if(play_times < skipad){
            return false;
        }
        return enable == 1 && AdTimeManager.shouldShowVSplashAd() && isDayLimitEnable();
    }
}
