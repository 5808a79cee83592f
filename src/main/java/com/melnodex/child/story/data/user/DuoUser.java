/*
 * Holds the signed-in user's profile. parseJson builds it from JSON and updateInfo refreshes it in
 * place from a server response. toString writes it back as JSON, and save stores that JSON in
 * prefs under "key_cur_user". It is also Parcelable, so writeToParcel and the Parcel constructor
 * must keep the same field order. Favourite videos are not held in the object but in
 * ContentManager's fav helper, keyed by uid. Follow ids live in followIds as a pipe-joined string
 * when serialized. Follow and collect requests change local state only after a retCode of 200 or
 * 201.
 */
package com.melnodex.child.story.data.user;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.umeng.socialize.bean.SHARE_MEDIA;

import lib.common.base.codec.Base64Helper;
import lib.common.base.log.Logger;
import lib.common.base.util.Prefs;
import com.melnodex.base.utils.ToastUtil;
import base.lib.app.callback.ErrorCallback;
import lib.base.common.time.DateTime;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DuoUser implements Parcelable {
	private static final String TAG = "DuoUser";
	private long uid;
	private String openId;
	private String unionId;
	private Gender bbGender; // 宝宝性别
	private int age;
	private int autoPay; // 是否余额自动支付
	private String bgImg; // 背景图
	private int wallet; // 余额
	private DateTime birthday = null; // 宝宝生日
	private String phone; // 绑定的手机号
	private int vip; // vip级别
	private int vipLevel;
	private String vipTime; // vip 过期时间
	private int freeQuota; // 免费额度
	private int followNum; // 关注数
	private int fansNum; // 粉丝数
	private int workNum; // 作品数
	private int regTime; // 注册时间
	private int bound; // 设备是否已绑定

	private boolean online = false;
	private LoginPlatform platform;
	private String name;
	private Gender gender;
	private String icon;
	private String intro = "";

	/**
	 * Uids this user follows. Filled from the pipe-separated followlist and by successful
	 * requestFollow calls, with duplicates collapsing.
	 */
	private HashSet<Long> followIds = new HashSet<Long>();

	/**
	 * -1 means not set. Otherwise bit 1 and bit 2 are independent flags, read by hasUnionFlagOne
	 * and hasUnionFlagTwo.
	 */
	private int unionVip = -1;

	public int getRegTime() {
		return regTime;
	}

	public DuoUser(long uid, String openId, String unionId, String name, LoginPlatform platform, Gender gender,
			String icon, boolean nameChecked, boolean iconChecked) {
		super();
		this.uid = uid;
		this.openId = openId;
		this.unionId = unionId;
		this.name = name;
		this.platform = platform;
		this.gender = gender;
		this.icon = icon;
	}

	/**
	 * Same as the LoginPlatform constructor, but converts the share platform through
	 * LoginPlatform.fromShareMedia.
	 */
	public DuoUser(long uid, String openId, String unionId, String name, SHARE_MEDIA platform, Gender gender,
			String icon, boolean nameChecked, boolean iconChecked) {
		super();
		this.uid = uid;
		this.openId = openId;
		this.unionId = unionId;
		this.name = name;
		this.platform = LoginPlatform.fromShareMedia(platform);
		this.gender = gender;
		this.icon = icon;
	}

	public static DuoUser fromJsonObject(JSONObject json) {
		// Passing false means name and intro are taken as stored and are not Base64-decoded.
		return parseJson(json, false);
	}

	/**
	 * Returns null for an empty string and for any JSON or parse failure.
	 */
	public static DuoUser fromJsonString(String jsonString) {
		if (StringUtils.isEmpty(jsonString))
			return null;
		try {
			JSONObject json = new JSONObject(jsonString);
			return fromJsonObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stores the JSON from toString, which fromJsonString can read back because it uses the same
	 * keys and plain, undecoded text.
	 */
	public void save() {
		Logger.d(TAG, "save:" + toString());
		Prefs.putString("key_cur_user", toString());
	}

	/**
	 * These keys are shared by parseJson, updateInfo and toString. Changing one breaks reading
	 * users already saved in prefs.
	 */
	public static final String KEY_UID = "uid";
	public static final String KEY_OPENID = "openId";
	public static final String KEY_UNIONID = "key_unionid";
	public static final String KEY_NAME = "name";
	public static final String KEY_PLATFORM = "platform";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_BABY_GENDER = "bbgender";
	public static final String KEY_ICON = "icon";
	public static final String KEY_NAME_UPDATE = "name_update";
	public static final String KEY_ICON_UPDATE = "icon_update";
	public static final String KEY_VIP = "vip";
	public static final String KEY_UNION_VIP = "unionvip";
	public static final String KEY_VIP_TIME = "viptime";
	public static final String KEY_LIKE_IDS = "likes";
	public static final String KEY_BABY_BIRTH = "bbirth";
	public static final String KEY_IS_ONLINE = "isonline";
	public static final String KEY_AUTO_PAY = "autopay";
	public static final String KEY_BG_IMG = "bgimg";
	public static final String KEY_INTRO = "intro";
	public static final String KEY_FOLLOW_LIST = "followlist";
	public static final String KEY_FOLLOW_NUM = "follows";
	public static final String KEY_FAN_NUM = "fans";
	public static final String KEY_COIN = "wallet";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_REG = "reg";
	public static final String KEY_WORKS_NUM = "works";

	/**
	 * With defure true, name and intro are Base64 text decoded as UTF-8. Any exception while
	 * parsing makes the method return null instead of a partial user.
	 */
	public static DuoUser parseJson(JSONObject json, boolean defure) {
		try {
			Logger.d(TAG, "parseFmJson:" + json == null ? "null" : json.toString());
			long uid = JsonUtil.getInt(json, KEY_UID, 0);
			String name = JsonUtil.getString(json, KEY_NAME, "");
			if (defure)
				name = Base64Helper.decode(name, "utf-8");
			// The saved user holds the platform's name (toString); a number is read as its code.
			String platformValue = JsonUtil.getString(json, KEY_PLATFORM, "1");
			// Examples: "12" matches the digit pattern and goes through fromCode(12), while any
			// other text goes through fromName. A missing key takes the default "1" and is read as
			// code 1.
			LoginPlatform platform = platformValue.matches("\\d+")
					? LoginPlatform.fromCode(JsonUtil.getInt(json, KEY_PLATFORM, 1)) : LoginPlatform.fromName(platformValue);
			// Only 1 gives MALE. 0, any other number, or a missing key gives FEMALE.
			Gender gender = JsonUtil.getInt(json, KEY_GENDER, 0) == 1 ? Gender.MALE : Gender.FEMALE;
			String imgPath = JsonUtil.getString(json, KEY_ICON, "");
			String openId = JsonUtil.getString(json, KEY_OPENID, "");
			String unionId = JsonUtil.getString(json, KEY_UNIONID, "");
			// Saved JSON uses "key_unionid", and "unionId" is tried only when that is empty.
			if (TextUtils.isEmpty(unionId)) {
				unionId = JsonUtil.getString(json, "unionId", "");
			}

			boolean nameChecked = JsonUtil.getBoolean(json, KEY_NAME_UPDATE, false);
			boolean iconChecked = JsonUtil.getBoolean(json, KEY_ICON_UPDATE, false);

			int vipLevel = JsonUtil.getInt(json, KEY_VIP, 0);

			DuoUser user = new DuoUser(uid, openId, unionId, name, platform, gender, imgPath, nameChecked, iconChecked);
			// vipLevel is set directly here because setVipLevel only writes vip and clears
			// freeQuota. After both lines, vip and vipLevel are equal.
			user.vipLevel = vipLevel;
			user.setVipLevel(vipLevel);
			user.setVipTime(JsonUtil.getString(json, KEY_VIP_TIME, ""));
			user.setUnionVip(JsonUtil.getInt(json, KEY_UNION_VIP, -1));
			user.setWallet(JsonUtil.getInt(json, KEY_COIN, 0));
			user.setPhone(JsonUtil.optString(json, KEY_PHONE));

			user.setOnline(JsonUtil.getBoolean(json, KEY_IS_ONLINE, false));
			user.setBbGender(JsonUtil.getInt(json, KEY_BABY_GENDER, Gender.MALE.ordinal()) == 1 ? Gender.MALE
					: Gender.FEMALE);
			// The birthday is set only when present, and setBirthday also computes age.
			if (!StringUtils.isEmpty(JsonUtil.getString(json, KEY_BABY_BIRTH, ""))) {
				user.setBirthday(new DateTime(JsonUtil.optString(json, KEY_BABY_BIRTH)));
			}

			user.setAutoPay(JsonUtil.getInt(json, KEY_AUTO_PAY, 0));
			user.setBgImg(JsonUtil.getString(json, KEY_BG_IMG, ""));

			String intro = JsonUtil.getString(json, KEY_INTRO, "");
			if (defure)
				intro = Base64Helper.decode(intro, "utf-8");
			user.setIntro(intro);
			user.loadFollowList(JsonUtil.getString(json, KEY_FOLLOW_LIST, ""));
			// The count comes from the parsed list when it has ids. For example, followlist "|5|9"
			// gives 2 even if "follows" says 40. The "follows" number is used only when the list
			// is empty.
			user.followNum = user.followIds.size();
			if (user.followNum == 0)
				user.followNum = JsonUtil.getInt(json, KEY_FOLLOW_NUM, 0);
			user.fansNum = JsonUtil.getInt(json, KEY_FAN_NUM, 0);
			user.workNum = JsonUtil.getInt(json, KEY_WORKS_NUM, 0);

			// Writes into the shared favourites cache under this user's uid, which the constructor
			// has already set.
			user.parseLikes(json);

			user.regTime = JsonUtil.getInt(json, KEY_REG, 0);

			return user;
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Ids arrive as "pre" plus each pipe-separated "vids" entry. Example: pre 1000, vids "1|25|x"
	 * gives 1001 and 1025, and "x" is skipped. This replaces the cached favourites for this uid,
	 * and leaves them untouched when "likes" is absent.
	 */
	private void parseLikes(JSONObject json) {
		JSONObject likesObj = JsonUtil.getObject(json, KEY_LIKE_IDS);
		if (likesObj == null)
			return;
		List<CommonBean> vidList = null;
		if (likesObj != null) {
			int start = JsonUtil.getInt(likesObj, "pre", 0);
			String listStr = JsonUtil.getString(likesObj, "vids", "");
			String[] vids = listStr.split("\\|");
			// When vids is empty, vidList stays null, and that null is what replaceBeans receives.
			if (!StringUtils.isEmpty(listStr) && vids != null && vids.length > 0) {
				vidList = new ArrayList<CommonBean>();
				for (String vid : vids) {
					try {
						if (!StringUtils.isEmpty(vid)) {
							int id = Integer.parseInt(vid) + start;
							CommonBean item = new CommonBean.Builder().setResourceId(id).build();
							vidList.add(item);
						}
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
		ContentManager.getInstance().getUserFavVideoSheetHelper().replaceBeans(uid, vidList);
	}

	/**
	 * Adds to the existing set without clearing it. Pieces that fail parseLong are skipped, so
	 * "|5|9" splits into "", "5" and "9" and yields {5, 9}.
	 */
	private void loadFollowList(String listStr) {
		if (StringUtils.isEmpty(listStr))
			return;
		String[] ids = listStr.split("\\|");
		if (ids == null || ids.length == 0)
			return;
		for (String id : ids) {
			try {
				long idlong = Long.parseLong(id);
				followIds.add(idlong);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Puts "|" before every id, so {5, 9} becomes "|5|9" in HashSet iteration order, and an empty
	 * set becomes "". loadFollowList skips the leading empty piece.
	 */
	private String joinFollowIds() {
		StringBuilder sb = new StringBuilder();
		Iterator<Long> iter = followIds.iterator();
		while (iter.hasNext()) {
			long id = iter.next();
			sb.append("|").append(id);
		}
		return sb.toString();
	}

	/**
	 * Identity fields (uid, name, platform, genders, icon, openId, unionId, birthday) change only
	 * when the response carries them. vip, counts, wallet, phone, autopay, background, intro and
	 * reg are replaced unconditionally and fall back to defaults when missing. An exception stops
	 * the update and keeps whatever was already assigned.
	 */
	public void updateInfo(JSONObject json) {
		try {
			Logger.d(TAG, "updateInfo:" + json == null ? "null" : json.toString());
			long uid = JsonUtil.getInt(json, KEY_UID, 0);
			if (uid != 0)
				this.uid = uid;

			String name = JsonUtil.getString(json, KEY_NAME, "");
			if (!StringUtils.isEmpty(name))
				this.name = name;

			String platformName = JsonUtil.getString(json, KEY_PLATFORM, "unknown");
			// Only a name that fromName maps to something other than UNKNWON replaces the current
			// platform.
			LoginPlatform platform = LoginPlatform.fromName(platformName);
			if (platform != LoginPlatform.UNKNWON)
				this.platform = platform;

			// -1 marks a missing key. Here 0 gives FEMALE and any other value gives MALE.
			int gender = JsonUtil.getInt(json, KEY_GENDER, -1);
			if (gender != -1) {
				this.gender = gender == 0 ? Gender.FEMALE : Gender.MALE;
			}

			gender = JsonUtil.getInt(json, KEY_BABY_GENDER, -1);
			if (gender != -1) {
				this.bbGender = gender == 0 ? Gender.FEMALE : Gender.MALE;
			}

			String icon = JsonUtil.getString(json, KEY_ICON, "");
			if (!StringUtils.isEmpty(icon))
				this.icon = icon;

			String openId = JsonUtil.getString(json, KEY_OPENID, "");
			if (!StringUtils.isEmpty(openId))
				this.openId = openId;

			String unionId = JsonUtil.getString(json, KEY_UNIONID, "");
			if (!StringUtils.isEmpty(unionId))
				this.unionId = unionId;

			if (!StringUtils.isEmpty(JsonUtil.getString(json, KEY_BABY_BIRTH, ""))) {
				setBirthday(new DateTime(JsonUtil.optString(json, KEY_BABY_BIRTH)));
			}

			// Sets vip directly without clearing freeQuota, unlike setVipLevel.
			this.vip = JsonUtil.getInt(json, KEY_VIP, 0);
			this.vipLevel = vip;

			// A vip of 0, or a missing vip, clears vipTime.
			if (vip > 0) {
				vipTime = JsonUtil.getString(json, KEY_VIP_TIME, "");
			} else {
				vipTime = "";
			}
			unionVip = JsonUtil.getInt(json, KEY_UNION_VIP, -1);

			fansNum = JsonUtil.getInt(json, KEY_FAN_NUM, 0);
			// Taken from the "follows" count, not from the list size as parseJson does.
			followNum = JsonUtil.getInt(json, KEY_FOLLOW_NUM, 0);
			wallet = JsonUtil.getInt(json, KEY_COIN, 0);
			phone = JsonUtil.optString(json, KEY_PHONE);

			String followList = JsonUtil.getString(json, KEY_FOLLOW_LIST, "");
			// Merges into the current set, so ids already there stay even when this list omits
			// them.
			if (!StringUtils.isEmpty(followList))
				loadFollowList(followList);

			setAutoPay(JsonUtil.getInt(json, KEY_AUTO_PAY, 0));
			setBgImg(JsonUtil.getString(json, KEY_BG_IMG, ""));
			setIntro(JsonUtil.getString(json, KEY_INTRO, ""));
			parseLikes(json);

			regTime = JsonUtil.getInt(json, KEY_REG, 0);

		} catch (Exception e) {
		}
	}

	public long getUid() {
		return uid;
	}

	public String getOpenId() {
		return openId;
	}

	public String getUnionId() {
		return unionId;
	}

	public String getName() {
		return name;
	}

	public LoginPlatform getPlatform() {
		return platform;
	}

	public Gender getGender() {
		return gender;
	}

	public String getGenderText() {
		return gender == Gender.FEMALE ? "女" : "男";
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Answers from the favourites cache for this uid, with no network call.
	 */
	public boolean isCollected(int vid) {
		return ContentManager.getInstance().getUserFavVideoSheetHelper().containsVid(uid, vid);
	}

	// 获取所有收藏的视频id列表
	public List<Integer> getLikeVideoIds() {
		return ContentManager.getInstance().getUserFavVideoSheetHelper().queryVids(uid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the DuoUser(Parcel) constructor exactly. Fields not written here,
	 * such as regTime, fansNum, followNum, workNum, vipLevel, freeQuota and bound, come back as
	 * their defaults.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(uid);
		dest.writeString(openId);
		dest.writeString(unionId);
		dest.writeString(name);
		// A null platform is written as UNKNWON's code so the reader always gets an int.
		dest.writeInt((platform == null ? LoginPlatform.UNKNWON.getCode() : platform.getCode()));
		dest.writeInt(gender == Gender.MALE ? 1 : 0);
		// Genders are written as 1 for MALE and 0 otherwise, which the constructor reads back the
		// same way.
		dest.writeInt(bbGender == Gender.MALE ? 1 : 0);
		dest.writeString(icon);
		dest.writeInt(vip);
		dest.writeInt(unionVip);
		dest.writeString(vipTime);
		dest.writeInt(online ? 1 : 0);
		dest.writeInt(autoPay);
		dest.writeString(bgImg);
		dest.writeString(intro);
		dest.writeString(joinFollowIds());
		dest.writeString(birthday == null ? "" : birthday.format());
		dest.writeInt(wallet);
		dest.writeString(phone);
	}

	public static final Parcelable.Creator<DuoUser> CREATOR = new Parcelable.Creator<DuoUser>() {
		@Override
		public DuoUser createFromParcel(Parcel in) {
			return new DuoUser(in);
		}

		@Override
		public DuoUser[] newArray(int size) {
			return new DuoUser[size];
		}
	};

	/**
	 * The Parcel constructor assigns birthday directly instead of calling setBirthday, so age is
	 * not recomputed here.
	 */
	public DuoUser(Parcel in) {
		uid = in.readLong();
		openId = in.readString();
		unionId = in.readString();
		name = in.readString();
		platform = LoginPlatform.fromCode(in.readInt());
		gender = in.readInt() == 1 ? Gender.MALE : Gender.FEMALE;
		bbGender = in.readInt() == 1 ? Gender.MALE : Gender.FEMALE;
		icon = in.readString();
		vip = in.readInt();
		unionVip = in.readInt();
		vipTime = in.readString();
		online = in.readInt() == 1;
		autoPay = in.readInt();
		bgImg = in.readString();
		intro = in.readString();
		// Rebuilds followIds from the "|5|9"-style string written by joinFollowIds.
		loadFollowList(in.readString());
		String birthStr = in.readString();
		if (!StringUtils.isEmpty(birthStr)) {
			birthday = new DateTime(birthStr);
		}
		wallet = in.readInt();
		phone = in.readString();
	}

	/**
	 * Produces the JSON that save stores and parseJson reads back. The platform is written as its
	 * name, which is why parseJson checks for digits, and name and intro are written as plain
	 * text. Fans and works counts are not written, and parseJson recovers the follow count from
	 * the list. Returns null if building the JSONObject throws.
	 */
	@Override
	public String toString() {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put(KEY_UID, uid);
		info.put(KEY_OPENID, openId);
		info.put(KEY_UNIONID, unionId);
		info.put(KEY_NAME, name);
		if (platform != null) {
			info.put(KEY_PLATFORM, platform.toString());
		}
		info.put(KEY_GENDER, gender == Gender.MALE ? 1 : 0);
		info.put(KEY_BABY_GENDER, bbGender == Gender.MALE ? 1 : 0);
		info.put(KEY_ICON, icon);
		info.put(KEY_VIP, vip);
		info.put(KEY_UNION_VIP, unionVip);
		info.put(KEY_VIP_TIME, vipTime);
		info.put(KEY_IS_ONLINE, online);
		info.put(KEY_AUTO_PAY, autoPay);
		info.put(KEY_BG_IMG, bgImg);
		info.put(KEY_INTRO, intro);
		info.put(KEY_FOLLOW_LIST, joinFollowIds());
		if (birthday != null)
			info.put(KEY_BABY_BIRTH, birthday.format());
		info.put(KEY_COIN, wallet);
		info.put(KEY_PHONE, phone);
		info.put(KEY_REG, regTime);
		try {
			JSONObject json = new JSONObject(info);
			return json.toString();
		} catch (Throwable e) {

		}
		return null;
	}

	// 是否已经有余额自动支付功能
	public boolean hasAutoPay() {
		return autoPay > 0;
	}

	// 是否关注了某人
	public boolean isFollowing(long uid) {
		return followIds.contains(uid);
	}

	// 是否有任意的权限
	public boolean hasAnyPrivilege() {
		return vip > 0 || freeQuota > 0 || unionVip > 0;
	}

	/**
	 * Any unionVip of 0 or below, including -1, gives false. Example: 3 sets both flags, and 2
	 * sets only flag two.
	 */
	public boolean hasUnionFlagOne() {
		if (unionVip <= 0)
			return false;
		return (unionVip & 1) == 1;
	}

	public boolean hasUnionFlagTwo() {
		if (unionVip <= 0)
			return false;
		return (unionVip & 2) == 2;
	}

	// 宝宝性别
	public Gender getBbGender() {
		return bbGender;
	}

	/**
	 * A null birthday leaves both birthday and age unchanged. Age is measured against the clock at
	 * call time, so it is not refreshed later.
	 */
	public void setBirthday(DateTime birthday) {
		if (birthday == null)
			return;
		this.birthday = birthday;
		DateTime curDateTime = new DateTime();
		// 以一年的秒数 (31536000) 为单位计算年龄
		this.age = (int) curDateTime.diff(birthday, 31536000);
	}

	// 宝宝生日
	public DateTime getBirthday() {
		return birthday;
	}

	public String getBirthdayText() {
		if (birthday == null)
			return "";
		return birthday.format();
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}

	public void setAutoPay(int autoPay) {
		this.autoPay = autoPay;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntro() {
		return intro;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public void setBbGender(Gender bbGender) {
		this.bbGender = bbGender;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWallet() {
		return wallet;
	}

	public String getPhone() {
		return phone;
	}

	public void setWallet(int wallet) {
		this.wallet = wallet;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	/**
	 * Writes vip, not vipLevel, and clears freeQuota. getVipLevel therefore reflects only what
	 * parseJson or updateInfo assigned.
	 */
	public void setVipLevel(int vipLevel) {
		this.vip = vipLevel;
		freeQuota = 0;
	}

	public int getFreeQuota() {
		return freeQuota;
	}

	public void setFreeQuota(int freeQuota) {
		this.freeQuota = freeQuota;
	}

	public void setUnionVip(int unionVip) {
		this.unionVip = unionVip;
	}

	public int getUnionVip() {
		return unionVip;
	}

	/**
	 * An unset -1 is first turned into 0 so its all-ones bits do not survive. Example: from -1,
	 * setUnionFlagOne(1) gives 1, and a following setUnionFlagTwo(0) keeps 1 & ~2 = 1.
	 */
	public void setUnionFlagOne(int v) {
		if (unionVip < 0)
			unionVip = 0;
		if (v > 0) {
			unionVip |= 0x01;
		} else {
			unionVip &= ~0x01;
		}
	}

	public void setUnionFlagTwo(int v) {
		if (unionVip < 0)
			unionVip = 0;
		if (v > 0) {
			unionVip |= 0x02;
		} else {
			unionVip &= ~0x02;
		}
	}

	public void setVipTime(String vipTime) {
		this.vipTime = vipTime;
	}

	public String getVipTime() {
		return vipTime;
	}

	public int getFollowNum() {
		return followNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void increaseFansNum() {
		fansNum++;
	}

	public void decreaseFansNum() {
		// Clamped so the count never goes below 0.
		fansNum--;
		fansNum = Math.max(fansNum, 0);
	}

	public void follow(long uid, ErrorCallback callback) {
		requestFollow(uid, true, callback);
	}

	public void unfollow(long uid, ErrorCallback callback) {
		requestFollow(uid, false, callback);
	}

	public int getAge() {
		return age;
	}

	public int getWorkNum() {
		return workNum;
	}

	// 收藏或取消收藏视频
	private void requestCollect(final int vid, final boolean isLike, final ErrorCallback callback) {
		RequestParams params = BabyApi.praise(uid, vid, isLike);
		RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.EmptyCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject respObj) {
				int recv = JsonUtil.getInt(respObj, "retCode", 0);
				if (recv == 200 || recv == 201) {
					if (isLike)
						ContentManager.getInstance().getUserFavVideoSheetHelper().addVid(uid, vid);
					else
						ContentManager.getInstance().getUserFavVideoSheetHelper().removeVid(uid, vid);
					if (callback != null)
						callback.success();
				} else {
					if (callback != null)
						callback.onError(recv);
				}
			}
		}, new RequestCallbacks.ErrorCallback() {
			@Override
			public void onError(ApiError error) {
				if (callback != null) {
					callback.onError(-1);
				}
			}
		}, true, true);
	}

	// 请求关注或取消关注
	public void requestFollow(final long tid, final boolean isFollow, final ErrorCallback callback) {
		RequestParams params = BabyApi.follow(uid, tid, isFollow);
		RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.EmptyCallback<JSONObject>() {
			@Override
			public void onResult(JSONObject respObj) {
				int recv = JsonUtil.getInt(respObj, "retCode", 0);
				if (recv == 200 || recv == 201) {
					if (isFollow) {
						followIds.add(tid);
						followNum++;
					} else {
						followIds.remove(tid);
						followNum--;
						followNum = followNum < 0 ? 0 : followNum;
					}
					if (callback != null)
						callback.success();
					else
						save();
				} else if (recv == 2008) {
					ToastUtil.show("您关注的用户数量已达到上限");
				} else {
					if (callback != null)
						callback.onError(recv);
				}
			}
		}, new RequestCallbacks.ErrorCallback() {
			@Override
			public void onError(ApiError error) {
				if (callback != null) {
					callback.onError(-1);
				}
			}
		}, true, true);
	}

	public boolean isVip() {
		return vip > 0;
	}

	/**
	 * bound is not read from JSON or Parcel and is set only through setBound, so it stays 0 until
	 * then.
	 */
	public boolean canBind() {
		return bound == 0;
	}

	public void setBound(int bound) {
		this.bound = bound;
	}

	public void logout(Activity activity) {
		// Only clears the online flag. Nothing is saved here.
		online = false;
	}

	public void bindActivity(Activity activity) {

	}

	public void collectVideo(int vid, ErrorCallback callback) {
		requestCollect(vid, true, callback);
	}

	public void uncollectVideo(int vid, ErrorCallback callback) {
		requestCollect(vid, false, callback);
	}

	/**
	 * Whole yuan print without decimals: 300 gives "3". Other amounts go through double division:
	 * 250 gives "2.5" and 5 gives "0.05".
	 */
	public static String centsToYuan(int cent) {
		if (cent % 100 == 0) {
			return (cent / 100) + "";
		}
		return (cent * 1.0 / 100) + "";
	}
}
