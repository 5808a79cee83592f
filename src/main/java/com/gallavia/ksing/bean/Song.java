/*
 * Song is a plain data holder for one song or recording, with fields for files, ids, sharing
 * flags, scoring, trimming and progress status, and it converts itself to and from several forms.
 * An Android Parcel is written by writeToParcel and read back by the Parcel constructor in the
 * same order. A JSON object is built by toJson and read by fromJson. A MySongSheet database row is
 * built by toMySongSheet and fromMySongSheet, and saveLocal uses it to store the song. A KBanZou
 * is built by toKBanZou. Each form carries a different subset of the fields, so a song sent
 * through one form and back does not keep every field.
 */
package com.gallavia.ksing.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gallavia.base.bean.KBanZou;
import com.gallavia.base.storage.helper.DatabaseManager;
import com.gallavia.base.storage.db.sheets.MySongSheet;
import com.gallavia.ksing.utils.DpUtil;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Song implements Parcelable, Serializable, Cloneable {

    /**
     * match() treats a song whose own uid equals this value as matching any other song.
     */
    public static final String LOCAL_BZID = "-1";
    /**
     * Separator that makeLocalSongUID places between a user uid and a uuid; getLocalSongUID splits
     * on its first occurrence.
     */
    public static final String LOCAL_UUID_MID = "-*-";

    /**
     * Fixed at 0 for Java serialization, so changing it makes previously serialized Song data fail
     * to deserialize.
     */
    private static final long serialVersionUID = 0l;

    public static final java.lang.String TAG = "Song";
    public String fileURL = null;
    public String audioFileURL = null;
    public String videoFileURL = null;
    public boolean isAddedVideo;
    public String eigenFileUrl = null;
    /**
     * The initializer runs for every new instance, including the Parcel constructor and fromJson's
     * new Song, so DpUtil.getStoragePath() is called each time; the Parcel constructor then
     * overwrites the value.
     */
    public String recordFileURL = DpUtil.getStoragePath() + "/recording.mp4";
    public String uid = null;
    public String baseURL = null;
    public String name = null;
    public String singer = null;
    public boolean isHasSong = false;
    public long songSize = 0;
    public String songPath = "";
    public String songLocalPath = "";
    public long lastEditTime = -1;
    public String tid = "";
    public String hash = null;
    public String size = null;
    public String path = null;
    public String fullpath = null;
    public String type = null;
    /**
     * user_nike_name and shareContent are refreshed from mWeiBo inside toJson whenever mWeiBo is
     * set.
     */
    private String user_nike_name = null;
    private String shareContent = null;
    public boolean haslyric = false;
    public String singer_pic = null;
    public String lyric_path = null;
    /**
     * 合唱
     */
    public boolean is_invite = false;
    public String bzid = null;
    public String fcid = null;
    public String media = null;
    public int is_private;
    public boolean is_delete = false;
    public String r_uid = null;
    public String r_bzid = null;
    public String r_content = null;
    public boolean is_hechang = false;
    public boolean is_upload = false;
    public String uploadCoverImg = null;
    public String uploadEigenFile = null;
    public String uploadScoreFile = null;
    public WeiBo mWeiBo = null;
    public boolean needWeibo = false;
    public boolean needSinaWeibo = false;
    public boolean needTencentWeibo = false;
    public boolean needTencentQQ = false;
    public boolean needWeixin = false;
    public boolean needWeixinFriends = false;
    public boolean needQQClient = false;
    public boolean canUpload = false;
    public long delayTime = 0;
    //临时变量
    public boolean hasException = false;
    public int mSliceSize = 0;
    public int mLrctype = 1;
    public boolean isLocal = false;
    public String mDuration = "0";
    /**
     * Each instance starts with its own random uuid; clone() replaces it and fromJson overwrites
     * it with the stored value.
     */
    public String uuid = java.util.UUID.randomUUID().toString();
    public String mNetLyrcUrl = "";
    public long makeTime = 0;
    public long uploadedTime;
    public boolean isTip = true;
    public boolean isVideo = false;
    public String userId = null;
    /**
     * Sent through the parcel with writeSerializable, so this type must stay Serializable or
     * writeToParcel fails.
     */
    public ChangeFaceList.Content.Result.Face.Zip recommend_face = new ChangeFaceList.Content.Result.Face.Zip();
    public String isUseFace = "";
    public long cut_start_time;
    public long cut_end_time;
    /**
     * startLine, endLine and custom default to -1 and are carried only by the parcel and toString,
     * not by JSON or the database row.
     */
    public int startLine = -1;
    public int endLine = -1;
    public int custom = -1;
    //加密  0未加密  1 已加密
    public int mCrypt = 0;
    public int mRecordType;
    public long mSaveSize = 0;
    //是否有修音
    public boolean hasPitch = false;
    //修音文件路径
    public String pitchPath;
    //修音内容
    public String pitchContent;
    //歌曲打分
    public float score;
    public float totalScore;
    //等级
    public String grade;
    public String sentenceScore;

    /**
     * Both enums travel in the parcel as ordinals, so reordering their constants changes which
     * value a parcel turns back into.
     */
    public SongActionType mAction = SongActionType.Refresh;
    public SongStatus mSongStatus = SongStatus.Default;
    //维度 latitude
    public String latitude;
    //经度 longitude
    public String longitude;
    //省份        Beijingshi
    public String province;
    //时长  (360263  毫秒)
    public long duration;
    //歌词内容
    public String lyricContent;

    public String eigenUrl;
    public int jietu_position;
    public int mEffectId;
    public String firstFrameImagePath;
    public float heChangScore;

    public Song() {
    }

    public Song(String url, String baseUrl) {
        fileURL = url;
        baseURL = baseUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * on only one side shifts every later read onto the wrong value.
     */
    protected Song(Parcel in) {
        recordFileURL = in.readString();
        fileURL = in.readString();
        audioFileURL = in.readString();
        videoFileURL = in.readString();
        // Booleans are stored as one byte, with 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        isAddedVideo = in.readByte() != 0;
        eigenFileUrl = in.readString();
        uid = in.readString();
        baseURL = in.readString();
        name = in.readString();
        singer = in.readString();
        isHasSong = in.readByte() != 0;
        songSize = in.readLong();
        songPath = in.readString();
        songLocalPath = in.readString();
        lastEditTime = in.readLong();
        tid = in.readString();
        hash = in.readString();
        size = in.readString();
        path = in.readString();
        fullpath = in.readString();
        type = in.readString();
        user_nike_name = in.readString();
        shareContent = in.readString();
        haslyric = in.readByte() != 0;
        singer_pic = in.readString();
        lyric_path = in.readString();
        is_invite = in.readByte() != 0;
        bzid = in.readString();
        fcid = in.readString();
        media = in.readString();
        is_delete = in.readByte() != 0;
        r_uid = in.readString();
        r_bzid = in.readString();
        r_content = in.readString();
        is_hechang = in.readByte() != 0;
        is_upload = in.readByte() != 0;
        uploadCoverImg = in.readString();
        uploadEigenFile = in.readString();
        uploadScoreFile = in.readString();
        mWeiBo = (WeiBo) in.readSerializable();
        needWeibo = in.readByte() != 0;
        needSinaWeibo = in.readByte() != 0;
        needTencentWeibo = in.readByte() != 0;
        needTencentQQ = in.readByte() != 0;
        needWeixin = in.readByte() != 0;
        needWeixinFriends = in.readByte() != 0;
        needQQClient = in.readByte() != 0;
        canUpload = in.readByte() != 0;
        delayTime = in.readLong();
        hasException = in.readByte() != 0;
        mSliceSize = in.readInt();
        mLrctype = in.readInt();
        isLocal = in.readByte() != 0;
        mDuration = in.readString();
        uuid = in.readString();
        mNetLyrcUrl = in.readString();
        makeTime = in.readLong();
        uploadedTime = in.readLong();
        isTip = in.readByte() != 0;
        isVideo = in.readByte() != 0;
        userId = in.readString();
        recommend_face = (ChangeFaceList.Content.Result.Face.Zip) in.readSerializable();
        isUseFace = in.readString();
        cut_start_time = in.readLong();
        cut_end_time = in.readLong();
        startLine = in.readInt();
        endLine = in.readInt();
        custom = in.readInt();
        mCrypt = in.readInt();
        mSaveSize = in.readLong();
        hasPitch = in.readByte() != 0;
        pitchPath = in.readString();
        pitchContent = in.readString();
        score = in.readFloat();
        grade = in.readString();
        sentenceScore = in.readString();
        heChangScore = in.readFloat();
        totalScore = in.readFloat();
        is_private = in.readInt();
        longitude = in.readString();
        latitude = in.readString();
        province = in.readString();
        duration = in.readLong();
        // -1 is the marker writeToParcel uses for null; any other value is an ordinal. For
        // example, a 2 read for mSongStatus gives values()[2], which is Downloaded.
        int tmpMAction = in.readInt();
        this.mAction = tmpMAction == -1 ? null : SongActionType.values()[tmpMAction];
        int tmpMSongStatus = in.readInt();
        this.mSongStatus = tmpMSongStatus == -1 ? null : SongStatus.values()[tmpMSongStatus];
        eigenUrl = in.readString();
        jietu_position = in.readInt();
        lyricContent = in.readString();
        mRecordType = in.readInt();
        mEffectId = in.readInt();
        firstFrameImagePath = in.readString();
    }

    /**
     * Android rebuilds a Song from a parcel through this CREATOR; createFromParcel hands off to
     * the protected Parcel constructor.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Builds a composite id, for example userUid "42" and uuid "abc" give "42-*-abc";
     * getLocalSongUID reverses it.
     */
    public static String makeLocalSongUID(String userUid, String uuid){
        return userUid + Song.LOCAL_UUID_MID + uuid;
    }

    /**
     * Returns the part before the first separator, so "42-*-abc" finds pos 2 and returns "42". It
     * returns null for a null or empty input, for a string without the separator, and for a
     * separator at index 0, because that check needs pos > 0.
     */
    public static String getLocalSongUID(String songUid){
        if(!TextUtils.isEmpty(songUid)){
            int pos = songUid.indexOf(Song.LOCAL_UUID_MID);
            if(pos > 0){
                return songUid.substring(0, pos);
            }
        }
        return null;
    }

    /**
     * Each constant's mType code equals its position in the declaration, and getStatus maps a code
     * back to a constant by indexing mStatus.
     */
    public enum SongStatus {

        Default(0),
        Loading(1),
        Downloaded(2),
        Uploaded(3),
        Paused(4),
        Mixed(5),
        DownloadError(6);

        private int mType = 0;
        /**
         * Lists the constants in code order, so mStatus[n] is the constant whose intValue() is n.
         */
        public static SongStatus[] mStatus = {Default, Loading, Downloaded, Uploaded, Paused, Mixed, DownloadError};

        public int intValue() {
            return mType;
        }

        /**
         * Any value outside 0 to 6 throws ArrayIndexOutOfBoundsException; fromJson depends on this
         * method for its "status" key.
         */
        public static SongStatus getStatus(int value) {
            return mStatus[value];
        }

        private SongStatus(int type) {
            mType = type;
        }

    }


    /**
     * Has no numeric codes and is persisted only through its ordinal in the parcel.
     */
    public enum SongActionType {
        Refresh,
        Download,
        Upload,
    }

    /**
     * 初始化为空状态
     */
    public void initStatus() {
        mSongStatus = SongStatus.Default;
    }

    /**
     * Returns makeTime in seconds, computing it lazily. If it is not positive, the last-modified
     * time of the file at fileURL is divided by 1000 and cached, so 5000 ms becomes 5. A missing
     * file reports 0, which leaves makeTime at 0, so the file is checked again on the next call.
     */
    public long getMakeTime(){
        if(makeTime > 0){
            return makeTime;
        }
        // new File throws NullPointerException when fileURL is null, so this fallback needs a path
        // to be set.
        File songFile = new File(this.fileURL);
        makeTime = songFile.lastModified() / 1000;
        return makeTime;
    }

    /**
     * 是否是空状态
     */
    public boolean isDefault() {
        return mSongStatus == SongStatus.Default;
    }

    /**
     * 是否正在提交
     */
    public boolean isLoading() {
        return mSongStatus == SongStatus.Loading;
    }

    public boolean isDownloaded() {
        return mSongStatus == SongStatus.Downloaded;
    }

    /**
     * Stores the short code that getMediaType reads back. Any MediaType constant not listed falls
     * to default and leaves media unchanged.
     */
    public void setMediaType(WeiBo.MediaType mediaType) {
        switch (mediaType) {
            case Audio:
                media = "a";
                break;
            case Video:
                media = "v";
                break;
            case Both:
                media = "b";
                break;
            case VideoHeMissVideo:
                media = "vmv";
                break;
            default:
                break;
        }
    }

    /**
     * Reverses setMediaType, ignoring case, so "B" gives Both. A null, empty or unknown code gives
     * Audio.
     */
    public WeiBo.MediaType getMediaType() {
        if (TextUtils.isEmpty(media) || media.equalsIgnoreCase("a")) {
            return WeiBo.MediaType.Audio;
        }
        if (media.equalsIgnoreCase("v")) {
            return WeiBo.MediaType.Video;
        }
        if (media.equalsIgnoreCase("b")) {
            return WeiBo.MediaType.Both;
        }
        if (media.equalsIgnoreCase("vmv")) {
            return WeiBo.MediaType.VideoHeMissVideo;
        }
        return WeiBo.MediaType.Audio;
    }

    /**
     * 暂停状态
     */
    public boolean isPaused() {
        return mSongStatus == SongStatus.Paused;
    }

    /**
     * 拷贝半德信息
     */
    public void copyBanzouInfo(Song song) {
        if (song == null) {
            return;
        }
        this.mCrypt = song.mCrypt;
        this.haslyric = song.haslyric;
        this.lyric_path = song.lyric_path;
        this.hasPitch = song.hasPitch;
        this.pitchPath = song.pitchPath;
        this.lastEditTime = song.lastEditTime;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        Song song = (Song) super.clone();
        song.uuid = UUID.randomUUID().toString();
        song.hash = song.uuid;
        return song;
    }

    /**
     * uid becomes the row id in toMySongSheet, so a song with an empty uid is not stored. The
     * status is reset to Default before the write is attempted, so it changes even when the write
     * fails. Any exception from building or writing the row is caught and ignored, and the method
     * returns normally either way.
     */
    public void saveLocal() {
        if (TextUtils.isEmpty(this.uid)) {
            return;
        }
        this.mSongStatus = SongStatus.Default;
        try {
            MySongSheet songSheet = toMySongSheet();
            DatabaseManager.getInstance().getMySongSheetDao().insertOrReplace(songSheet);
        } catch (Exception e) {

        }
    }

    /**
     * When is_invite is set, fcid is returned even if it is null. Otherwise bzid is returned
     * unless it is empty, in which case uid is used; for example, bzid "" and uid "u1" give "u1".
     */
    public String getSongId() {
        if (is_invite)
            return fcid;
        else {
            if (TextUtils.isEmpty(this.bzid)) {
                return this.uid;
            } else {
                return bzid;
            }
        }
    }

    /**
     * The argument is cast to Song, so any other type throws ClassCastException. Both uids must be
     * non-null. The result is true when the uids are equal, or when this song's uid is LOCAL_BZID,
     * whatever the other uid is.
     */
    public boolean match(Object object) {
        Song song = (Song) object;
        if (song.uid.equals(this.uid)) return true;
        if (this.uid.equals(LOCAL_BZID)) return true;
        return false;
    }

    /**
     * Nullable strings are added only when non-null, while primitives are always written. The key
     * names are the ones fromJson reads, some spelled differently from the fields, for example
     * fileURL becomes "fileurl". mSongStatus is not written, so fromJson rebuilds it as Default.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (uid != null) {
                json.put("uid", uid);
            }
            if (path != null) {
                json.put("path", path);
            }
            if (fullpath != null) {
                json.put("fullpath", fullpath);
            }
            if (fileURL != null) {
                json.put("fileurl", fileURL);
            }
            if (audioFileURL != null) {
                json.put("audioFileURL", audioFileURL);
            }
            if (videoFileURL != null) {
                json.put("videoFileURL", videoFileURL);
            }
            if (baseURL != null) {
                json.put("baseurl", baseURL);
            }
            if (hash != null) {
                json.put("hash", hash);
            }
            if (size != null) {
                json.put("size", size);
            }
            if (singer != null) {
                json.put("singer", singer);
            }
            if (type != null) {
                json.put("type", type);
            }
            if (name != null) {
                json.put("name", name);
            }
            if (singer_pic != null) {
                json.put("singerpic", singer_pic);
            }
            if (lyric_path != null) {
                json.put("lrcpath", lyric_path);
            }

            if (fullpath != null) {
                json.put("fullpath", fullpath);
            }
            if (uuid != null) {
                json.put("uuid", uuid);
            }
            if (bzid != null) {
                json.put("bzid", bzid);
            }
            if (fcid != null) {
                json.put("fcid", fcid);
            }

            json.put("is_private", is_private);
            json.put("isVideo", isVideo);
            json.put("isAddedVideo", isAddedVideo);
            json.put("is_invite", is_invite);
            json.put("needweibo", needWeibo);
            json.put("needsinaweibo", needSinaWeibo);
            json.put("needtencentweibo", needTencentWeibo);
            json.put("needtencentqq", needTencentQQ);

            if (uploadCoverImg != null) {
                json.put("upload_cover_img", uploadCoverImg);
            }

            json.put("is_hechang", is_hechang);
            json.put("delaytime", delayTime);
            // With org.json, put with a null value removes the key rather than storing null, so
            // null fields written without a check here, such as r_content, userId or grade, are
            // simply absent from the output.
            json.put("content", r_content);
            json.put("needweixin", needWeixin);
            json.put("needweixinfriends", needWeixinFriends);
            json.put("needqqclient", needQQClient);
            json.put("lrctype", mLrctype);

            // Side effect: when mWeiBo is set, its tid, nickname and real_content overwrite this
            // song's tid, user_nike_name and shareContent before they are written.
            if (mWeiBo != null) {
                tid = mWeiBo.tid;
                user_nike_name = mWeiBo.nickname;
                shareContent = mWeiBo.real_content;
            }

            json.put("tid", tid);
            json.put("user_nike_name", user_nike_name);
            json.put("share_content", shareContent);

            if (media != null) {
                json.put("media", media);
            }

            json.put("maketime", makeTime);
            json.put("is_tip", isTip);
            json.put("userid", userId);
            json.put("eigenfile", eigenFileUrl);
            json.put("local_eigen", uploadEigenFile);
            json.put("local_score", uploadScoreFile);
            json.put("jietu_position", jietu_position);

            json.put("isUseFace", isUseFace);

            json.put("cut_start_time", cut_start_time);
            json.put("cut_end_time", cut_end_time);

            json.put("crypt", mCrypt);
            json.put("save_size", mSaveSize);

            json.put("hasPitch", hasPitch);
            json.put("pitchPath", pitchPath);
            json.put("score", score);
            json.put("totalScore", totalScore);
            json.put("grade", grade);
            json.put("hassong", isHasSong);
            json.put("songsize", songSize);
            json.put("songpath", songPath);
            json.put("songlocalpath", songLocalPath);
            json.put("lastedittime", lastEditTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Ignores the receiver and builds a new Song, returned as Object, so callers must cast the
     * result. optString returns "" for a missing key, so strings that were null before toJson come
     * back as "". For example, a null bzid is not written, returns as "", and getSongId then falls
     * back to uid because "" is empty.
     */
    public Object fromJson(JSONObject json) {
        Song song = new Song(null, null);
        song.uid = json.optString("uid");
        song.path = json.optString("path");
        song.fileURL = json.optString("fileurl");
        song.audioFileURL = json.optString("audioFileURL");
        song.videoFileURL = json.optString("videoFileURL");
        song.baseURL = json.optString("baseurl");
        song.hash = json.optString("hash");
        song.size = json.optString("size");
        try {
            // The one-argument URLDecoder.decode uses the platform default charset and turns '+'
            // into a space. A malformed escape such as "%zz" throws IllegalArgumentException, and
            // the raw value is kept instead.
            song.singer = URLDecoder.decode(json.optString("singer"));
        } catch (IllegalArgumentException e) {
            song.singer = json.optString("singer");
        }
        song.type = json.optString("type");
        song.name = json.optString("name");
        song.singer_pic = json.optString("singerpic");
        song.lyric_path = json.optString("lrcpath");
        // toJson never writes "status", so JSON from toJson gives optInt 0, which is Default. A
        // stored value outside 0 to 6 throws inside getStatus.
        song.mSongStatus = SongStatus.getStatus(json.optInt("status"));
        song.fullpath = json.optString("fullpath");
        song.uuid = json.optString("uuid");
        song.bzid = json.optString("bzid");
        song.fcid = json.optString("fcid");
        song.is_private = json.optInt("is_private");
        song.isVideo = json.optBoolean("isVideo");
        song.isAddedVideo = json.optBoolean("isAddedVideo");
        song.is_invite = json.optBoolean("is_invite");
        song.needWeibo = json.optBoolean("needweibo");
        song.needSinaWeibo = json.optBoolean("needsinaweibo");
        song.needTencentWeibo = json.optBoolean("needtencentweibo");
        song.needTencentQQ = json.optBoolean("needtencentqq");
        // opt returns null for a missing key, so uploadCoverImg stays null when the key is absent,
        // instead of becoming "" like the other string fields.
        if (json.opt("upload_cover_img") != null) {
            song.uploadCoverImg = json.optString("upload_cover_img");
        }
        song.is_hechang = json.optBoolean("is_hechang", false);
        song.delayTime = json.optLong("delaytime", 0);
        song.r_content = json.optString("content");
        song.needWeixin = json.optBoolean("needweixin", false);
        song.needWeixinFriends = json.optBoolean("needweixinfriends", false);
        song.needQQClient = json.optBoolean("needqqclient", false);
        song.mLrctype = json.optInt("lrctype", 1);
        song.media = json.optString("media");

        song.makeTime = json.optLong("maketime", 0);

        // The fallbacks are the new Song's defaults, so a missing tid stays "" and a missing
        // nickname or share content stays null.
        song.tid = json.optString("tid", song.tid);
        song.user_nike_name = json.optString("user_nike_name", song.user_nike_name);
        song.shareContent = json.optString("share_content", song.shareContent);

        // Defaults to true when the key is missing, matching the field's initial value.
        song.isTip = json.optBoolean("is_tip", true);
        song.userId = json.optString("userid");
        song.eigenFileUrl = json.optString("eigenfile");
        song.uploadEigenFile = json.optString("local_eigen");
        song.uploadScoreFile = json.optString("local_score");
        song.jietu_position = json.optInt("jietu_position");
        song.isUseFace = json.optString("isUseFace");
        song.cut_start_time = json.optLong("cut_start_time", 0);
        song.cut_end_time = json.optLong("cut_end_time", 0);

        song.mCrypt = json.optInt("crypt", 0);
        song.mSaveSize = json.optLong("save_size", 0);

        song.hasPitch = json.optBoolean("hasPitch", false);
        song.pitchPath = json.optString("pitchPath");
        // The JSON double is narrowed to float; a missing key gives 0.
        song.score = (float) json.optDouble("score", 0.0f);
        song.totalScore = (float) json.optDouble("totalScore", 0.0f);
        song.grade = json.optString("grade");
        song.isHasSong = json.optBoolean("hassong", false);
        song.songSize = json.optLong("songsize", 0);
        song.songPath = json.optString("songpath");
        song.songLocalPath = json.optString("songlocalpath");
        // -1 when the key is missing, the same as the field default.
        song.lastEditTime = json.optLong("lastedittime", -1);
        return song;
    }


    @Override
    public String toString() {
        return "Song{" +
                "is_private='" + is_private + '\'' +
                ",recordFileURL='" + recordFileURL + '\'' +
                ", lastEdit='" + lastEditTime + '\'' +
                ", fileURL='" + fileURL + '\'' +
                ", audioFileURL='" + audioFileURL + '\'' +
                ", videoFileURL='" + videoFileURL + '\'' +
                ", isAddedVideo='" + isAddedVideo + '\'' +
                ", eigenFileUrl='" + eigenFileUrl + '\'' +
                ", baseURL='" + baseURL + '\'' +
                ", uid='" + uid + '\'' +
                ", tid='" + tid + '\'' +
                ", hash='" + hash + '\'' +
                ", hasSong='" + isHasSong + '\'' +
                ", songsize='" + songSize + '\'' +
                ", localSong='" + songLocalPath + '\'' +
                ", SongPath='" + songPath + '\'' +
                ", singer='" + singer + '\'' +
                ", size='" + size + '\'' +
                ", path='" + path + '\'' +
                ", fullpath='" + fullpath + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", user_nike_name='" + user_nike_name + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", haslyric=" + haslyric +
                ", singer_pic='" + singer_pic + '\'' +
                ", lyric_path='" + lyric_path + '\'' +
                ", is_invite=" + is_invite +
                ", bzid='" + bzid + '\'' +
                ", fcid='" + fcid + '\'' +
                ", media='" + media + '\'' +
                ", is_delete=" + is_delete +
                ", r_uid='" + r_uid + '\'' +
                ", r_bzid='" + r_bzid + '\'' +
                ", r_content='" + r_content + '\'' +
                ", is_hechang=" + is_hechang +
                ", is_upload=" + is_upload +
                ", uploadCoverImg='" + uploadCoverImg + '\'' +
                ", uploadEigenFile='" + uploadEigenFile + '\'' +
                ", uploadScoreFile='" + uploadScoreFile + '\'' +
                ", mWeiBo=" + mWeiBo +
                ", needWeibo=" + needWeibo +
                ", needSinaWeibo=" + needSinaWeibo +
                ", needTencentWeibo=" + needTencentWeibo +
                ", needTencentQQ=" + needTencentQQ +
                ", needWeixin=" + needWeixin +
                ", needWeixinFriends=" + needWeixinFriends +
                ", needQQClient=" + needQQClient +
                ", canUpload=" + canUpload +
                ", delayTime=" + delayTime +
                ", hasException=" + hasException +
                ", mSliceSize=" + mSliceSize +
                ", mLrctype=" + mLrctype +
                ", isLocal=" + isLocal +
                ", mDuration='" + mDuration + '\'' +
                ", uuid='" + uuid + '\'' +
                ", mNetLyrcUrl='" + mNetLyrcUrl + '\'' +
                ", makeTime=" + makeTime +
                ", uploadedTime=" + uploadedTime +
                ", isTip=" + isTip +
                ", isVideo=" + isVideo +
                ", userId='" + userId + '\'' +
                ", recommend_face=" + recommend_face +
                ", isUseFace='" + isUseFace + '\'' +
                ", cut_start_time=" + cut_start_time +
                ", cut_end_time=" + cut_end_time +
                ", startLine=" + startLine +
                ", endLine=" + endLine +
                ", custom=" + custom +
                ", mCrypt=" + mCrypt +
                ", mSaveSize=" + mSaveSize +
                ", hasPitch=" + hasPitch +
                ", pitchPath='" + pitchPath + '\'' +
                ", score=" + score +
                ", grade='" + grade + '\'' +
                ", sentenceScore='" + sentenceScore + '\'' +
                ", heChangScore=" + heChangScore +
                ", totalScore=" + totalScore +
                ", mAction=" + mAction +
                ", mSongStatus=" + mSongStatus +
                ", eigenUrl='" + eigenUrl + '\'' +
                ", uploadListener=" + uploadListener +
                ", jietu_position=" + jietu_position +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", province=" + province +
                '}';
    }


    /**
     * Package-private and carried by none of the conversions in this class: not the parcel, not
     * JSON and not the database row. This class reads it only in toString.
     */
    RequestListener uploadListener;

    /**
     * Only the exact value 1 counts as encoded; 0 or any other value gives false.
     */
    public boolean isEncode() {
        return mCrypt == 1;
    }

    /**
     * cut_start_time , cut_end_time为非0时表示经过本地剪切的本地歌曲。
     */
    public boolean isNotSlice() {
        return cut_start_time == 0 && cut_end_time == 0;
    }

    /**
     * cut_start_time , cut_end_time为非0时表示经过本地剪切的本地歌曲。
     */
    public boolean isSlice() {
        return !isNotSlice();
    }

    /**
     * True only when neither is_invite nor is_hechang is set.
     */
    public boolean isSingle() {
        return !is_invite && !is_hechang;
    }

    /**
     * Field names do not line up one to one: uid becomes mid, baseURL becomes path, fileURL
     * becomes local path, songLocalPath becomes origin local path, and pitchPath becomes lctpath.
     * No other fields are carried over.
     */
    public KBanZou toKBanZou() {
        KBanZou kBanZou = new KBanZou();
        kBanZou.setMid(this.uid);
        kBanZou.setSinger(this.singer);
        kBanZou.setName(this.name);
        kBanZou.setPath(this.baseURL);
        kBanZou.setLocalPath(this.fileURL);
        kBanZou.setSongpath(this.songPath);
        kBanZou.setOriginLocalPath(this.songLocalPath);
        kBanZou.setHaslrcBool(this.haslyric);
        kBanZou.setLrcpath(this.lyric_path);
        kBanZou.setLctpath(this.pitchPath);
        return kBanZou;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stores only the listed subset of fields, with uid as the row id. makeTime is copied as is,
     * without calling getMakeTime, so a song whose makeTime was never computed is stored with 0.
     * Lyric, pitch-file and trim fields are not stored.
     */
    public MySongSheet toMySongSheet(){
        MySongSheet songSheet = new MySongSheet();
        songSheet.setId(this.uid);
        songSheet.setAddedVideo(this.isAddedVideo);
        songSheet.setCreateAt(this.makeTime);
        songSheet.setLocalIconPath(this.uploadCoverImg);
        songSheet.setLocalPath(this.fileURL);
        songSheet.setName(this.name);
        songSheet.setSinger(this.singer);
        songSheet.setSingerpic(this.singer_pic);
        songSheet.setMediaType(this.media);
        songSheet.setGrade(this.grade);
        songSheet.setScore(this.score);
        songSheet.setDuration(this.duration);
        songSheet.setMBzId(this.bzid);
        songSheet.setMEffectId(this.mEffectId);
        songSheet.setIsVideo(this.isVideo);
        songSheet.setMRecordType(mRecordType);
        songSheet.setFirstFrameImagePath(firstFrameImagePath);
        return songSheet;
    }
    /**
     * Reverses toMySongSheet for the same subset of fields. Every other field keeps its Song()
     * default, including a new random uuid, Default status and lastEditTime -1.
     */
    public static Song fromMySongSheet(MySongSheet songSheet){
        Song song = new Song();
        song.uid = songSheet.getId();
        song.isAddedVideo = songSheet.isAddedVideo();
        song.makeTime = songSheet.getCreateAt();
        song.uploadCoverImg = songSheet.getLocalIconPath();
        song.fileURL = songSheet.getLocalPath();
        song.name = songSheet.getName();
        song.singer = songSheet.getSinger();
        song.singer_pic = songSheet.getSingerpic();
        song.media = songSheet.getMediaType();
        song.grade = songSheet.getGrade();
        song.score = songSheet.getScore();
        song.duration = songSheet.getDuration();
        song.isVideo = songSheet.getIsVideo();
        song.bzid = songSheet.getMBzId();
        song.mEffectId = songSheet.getMEffectId();
        song.mRecordType = songSheet.getMRecordType();
        song.firstFrameImagePath = songSheet.getFirstFrameImagePath();
        return song;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recordFileURL);
        dest.writeString(fileURL);
        dest.writeString(audioFileURL);
        dest.writeString(videoFileURL);
        dest.writeByte(isAddedVideo ? (byte) 1 : (byte) 0);
        dest.writeString(eigenFileUrl);
        dest.writeString(uid);
        dest.writeString(baseURL);
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeByte(isHasSong ? (byte) 1 : (byte) 0);
        dest.writeLong(songSize);
        dest.writeString(songPath);
        dest.writeString(songLocalPath);
        dest.writeLong(lastEditTime);
        dest.writeString(tid);
        dest.writeString(hash);
        dest.writeString(size);
        dest.writeString(path);
        dest.writeString(fullpath);
        dest.writeString(type);
        dest.writeString(user_nike_name);
        dest.writeString(shareContent);
        dest.writeByte(haslyric ? (byte) 1 : (byte) 0);
        dest.writeString(singer_pic);
        dest.writeString(lyric_path);
        dest.writeByte(is_invite ? (byte) 1 : (byte) 0);
        dest.writeString(bzid);
        dest.writeString(fcid);
        dest.writeString(media);
        dest.writeByte(is_delete ? (byte) 1 : (byte) 0);
        dest.writeString(r_uid);
        dest.writeString(r_bzid);
        dest.writeString(r_content);
        dest.writeByte(is_hechang ? (byte) 1 : (byte) 0);
        dest.writeByte(is_upload ? (byte) 1 : (byte) 0);
        dest.writeString(uploadCoverImg);
        dest.writeString(uploadEigenFile);
        dest.writeString(uploadScoreFile);
        dest.writeSerializable(mWeiBo);
        dest.writeByte(needWeibo ? (byte) 1 : (byte) 0);
        dest.writeByte(needSinaWeibo ? (byte) 1 : (byte) 0);
        dest.writeByte(needTencentWeibo ? (byte) 1 : (byte) 0);
        dest.writeByte(needTencentQQ ? (byte) 1 : (byte) 0);
        dest.writeByte(needWeixin ? (byte) 1 : (byte) 0);
        dest.writeByte(needWeixinFriends ? (byte) 1 : (byte) 0);
        dest.writeByte(needQQClient ? (byte) 1 : (byte) 0);
        dest.writeByte(canUpload ? (byte) 1 : (byte) 0);
        dest.writeLong(delayTime);
        dest.writeByte(hasException ? (byte) 1 : (byte) 0);
        dest.writeInt(mSliceSize);
        dest.writeInt(mLrctype);
        dest.writeByte(isLocal ? (byte) 1 : (byte) 0);
        dest.writeString(mDuration);
        dest.writeString(uuid);
        dest.writeString(mNetLyrcUrl);
        dest.writeLong(makeTime);
        dest.writeLong(uploadedTime);
        dest.writeByte(isTip ? (byte) 1 : (byte) 0);
        dest.writeByte(isVideo ? (byte) 1 : (byte) 0);
        dest.writeString(userId);
        dest.writeSerializable(recommend_face);
        dest.writeString(isUseFace);
        dest.writeLong(cut_start_time);
        dest.writeLong(cut_end_time);
        dest.writeInt(startLine);
        dest.writeInt(endLine);
        dest.writeInt(custom);
        dest.writeInt(mCrypt);
        dest.writeLong(mSaveSize);
        dest.writeByte(hasPitch ? (byte) 1 : (byte) 0);
        dest.writeString(pitchPath);
        dest.writeString(pitchContent);
        dest.writeFloat(score);
        dest.writeString(grade);
        dest.writeString(sentenceScore);
        dest.writeFloat(heChangScore);
        dest.writeFloat(totalScore);
        dest.writeInt(is_private);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(province);
        dest.writeLong(duration);
        // A null enum is written as -1; otherwise its ordinal is written, which the constructor
        // maps back through values().
        dest.writeInt(mAction == null ? -1 : mAction.ordinal());
        dest.writeInt(mSongStatus == null ? -1 : mSongStatus.ordinal());
        dest.writeString(eigenUrl);
        dest.writeInt(jietu_position);
        dest.writeString(lyricContent);
        dest.writeInt(mRecordType);
        dest.writeInt(mEffectId);
        dest.writeString(firstFrameImagePath);
    }

    /**
     * Returns this same instance, not a copy.
     */
    public Object getObj() {
        return this;
    }
}
