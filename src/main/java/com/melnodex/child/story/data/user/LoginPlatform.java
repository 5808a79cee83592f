/*
 * Maps login sources between integer codes, Umeng SHARE_MEDIA values and short lowercase names, in
 * both directions. fromCode, fromName and toString agree on codes 0 to 5 and on the names qq, wx,
 * hw, xiaomi and phone. Only QQ and WEIXIN have a SHARE_MEDIA counterpart.
 */
package com.melnodex.child.story.data.user;

import com.umeng.socialize.bean.SHARE_MEDIA;

import com.melnodex.base.utils.StringUtils;

public enum LoginPlatform {
	UNKNWON(0), // 默认

	QQ(1), // qq

	WEIXIN(2), // weixin

    HW(3),

    XIAOMI(4),

    PHONE(5);		//手机号


	private int code = 0;

	LoginPlatform(int code) {
		this.code = code;
	}

	/**
	 * Any code outside 0 to 5 returns null, not UNKNWON, so callers reading stored codes must
	 * check for null; fromCode(7) is null.
	 */
	public static LoginPlatform fromCode(int value) {
		switch (value) {
		case 0:
			return UNKNWON;
		case 1:
			return QQ;
		case 2:
			return WEIXIN;
        case 3:
            return HW;
        case 4:
            return XIAOMI;
			case 5:
				return PHONE;
		default:
			return null;
		}
	}

	public static LoginPlatform fromShareMedia(SHARE_MEDIA media) {
		switch (media) {
		case QQ:
			return QQ;
		case WEIXIN:
			return WEIXIN;
		default:
			return UNKNWON;
		}
	}

	/**
	 * Matching ignores case, so "WX" gives WEIXIN. Null, empty and unmatched names give UNKNWON,
	 * including the "unknown" that toString produces for UNKNWON.
	 */
	public static LoginPlatform fromName(String name) {
		if(StringUtils.isEmpty(name)){
			return UNKNWON;
		}
		name = name.toLowerCase();
		if(name.equals("qq")){
			return QQ;
		}else if(name.equals("wx")){
			return WEIXIN;
		}
        else if(name.equals("hw")){
            return HW;
        }
        else if(name.equals("xiaomi")){
            return XIAOMI;
        }
			else if(name.equals("phone")){
				return PHONE;
			}
		return UNKNWON;

	}

	public int getCode() {
		return code;
	}

	/**
	 * Only QQ and WEIXIN map; every other constant, including PHONE and HW, yields null.
	 */
	public SHARE_MEDIA toShareMedia() {
		switch (this.code) {
		case 1:
			return SHARE_MEDIA.QQ;
		case 2:
			return SHARE_MEDIA.WEIXIN;
		default:
			return null;
		}
	}

	@Override
	public String toString() {
		switch (this.code) {
		case 1:
			return "qq";
		case 2:
			return "wx";
			case 3:
				return "hw";
			case 4:
				return "xiaomi";
				case 5:
					return "phone";
		default:
			return "unknown";
		}
	}
}
