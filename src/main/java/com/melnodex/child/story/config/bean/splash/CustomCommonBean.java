/*
 * Carries one content item's raw fields and turns them into a CommonBean in getBean, which fills
 * the bean on the first call and then returns the same cached object. The raw fields can be passed
 * between Android components as a Parcelable. The cached CommonBean is written after the raw
 * fields, so a bean already built before parceling arrives built on the other side. writeToParcel
 * and the Parcel constructor must list the same fields in the same order, because a Parcel reads
 * values back by position.
 */
package com.melnodex.child.story.config.bean.splash;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.VideoUtils;
import com.melnodex.child.story.data.VideoSource;
import com.melnodex.child.story.access.AesCipher;

public class CustomCommonBean implements Parcelable {
    /*
    id	int	专辑id
    method	int	0非跳转、1web、2app内置、3外部打开后跳转、4远程内置
    name	string	跳转标题
    album	string	专辑名称
    searchkey	string	搜索关键字
    restype	string	资源来源
    viewstyle	int	显示类型：一级分类  0普通视频；1里面包含动漫，英语，
    pid	int
    price	int	加密类型，专辑类型：0免费、1收费、2VIP、10加密、11VIP加密
    vprice	int	VIP加密类型
    cdnhost	string	视频文件cdn路径
    pic	string	视频文件图片
    tracks	int	集数
    total	int	剧集总数量
    gtype	int	类型：0视频，1音频，2书,3Mv
    ver	int	0默认，缺省处理 1 进op显示跳转，2进入op确认，跳转
    ori	int	0横屏、1竖屏、2不限制
    url	string	url
    oriprice	int	原价
    vip	int	vip优惠价1：全免费，2：免一半
    game_url
    catid 分类id*/

    private int id = 0;
    private int method = 0;
    private String name = "\u7ae5\u8c23\u4e50\u56ed";
    private String album;
    private String searchKey;
    /**
     * getBean passes this through VideoSource.fromKey to set the CommonBean's resType.
     */
    private String restype = "melnodex";
    private int viewstyle;
    private int pid;
    private int price;
    /**
     * -1 means no VIP price was given, and getBean then copies price into vipPrice, so an explicit
     * 0 stays distinct from a missing value.
     */
    private int vprice = -1;
    private String cdnhost;
    private String pic;
    private int tracks;
    private int total;
    private int gtype;
    private int ver;
    private int ori;
    private String url;
    /**
     * -1 means no original price was given, and getBean then uses price as originalPrice.
     */
    private int oriprice = -1;
    private int vip;
    private String game_url;
    private int catid;

    /**
     * Built on the first getBean call and reused afterwards, so setters called after that call
     * leave the returned CommonBean unchanged.
     */
    private CommonBean bean;


    /**
     * Copies fields across and applies fallbacks. For example, price 30 with vprice -1 and
     * oriprice -1 gives vipPrice 30 and originalPrice 30, and tracks 0 with total 12 gives
     * childCount 12. The image is cdnhost joined to pic through VideoUtils.joinUrl.
     */
    public CommonBean getBean() {
        if (bean == null) {
            bean = new CommonBean();
            bean.resourceId = id;
            bean.method = method;
            bean.title = name;
            bean.album = album;
            bean.searchKey = searchKey;
            bean.resType = VideoSource.fromKey(restype);
            bean.viewStyle = viewstyle;
            bean.parentPid = pid;
            bean.price = price;
            bean.vipPrice = vprice >= 0 ? vprice : price;
            bean.image = VideoUtils.joinUrl(cdnhost, pic);
            bean.childCount = tracks > 0 ? tracks : total;
            bean.gType = gtype;
            bean.version = ver;
            bean.videoOrientation = ori;
            // url is only the default: a non-empty game_url below replaces it, so these setUrl
            // calls must stay in this order.
            bean.setUrl(url);
            bean.originalPrice = oriprice < 0 ? price : oriprice;
            // Any positive vip value, such as 1 or 2, counts as VIP; 0 and negative values do not.
            bean.vip = vip > 0;
            if (!TextUtils.isEmpty(game_url)) {
                bean.setUrl(VideoUtils.joinUrl(cdnhost, game_url));
                // For VIP items, the decrypted game_url wins when it is non-empty.
                // Otherwise the plain game_url stays.
                if (bean.vip) {
                    // This local album shadows the album field: it holds the result of
                    // AesCipher.decryptWithFallback on game_url, not the album name.
                    String album = AesCipher.decryptWithFallback(game_url);
                    if (!TextUtils.isEmpty(album)) {
                        bean.setUrl(VideoUtils.joinUrl(cdnhost, album));
                    }
                }
            }
            bean.categoryId = catid;
        }
        return bean;
    }

