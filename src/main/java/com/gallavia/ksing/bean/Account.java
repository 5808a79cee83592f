/*
 * Holds one user's profile, credentials, counters, linked third-party logins and room and club
 * state, mostly as public fields with empty or zero defaults. A uid of "-1" marks an anonymous
 * account. toJson and fromJson round-trip a subset of the fields through org.json. fromJson builds
 * a new Account and uses this instance only for two fallback values. getFace checks against the
 * current session account and, for that user, appends a stored time string to the picture address.
 * Two static ids are loaded from preferences when the class loads.
 */
package com.gallavia.ksing.bean;

import android.text.TextUtils;

import com.melnodex.child.story.App;
import lib.common.base.log.Logger;
import com.gallavia.ksing.utils.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Serializable, Cloneable {
    private static final long serialVersionUID = 98828717260886845L;
    /**
     * Both ids are read from preferences once, when the class is first loaded; later changes to
     * the stored values are not seen unless these fields are reassigned.
     */
    public static String fri_tid = PreferenceUtils.getString(App.getContext(), "fri_tid");
    public static String fam_tid = PreferenceUtils.getString(App.getContext(), "fam_tid");
    /**
     * "-1" marks an account with no signed-in user, and isAnonymous tests exactly this value. Any
     * other string, including an empty one, counts as signed in.
     */
    public String uid = "-1";
    public String userName = "";
    public String nickname = "";// 昵称
    public String gallavia_nickname = "";
    public Integer gender = 0;
    public String password = null;// password 未经过加密
    public String nPassword = null;
    public String passwordMd5 = "";// passwordMd5 经过加密，后台保存的密码
    public String email = "";
    private String face = ""; // 头像地址，原始大小图
    public String face_small = "";//小头像
    public String face_original = "";//大头像
    public String province = "";
    public String city = "";
    public String topic_count = "0";
    public String fans_count = "0";
    public String follow_count = "0";
    public String favoriteCount = "0";
    public String signature = "";

    public List<UserAlbum> albums = new ArrayList<UserAlbum>();
    public String willdeletepids = "";
    public String listend_count = "0";
    public String liked_count = "0";

    public String invite_count = "0";
    public String songs_count = "";
    public String gift_count = "0";
    public String distance = "";
    public String address = "";
    public String birthday = "";
    public String constellation = "";

    public OAuthUserInfo qqOAuthUserInfo = null;
    public OAuthUserInfo sinaOAuthUserInfo = null;
    public OAuthUserInfo qqWeiBoOAuthUserInfo = null;
    public OAuthUserInfo weixinOAuthUserInfo = null;

    public OAuthUserInfo mOAuthUserInfo = null;
    public String account_type = null;
    public String bsg_uid = null;
    public String unionid = null;
    public String third_auth = null;
    public int third_gender = 0;
    public int single = 0;
    public String default_signature = "";
    public String auth_string = "";
    public String picturesCover = "";
    public String homeImage = "";
    public UserList recentList = null;
    public Club mClub = null;
    public int mBalance = 0;// 余额
    public String mLevelName = "";
    public int mLevel = 0;// 等级
    public boolean isAddedWhiteList = false;// 是否被添加白名单的核心用户
    public String auth_info = "";// 认证信息
    public String authIcon = "";// 认证头像
    public GuangChang.Item item = null;
    public String mFcid = "";
    public Room mRoom;
    public String recharge; // 充值金额
    private String mFullName = "";
    public String mToken;
    public String rid = "";
    public String mVip = null;// 用户vip头衔
    public Gift gift;
    public int isNewUser;// 是否是新用户 1是
    public String uploadImg;
    public int is_on_mic; // 是否在麦上
    public String in_room;
    public String clubId = "";
    public AccountType mType = AccountType.Default;

    public String smsCode = "";
    public String sid = "";
    public String phone = "";
    public String opentoken = "";
    /**
     * 修改密码前输入旧密码的MD5
     */
    public String editOldPasswordMd5 = "";
    public boolean force = false;

    public Boolean validate;

    public Account() {

    }

    public Account(AccountType type, GuangChang.Item item) {
        mType = type;
        this.item = item;
    }

    public enum AccountType {
        Default, InfoItem
    }

    public Account(String userName) {
        this.userName = userName;
    }

    /**
     * Returns mFullName unless it is null or empty. In that case it falls back to nickname, which
     * may itself be empty.
     */
    public String getFullName() {
        if (TextUtils.isEmpty(mFullName)) {
            return nickname;
        }
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public void setSNS() {
    }

    /**
     * Equality uses only userName and passwordMd5. obj is cast without a type check, so it must be
     * a non-null Account whose userName and passwordMd5 are non-null.
     */
    public boolean equals(Object obj) {
        Account o = (Account) obj;
        return o.userName.equals(userName) && o.passwordMd5.equals(passwordMd5);
    }

    /**
     * Object.clone makes a shallow copy, so lists, OAuth info, room, club and other object fields
     * are shared with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return (Account) super.clone();
    }

    public boolean isAnonymous() {
        if ("-1".equals(uid))
            return true;
        return false;
    }

    public String toString() {
        return "usename:" + userName + " nickname:" + nickname + " uid:"
                + uid + " password:" + passwordMd5 + " authString: "
                + auth_string + " face: " + face;
    }


    /**
     * For the account whose uid matches the current session account, the stored face time is
     * appended as a query string. For example, face "a.jpg" with time "123" gives "a.jpg?123". An
     * empty face gives "", and an empty time gives the bare face. Other accounts get face
     * unchanged.
     */
    public String getFace() {
        if (Session.getCurrentAccount().uid.equals(uid)) {
            String faceTime = PreferenceUtils.getString(App.getContext(), "get_account_face_time");
            if (TextUtils.isEmpty(face)) {
                return "";
            }
            if (TextUtils.isEmpty(faceTime)) {
                return face;
            } else {
                return face + "?" + faceTime;
            }
        } else {
            return face;
        }
    }

    public void setFace(String face) {
        this.face = face;
    }

    /**
     * Writes the subset of fields that fromJson reads back. A JSONException is only printed, so on
     * failure the object holds the keys written up to that point.
     */
    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("username", userName);
            ret.put("uid", uid);
            ret.put("nickname", nickname);
            // The key password carries passwordMd5, never the plain password field.
            ret.put("password", passwordMd5);
            ret.put("authStr", auth_string);
            ret.put("face", face);
            ret.put("face_small", face_small);
            ret.put("face_original", face_original);
            ret.put("gender", gender);
            ret.put("token", mToken);
            // full, roomid and level are written only when set, so fromJson supplies its own
            // defaults when they are absent.
            if (!TextUtils.isEmpty(mFullName))// 用户的全名，如微信
            {
                ret.put("full", mFullName);
            }
            if (null != mRoom) {
                Logger.log("luoleiaccount", "push to json rid: " + mRoom.rid);
                ret.put("roomid", mRoom.rid);// 房间
            }
            if (mLevel > 0)
                ret.put("level", mLevel);
            ret.put("levelname", mLevelName);// 等级头衔
            ret.put("vip", mVip);// vip头衔

            ret.put("auth", auth_info);// 认证
            ret.put("icon", authIcon);// 认证icon
            ret.put("clubId", clubId);// 军团id

            ret.put("signature", signature);
            // city is stored under the key province; fromJson reads province back into city, so
            // the round trip stays consistent.
            ret.put("province", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * username, uid, nickname and password use getString, which throws if the key is missing. The
     * catch then returns an account holding only the fields read so far, with the rest at
     * new-Account defaults. The returned object is declared as Object, so callers cast it.
     */
    public Object fromJson(JSONObject body) {
        Account ret = new Account("");
        try {
            ret.userName = body.getString("username");
            ret.uid = body.getString("uid");
            ret.nickname = body.getString("nickname");
            ret.passwordMd5 = body.getString("password");
            ret.auth_string = body.optString("authStr", "");
            // 对原始头像取
            ret.face = body.optString("face_original");
            ret.face_small = body.optString("face_small");
            ret.face_original = body.optString("face_original");

            ret.gender = body.optInt("gender");
            ret.mToken = body.optString("token", "");
            // A missing full falls back to the nickname just read.
            ret.mFullName = body.optString("full", ret.nickname);// 昵称
            // Only a positive integer roomid creates a Room. The default "-1", "0" or a
            // non-numeric value such as "abc" leaves mRoom null; the last case goes through the
            // swallowed parse exception. A value of "25" gives a Room with rid "25".
            String roomId = body.optString("roomid", "-1");
            try {
                int rid = Integer.parseInt(roomId);
                if (rid > 0) {
                    Logger.log("luoleiaccount", "load room id: " + rid);
                    ret.mRoom = new Room();
                    ret.mRoom.rid = roomId;
                }
            } catch (Exception ex) {
            }

            ret.mLevel = body.optInt("level", 0);// 等级
            ret.mLevelName = body.optString("levelname", "");// 等级头衔
            // These four fields default to null rather than empty when the key is absent, unlike
            // the initial values of a new Account.
            ret.mVip = body.optString("vip", null);// vip头衔

            ret.auth_info = body.optString("auth", null);// 认证
            ret.authIcon = body.optString("icon", null);// 认证icon
            ret.clubId = body.optString("clubId", null);// 军团id

            // Missing keys keep this instance's signature and city, not the new account's
            // defaults.
            ret.signature = body.optString("signature", signature);
            ret.city = body.optString("province", this.city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
