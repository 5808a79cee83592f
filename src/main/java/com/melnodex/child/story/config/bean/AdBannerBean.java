/*
 * Holds banner ad settings, with field defaults that apply to anything a config source leaves
 * unset, and decides whether a banner may show. isBannerEnable combines AdTimeManager's banner
 * gate, per-id allow and deny lists, a non-empty position list and the play count stored in Prefs
 * compared against skipad. When isFull is set it also reports the threshold result through
 * EventReporter. init prunes animation codes that BannerAnimator.BANNER_ANIMS does not contain,
 * and getPosId chooses a position from posids by index.
 */
package com.melnodex.child.story.config.bean;

import com.melnodex.child.story.ad.data.AdSrcType;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.share.EventReporter;
import com.melnodex.child.story.ui.util.AdTimeManager;
import com.melnodex.child.story.ui.view.player.BannerAnimator;

import lib.common.base.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class AdBannerBean {
    private final static String DEFAULT_APP_ID = "YOUR_AD_APP_ID";
    private final static String DEFAULT_NATIVE_POS_ID = "YOUR_NATIVE_POS_ID";
    private final static String DEFAULT_POS_ID = "YOUR_BANNER_POS_ID";
    private final static int DEFAULT_POS_TYPE = 1;

    public static final int POS_TYPE_BANNER = 1;
    public static final int POS_TYPE_NATIVE = 2;

    public static final int NATIVE_SHOW_TYPE_PIC = 1;
    public static final int NATIVE_SHOW_TYPE_PIC_TEXT = 2;

    private int enable = 0;//0为不打开，1为打开
    private String appid = DEFAULT_APP_ID;
    private int srctype = 2;
    private List<PosId> posids;

    private int closeable = 1; //1为可关闭 其他为不可关闭
    private int skipad = 100;  //试听超过skipad时播放广告
    private int small = 2;

    private int showcount = 1; //一次显示几个广告位
    private int showinter = 15;
    private int width = -2;
    private int height = 55;
    private List<Integer> anim;
    private List<Integer> idwlist;
    private List<Integer> idblist;
    private List<PosIdBean> ext;

    private int showtimes = 0; //显示多少次
    private int interval = 30; //刷新间隔（秒）
    private int showtype = 1;
    private int isexpress = 0; //是否是模版广告
    private int timeskip = 60*3*24;

    public int getBannerSmall() {
        return small;
    }

    public int getShowcount() {
        return showcount;
    }
    public void setShowcount(int showcount) {
        this.showcount = showcount;
    }

    public int getBannerShowInter() {
        return showinter;
    }
    public int getShowinter() {
        return showinter;
    }
    public void setShowinter(int showinter) {
        this.showinter = showinter;
    }

    public int getBannerWidth() {
        return width;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }

    public int getBannerHeight() {
        return height;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public int getCloseable() {
        return closeable;
    }
    public void setCloseable(int closeable) {
        this.closeable = closeable;
    }
    public boolean isBannerClosealbe() {
        return closeable == 1;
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

    /**
     * Unlike getAnim, this never returns null. A missing list is replaced by an empty one and
     * stored in the field, so later calls to getAnim and getBannerAnims see that same list.
     */
    public List<Integer> getBannerAnims() {
        if(anim == null){
            anim = new ArrayList<>();
        }
        return anim;
    }

    public List<Integer> getAnim() {
        return anim;
    }

    public void setAnim(List<Integer> anim) {
        this.anim = anim;
    }

    /**
     * Seeds posids with one default position of type 1, so getPosId and the non-empty check in
     * isBannerEnable succeed even before any config is applied. A later setPosids with null or an
     * empty list removes that fallback.
     */
    public AdBannerBean(){
        posids = new ArrayList<PosId>();
        posids.add(new PosId(DEFAULT_POS_ID,DEFAULT_POS_TYPE));
    }

    /**
     * This constructor leaves ext, isexpress and timeskip at their field defaults and keeps posids
     * exactly as passed, which may be null.
     */
    public AdBannerBean(int enable, String appid, int srctype, List<Integer> idblist, List<Integer> idwlist,
            int closeable, int skipad, List<PosId> posids, int small, int showcount, int showinter, int width,
            int height, List<Integer> anim, int showtimes, int interval, int showtype) {
        this.enable = enable;
        this.appid = appid;
        this.srctype = srctype;
        this.idblist = idblist;
        this.idwlist = idwlist;
        this.closeable = closeable;
        this.skipad = skipad;
        this.posids = posids;
        this.small = small;
        this.showcount = showcount;
        this.showinter = showinter;
        this.width = width;
        this.height = height;
        this.anim = anim;
        this.showtimes = showtimes;
        this.interval = interval;
        this.showtype = showtype;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getSmall() {
        return small;
    }

    public void setSmall(int small) {
        this.small = small;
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

    public List<PosId> getPosids() {
        return posids;
    }

    // negative index gives null, an index past the end falls back to the first position
    public PosId getPosId(int i) {
        // A null or empty list gives null for every index. With two positions, index 1 gives the
        // second one and index 5 falls back to the first.
        if (posids == null || posids.size() == 0) {
            return null;
        }
        if (i < 0) {
            return null;
        }
        if (i >= posids.size()) {
            return posids.get(0);
        }
        return posids.get(i);
    }

    public List<PosIdBean> getExt() {
        return ext;
    }

    public void setExt(List<PosIdBean> ext) {
        this.ext = ext;
    }

    public void setPosids(List<PosId> posids) {
        this.posids = posids;
    }

    public int getShowtimes() {
        return showtimes;
    }

    public void setShowtimes(int showtimes) {
        this.showtimes = showtimes;
    }

    /**
     * Stored in seconds, returned in milliseconds: the default 30 gives 30000.
     */
    public int getInterval() {
        return interval*1000;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public int getIsexpress() {
        return isexpress;
    }

    public void setIsexpress(int isexpress) {
        this.isexpress = isexpress;
    }

    public int getTimeskip() {
        return timeskip;
    }

    public void setTimeskip(int timeskip) {
        this.timeskip = timeskip;
    }

    public boolean isExpress() {
        return isexpress == 1;
    }

    public int getSkipad() {
        return skipad;
    }

    public void setSkipad(int skipad) {
        this.skipad = skipad;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * Removes entries in place while walking the list. The i-- after each removal revisits the
     * same slot, which now holds the next element, so adjacent invalid values are not skipped. For
     * example, with [9, 8, 1] and only 1 known, 9 and 8 are removed and 1 is kept. The field
     * refers to the list given to setAnim or the constructor, so that caller's list is changed as
     * well.
     */
    public void init(){
        if(this.anim != null && anim.size() > 0){
            List<Integer> banner_anims = BannerAnimator.BANNER_ANIMS;
            for(int i = 0; i < anim.size(); i++){
                if(!banner_anims.contains(anim.get(i))){
                    anim.remove(i);
                    i--;
                }
            }
        }

    }

    /**
     * The checks run in order. The time gate comes first. An id in the allow list then returns
     * true even if it is also in the deny list. An empty position list returns false. Last comes
     * the stored play count, read under "key_video_play_times" with 0 as the default. With skipad
     * 100, a count of 99 gives false and a count of 100 gives true.
     */
    public boolean isBannerEnable(VideoSource source, int id, boolean isFull) {
        if (!AdTimeManager.shouldShowBannerAd()) {
            return false;
        }
        int play_times = Prefs.getInt("key_video_play_times", 0);
        if (idwlist != null && idwlist.size() > 0 && idwlist.contains(id)) {
            return true;
        }
        if (idblist != null && idblist.size() > 0 && idblist.contains(id)) {
            return false;
        }
        if(posids == null || posids.size() == 0){
            return false;
        }
        // The report is sent only for full mode and only when every earlier check has passed. It
        // carries the same threshold result that is returned.
        if(isFull){
            EventReporter.reportSkipAd(false, play_times >= skipad);
        }
        return play_times >= skipad;
    }

    /**
     * Pairs a position id string with a type. The no-argument constructor leaves posid null and
     * type 0 until the setters fill them.
     */
    public static class PosId{
        private String posid;
        private int type;

        public String getPosid() {
            return posid;
        }

        public void setPosid(String posid) {
            this.posid = posid;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public PosId(String posid, int type) {
            this.posid = posid;
            this.type = type;
        }
        public PosId(){}
    }

}
