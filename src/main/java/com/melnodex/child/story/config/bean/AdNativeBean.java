/*
 * Holds native ad settings and decides whether a native ad may show for a given video source.
 * showsrc is a bit mask over VideoSource flags. init turns it into three booleans that
 * isNativeAdEnable later reads, so init must run after showsrc is set, or every source reads
 * false. The decision also needs enable equal to 1, AdTimeManager's native gate and the stored
 * play count reaching skipad.
 */
package com.melnodex.child.story.config.bean;

import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.ui.util.AdTimeManager;

import lib.common.base.util.Prefs;

import java.util.List;

public class AdNativeBean {

    private int enable;
    private String appid;
    private int srctype = 2;
    private int showtype = 1;
    private int skipad = 100;  //试听超过skipad时播放广告
    private int showtimes = 1; //显示多少次
    private String posid;
    private List<PosIdBean> ext;
    private int interval; //刷新间隔（秒）
    private int bufsize;
    private int width;
    private int height;
    private int showsrc; // 按视频来源显示广告的位标记

    private int isexpress = 0; //是否是模版广告
    private int timeskip = 60*3*24;

    public AdNativeBean(){
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public AdSrcType getSrcType() {
        return AdSrcType.fromValue(srctype);
    }

    public int getSrctype() {
        return srctype;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public int getSkipad() {
        return skipad;
    }

    public void setSkipad(int skipad) {
        this.skipad = skipad;
    }

    public int getShowtimes() {
        return showtimes;
    }

    public void setShowtimes(int showtimes) {
        this.showtimes = showtimes;
    }

    /**
     * Seconds to milliseconds. Here interval has no default, so an unset value gives 0 rather than
     * a non-zero interval.
     */
    public int getInterval() {
        return interval*1000;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getBufsize() {
        return bufsize;
    }

    public void setBufsize(int bufsize) {
        this.bufsize = bufsize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the same value as getPosid.
     */
    public String getBnativeid() {
        return getPosid();
    }

    public List<PosIdBean> getExt() {
        return ext;
    }

    public void setExt(List<PosIdBean> ext) {
        this.ext = ext;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPosid() {
        return posid;
    }

    public void setPosid(String posId) {
        this.posid = posId;
    }



    public int getShowsrc() {
        return showsrc;
    }

    public void setShowsrc(int showsrc) {
        this.showsrc = showsrc;
    }

    /**
     * These stay false until init runs with a non-zero showsrc. A later init with showsrc 0 leaves
     * whatever values an earlier call set.
     */
    private boolean mDDBanner = false, mYoukuBanner = false, mIqiyiBanner = false;

    public void init(){
        if(showsrc!=0){
            // Each flag is true when the mask shares at least one bit with that source's flag. A
            // mask holding only one source's bit turns on only that source's boolean.
            mDDBanner = ((showsrc & VideoSource.Melnodex.getFlag()) != 0);
            mYoukuBanner = ((showsrc & VideoSource.Youku.getFlag()) != 0);
            mIqiyiBanner = ((showsrc & VideoSource.Iqiyi.getFlag()) != 0);
        }
    }

    public int getNativeShowTimes() {
        return getShowtimes();
    }

    public int getNativeAdBufferSize() {
        return getBufsize();
    }

    public boolean isEnable() {
        return enable == 1;
    }

    public boolean isExpress() {
        return isexpress == 1;
    }

    public int getTimeskip() {
        return timeskip;
    }

    public void setTimeskip(int timeskip) {
        this.timeskip = timeskip;
    }

    public int getIsexpress() {
        return isexpress;
    }

    public void setIsexpress(int isexpress) {
        this.isexpress = isexpress;
    }

    /**
     * The source is checked only after the enable flag, the time gate and the play count have
     * passed. The count is read from the same Prefs key that the banner, splash and game banner
     * beans use.
     */
    public boolean isNativeAdEnable(VideoSource source) {
        if(!isEnable()){
            return false;
        }
        if (!AdTimeManager.shouldShowNativeAd()) {
            return false;
        }
        int play_times = Prefs.getInt("key_video_play_times", 0);
        if(play_times < skipad){
            return false;
        }
        if(source == VideoSource.Youku){
            return mYoukuBanner;
        }else if(source == VideoSource.Iqiyi){
            return mIqiyiBanner;
        }
        // Any source other than Youku or Iqiyi, including null, uses the Melnodex flag.
        return mDDBanner;
    }

    /**
     * This constructor does not call init, so the per-source booleans stay false until init is
     * called. It also leaves ext, isexpress and timeskip at their defaults.
     */
    public AdNativeBean(int enable, String appid, int srctype, int showtype, int skipad, int showtimes, String posId, int showsrc, int interval, int bufsize, int width, int height) {
        this.enable = enable;
        this.appid = appid;
        this.srctype = srctype;
        this.showtype = showtype;
        this.skipad = skipad;
        this.showtimes = showtimes;
        this.posid = posId;
        this.showsrc = showsrc;
        this.interval = interval;
        this.bufsize = bufsize;
        this.width = width;
        this.height = height;
    }
}
