/*
 * Holds banner settings with defaults and one display check. isGameShowBanner requires the play
 * count stored in Prefs to reach skipad, and then enable to be 1. Here enable defaults to 1, so a
 * bean built without config passes once the count threshold is met.
 */
package com.melnodex.child.story.config.bean;

import com.melnodex.child.story.ad.data.AdSrcType;

import lib.common.base.util.Prefs;

public class GameBannerBean {
	private final static String DEFAULT_APP_ID = "YOUR_VIDEO_AD_APP_ID";
	private final static String DEFAULT_POS_ID = "YOUR_GAME_BANNER_POS_ID";

	/**
	 * Defaults to on, unlike the other ad beans shown, whose enable defaults to 0.
	 */
	private int enable = 1; // 0：不打开（1：代表打开）
	private String appid = DEFAULT_APP_ID;
	private String posid = DEFAULT_POS_ID;
	private int closeable = 0; // 1：可关闭 0：不可关闭
	private int srctype = 2;
	private int isexpress = 0; // 是否是模版广告
	private int showtype = 1;
	private int postype = 1; // 位置
	private int width;
	private int height;
	private int timeskip = 60 * 3 * 24;
	private int skipad = 100; // 试听超过skipad时播放广告

	public GameBannerBean() {
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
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

	public void setPosid(String posid) {
		this.posid = posid;
	}

	public int getCloseable() {
		return closeable;
	}

	public void setCloseable(int closeable) {
		this.closeable = closeable;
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

	public int getIsexpress() {
		return isexpress;
	}

	public void setIsexpress(int isexpress) {
		this.isexpress = isexpress;
	}

	public int getShowtype() {
		return showtype;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public int getPostype() {
		return postype;
	}

	public void setPostype(int postype) {
		this.postype = postype;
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

	public int getTimeskip() {
		return timeskip;
	}

	public void setTimeskip(int timeskip) {
		this.timeskip = timeskip;
	}

	public int getSkipad() {
		return skipad;
	}

	public void setSkipad(int skipad) {
		this.skipad = skipad;
	}

	/**
	 * Only the exact value 1 counts as closable; 0 and any other value mean not closable.
	 */
	public boolean isClosable() {
		return closeable == 1;
	}

	public boolean isExpress() {
		return isexpress == 1;
	}

	/**
	 * This constructor leaves skipad at 100 and timeskip at its default.
	 */
	public GameBannerBean(int enable, String appid, String posid, int closeable, int srctype, int isexpress, int showtype, int postype, int width, int height) {
		this.enable = enable;
		this.appid = appid;
		this.posid = posid;
		this.closeable = closeable;
		this.srctype = srctype;
		this.isexpress = isexpress;
		this.showtype = showtype;
		this.postype = postype;
		this.width = width;
		this.height = height;
	}

	/**
	 * No AdTimeManager gate applies here. With skipad 100, a stored count of 99 gives false
	 * whatever enable holds, and a count of 100 with enable 1 gives true.
	 */
	public boolean isGameShowBanner() {
		int play_times = Prefs.getInt("key_video_play_times", 0);
		if (play_times < skipad) {
			return false;
		}
		return enable == 1;
	}
}
