/*
 * Holds a fan club record (id, name, owner, member count, level and optional room), filled from
 * JSON by parseClub, with the eligibility popup fields filled separately by parseClubReason.
 * parseClub uses most fields' current values as defaults, so a key missing from the JSON keeps the
 * old value, but population and family_owner fall back to "0" and "-1". hasClub treats a positive
 * numeric id as a real club. ClubRelation maps the server's relation strings to enum values.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Club implements Serializable {

	private static final long serialVersionUID = 6123223527500786209L;
	/**
	 * "-1" marks "no club"; hasClub returns false for it.
	 */
	public String mId = "-1";
	public String mName = "";
	public String mOwnerId = "";
	public String mQQClub = "";
	public String mCount = "0";
	public String rid;
	public Room mRoom = null;
	public Page mPage = null;
	public ClubList mTuijianClubs = null;

	// 无资格成为歌友会会长，弹窗上显示的内容
	public String mTitle = "";
	public boolean mAllow = false;
	public String mAllowReason = "";
	public String mMsg = "";
	public String mRid = "";
	public String img_path_m = "";
	public String topic_count = "0";
	public String level_name = "";
	public String level_icon = "";
	public String welcome = "";//歌友会欢迎语

	public Club() {
	}

	public ClubType mType = ClubType.Normal;
	public ClubRelation mRelation = ClubRelation.NO_GET;
	//邀请我去歌友会的人的id
	public String toUid = "";
	public String level_num = "";

	public Club(ClubType type) {
		mType = type;
	}

	public Club(String id) {
		mId = id;
	}

	public Club(String id, ClubType type) {
		mId = id;
		mType = type;
	}

	/**
	 * Resets only the identity fields; the owner becomes "-1" and the count "" rather than their
	 * initial values, while the level, image and welcome fields are kept.
	 */
	public void cleanClubProperty() {
		mId = "-1";
		mName = "";
		mOwnerId = "-1";
		mQQClub = "";
		mCount = "";
		mRoom = null;
	}

	public String toString() {
		if (mRoom == null) {
			return "fid: " + mId + "; fname: " + mName;
		}
		return "fid: " + mId + "; fname: " + mName + mRoom.toString();
	}

	// 是否存在有效club
	public boolean hasClub() {
		// A non-numeric or out-of-range id is caught and gives false: "12" is a club, while "0",
		// "-1" and "abc" are not.
		try {
			if (Integer.parseInt(mId) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void parseClubReason(JSONObject _root) {
		if (_root == null) {
			return;
		}
		// Any nonzero value allows; a missing key counts as 0 and denies.
		if (_root.optInt("allow", 0) == 0) {
			mAllow = false;
		} else {
			mAllow = true;
		}
		mTitle = _root.optString("title", "");
		mMsg = _root.optString("msg", "");
		mAllowReason = _root.optString("reason", "");
	}

	public void parseClub(JSONObject _root, boolean bParsefromRoot) {
		if (_root == null) {
			return;
		}
		// The old room is always dropped, and a new one is parsed from the same object only when
		// bParsefromRoot is true.
		if (mRoom != null) {
			mRoom = null;
		}
		if (bParsefromRoot) {
			mRoom = new Room();
			mRoom.parseRoom(_root);
		}
		mId = _root.optString("fid", mId);
		rid = _root.optString("rid", rid);
		mName = _root.optString("family_name", mName);
		mQQClub = _root.optString("qqgroup", mQQClub);
		// Unlike the other keys, these two fall back to fixed values, so an update without them
		// resets the count and the owner.
		mCount = _root.optString("population", "0");
		mOwnerId = _root.optString("family_owner", "-1");
		topic_count = _root.optString("topic_count", topic_count);
		img_path_m = _root.optString("img_path_m", img_path_m);
		welcome = _root.optString("welcome", welcome);
		if (_root.optJSONObject("level") != null) {
			// optJSONObject returns null when "level" is absent or is not an object, so such a
			// value is skipped.
			JSONObject level = _root.optJSONObject("level");
			level_icon = level.optString("icon", level_icon);
			level_name = level.optString("name", level_name);
			level_num = level.optString("lid", level_num);
		}
	}

	public void parseClub(JSONObject _root) {
		parseClub(_root, true);
	}

	public enum ClubType {
		Normal, MyClub, Info,
	}

	public enum ClubRelation {
		Normal("no"), Member("member"), Apply("apply"), NO_GET("__no__get__"), HAS_FAMILY("hasfamily");

		//HAS_FAMILY("hasfamily") 该用户已经有歌友会了

		private String mKey = "";

		private ClubRelation(String key) {
			mKey = key;
		}

		/**
		 * Matching ignores case, so "MEMBER" gives Member; an empty or unknown key such as "x"
		 * gives Normal.
		 */
		public static ClubRelation getClubRelation(String key) {
			if (TextUtils.isEmpty(key)) {
				return Normal;
			}
			for (ClubRelation relation : ClubRelation.values()) {
				if (relation.mKey.equalsIgnoreCase(key)) {
					return relation;
				}
			}
			return Normal;
		}
	}
}