    public String getAlbum() {
        return album;
    }

    public int getCatid() {
        return catid;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    public String getGame_url() {
        return game_url;
    }

    public int getGtype() {
        return gtype;
    }

    public int getId() {
        return id;
    }

    public int getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public int getOri() {
        return ori;
    }

    public int getOriprice() {
        return oriprice;
    }

    public String getPic() {
        return pic;
    }

    public int getPid() {
        return pid;
    }

    public int getPrice() {
        return price;
    }

    public String getRestype() {
        return restype;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public int getTotal() {
        return total;
    }

    public int getTracks() {
        return tracks;
    }

    public String getUrl() {
        return url;
    }

    public int getVer() {
        return ver;
    }

    public int getViewstyle() {
        return viewstyle;
    }

    public int getVip() {
        return vip;
    }

    public int getVprice() {
        return vprice;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public void setOriprice(int oriprice) {
        this.oriprice = oriprice;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setViewstyle(int viewstyle) {
        this.viewstyle = viewstyle;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVprice(int vprice) {
        this.vprice = vprice;
    }

    /**
     * Keeps the field defaults, vprice and oriprice at -1 and restype at melnodex, for any fields
     * that are never set later.
     */
    public CustomCommonBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.method);
        dest.writeString(this.name);
        dest.writeString(this.album);
        dest.writeString(this.searchKey);
        dest.writeString(this.restype);
        dest.writeInt(this.viewstyle);
        dest.writeInt(this.pid);
        dest.writeInt(this.price);
        dest.writeInt(this.vprice);
        dest.writeString(this.cdnhost);
        dest.writeString(this.pic);
        dest.writeInt(this.tracks);
        dest.writeInt(this.total);
        dest.writeInt(this.gtype);
        dest.writeInt(this.ver);
        dest.writeInt(this.ori);
        dest.writeString(this.url);
        dest.writeInt(this.oriprice);
        dest.writeInt(this.vip);
        dest.writeString(this.game_url);
        dest.writeInt(this.catid);
        // The cached bean is written last and is null if getBean has not run yet; writeParcelable
        // also accepts null.
        dest.writeParcelable(this.bean, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and rebuilds the nested
     * Parcelable with CommonBean's class loader.
     */
    protected CustomCommonBean(Parcel in) {
        this.id = in.readInt();
        this.method = in.readInt();
        this.name = in.readString();
        this.album = in.readString();
        this.searchKey = in.readString();
        this.restype = in.readString();
        this.viewstyle = in.readInt();
        this.pid = in.readInt();
        this.price = in.readInt();
        this.vprice = in.readInt();
        this.cdnhost = in.readString();
        this.pic = in.readString();
        this.tracks = in.readInt();
        this.total = in.readInt();
        this.gtype = in.readInt();
        this.ver = in.readInt();
        this.ori = in.readInt();
        this.url = in.readString();
        this.oriprice = in.readInt();
        this.vip = in.readInt();
        this.game_url = in.readString();
        this.catid = in.readInt();
        this.bean = in.readParcelable(CommonBean.class.getClassLoader());
    }

    /**
     * The factory Android requires to rebuild single instances and arrays of this type from a
     * Parcel.
     */
    public static final Creator<CustomCommonBean> CREATOR = new Creator<CustomCommonBean>() {
        @Override
        public CustomCommonBean createFromParcel(Parcel source) {
            return new CustomCommonBean(source);
        }

        @Override
        public CustomCommonBean[] newArray(int size) {
            return new CustomCommonBean[size];
        }
    };

    /**
     * Sets every raw field but leaves bean null, so the first getBean call builds the CommonBean
     * from these values.
     */
    public CustomCommonBean(int id, int method, String name, String album, String searchKey, String restype, int viewstyle, int pid, int price, int vprice, String cdnhost, String pic, int tracks, int total, int gtype, int ver, int ori, String url, int oriprice, int vip, String game_url, int catid) {
        this.id = id;
        this.method = method;
        this.name = name;
        this.album = album;
        this.searchKey = searchKey;
        this.restype = restype;
        this.viewstyle = viewstyle;
        this.pid = pid;
        this.price = price;
        this.vprice = vprice;
        this.cdnhost = cdnhost;
        this.pic = pic;
        this.tracks = tracks;
        this.total = total;
        this.gtype = gtype;
        this.ver = ver;
        this.ori = ori;
        this.url = url;
        this.oriprice = oriprice;
        this.vip = vip;
        this.game_url = game_url;
        this.catid = catid;
    }
}
