/*
 * Maps third-party login platforms between int codes, short lowercase names and the Umeng
 * SHARE_MEDIA enum. parse(String) accepts the same names that toString writes, so a name written
 * by toString parses back to the same constant.
 */
package com.melnodex.child.story.data.user;

import com.umeng.socialize.bean.SHARE_MEDIA;

import com.melnodex.base.utils.StringUtils;

public enum ThirdPlatform {
	UNKNWON(0), QQ(1), WEIXIN(2), HW(3), XIAOMI(4);

	private int mCode = 0;

	ThirdPlatform(int code) {
		this.mCode = code;
	}

	public int getCode() {
		return this.mCode;
	}

	/**
	 * Codes outside 0 to 4 return null, not UNKNWON, so callers must check for null.
	 */
	public static ThirdPlatform parse(int code) {
		ThirdPlatform platform = null;
		switch (code) {
		case 0:
			platform = UNKNWON;
			break;
		case 1:
			platform = QQ;
			break;
		case 2:
			platform = WEIXIN;
			break;
		case 3:
			platform = HW;
			break;
		case 4:
			platform = XIAOMI;
			break;
		}
		return platform;
	}

	@Override
	public String toString() {
		String out = "unknown";
		switch (mCode) {
		case 0:
			out = "unknown";
			break;
		case 1:
			out = "qq";
			break;
		case 2:
			out = "wx";
			break;
		case 3:
			out = "hw";
			break;
		case 4:
			out = "xiaomi";
			break;
		}
		return out;
	}

	/**
	 * Matching ignores case, so "WX" gives WEIXIN. An empty string or an unknown name gives
	 * UNKNWON.
	 */
	public static ThirdPlatform parse(String from) {
		if (StringUtils.isEmpty(from))
			return UNKNWON;
		from = from.toLowerCase();
		if (from.equals("qq")) {
			return QQ;
		} else if (from.equals("wx")) {
			return WEIXIN;
		} else if (from.equals("hw")) {
			return HW;
		} else if (from.equals("xiaomi")) {
			return XIAOMI;
		} else {
			return UNKNWON;
		}
	}

	/**
	 * Only QQ and WEIXIN have a counterpart; every other media maps to UNKNWON.
	 */
	public static ThirdPlatform parse(SHARE_MEDIA media) {
		ThirdPlatform platform = UNKNWON;
		switch (media) {
		case QQ:
			platform = ThirdPlatform.QQ;
			break;
		case WEIXIN:
			platform = ThirdPlatform.WEIXIN;
			break;
		default:
			break;
		}
		return platform;
	}

	/**
	 * Returns null for UNKNWON, HW and XIAOMI, because only codes 1 and 2 have a share media.
	 */
	public SHARE_MEDIA getShareMedia() {
		SHARE_MEDIA ret = null;
		switch (mCode) {
		case 1:
			ret = SHARE_MEDIA.QQ;
			break;
		case 2:
			ret = SHARE_MEDIA.WEIXIN;
			break;
		}
		return ret;
	}
}
