/*
 * Names under which the app's preference values are stored and read back. The string values are
 * the stored keys, not the constant names. Editing a value therefore leaves data saved under the
 * old string unread.
 */
package com.melnodex.child.story.access;

/**
 * 偏好设置键值常量
 */
public class PreferenceKeys {

    // 常规界面相关
    public static final String KEY_NIGHT_MODEL = "sp_night_model"; // 夜间模式
    public static final String KEY_WELCOME_SOUND = "key_welcome_sound"; // 启动音效

    public static final String KEY_POST_FEED_SHARE_CHANNELS = "key_post_feed_share_channels";
    public static final String KEY_START_APP_TIMES = "key_start_app_times";
    public static final String KEY_VIDEO_PLAY_TIMES = "key_video_play_times";
    public static final String KEY_NOTIFY_ACTIVE = "key_notify_active";
    public static final String KEY_TT_NOTIFY_ACTIVE = "key_tt_notify_active";

    // 下载路径相关
    public static final String KEY_CUSTOM_DOWNLOAD_PATH = "key_custom_download_path"; // 自定义下载路径
    /**
     * Stored as "key_wifi_only_share_key", which does not follow the constant name; saved values
     * are found only under this exact string.
     */
    public static final String KEY_WIFI_ONLY = "key_wifi_only_share_key";

    public static final String KEY_VERSION_FIRST_START_TIME = "key_version_first_start_time"; // 版本首次启动时间戳
    public static final String KEY_PRIVACY_VER = "key_private_ver"; // 保存已同意的隐私策略版本
    /**
     * The value is "key_pricavy", which is spelled differently from the constant name; saved
     * consent is read back only under this exact string.
     */
    public static final String KEY_PRIVACY = "key_pricavy"; // 保存是否同意隐私政策
    public static final String KEY_CUR_USER = "key_cur_user";

    /**
     * The string is distinct from KEY_PRIVACY's, so the two values are stored and read
     * independently.
     */
    public static final String KEY_USER_PRIVACY = "key_user_pricavy";
    public static final String KEY_NOT_NOTIFY_UPDATE_VER = "key_not_notify_update_ver"; // 保存不再提示更新的版本号

    /**
     * The constant name mentions GID, but the stored key is "key_star_pid".
     */
    public static final String KEY_STAR_GID_PID= "key_star_pid";

    public static final String KEY_CUR_PLAY_PID = "key_cur_play_pid";
    public static final String KEY_CUR_PLAY_TITLE = "key_cur_play_title";
    public static final String KEY_ALREADY_CLICK_AD_IDS = "key_already_click_ad_ids"; // 已点击的广告ID
    /**
     * Unlike the other keys, this string is upper case. Keys are compared case-sensitively, so
     * "key_personal_rec" would be a separate entry.
     */
    public static final String KEY_PERSONAL_REC = "KEY_PERSONAL_REC"; // 是否开启个性化推荐
    public static final String KEY_SVIDEO_LAST_CLOSE_ID = "key_svideo_last_close_id"; // 最后关闭的ID
    public static final String KEY_LAST_SHOWED_AD_POS = "key_last_showed_ad_pos";

    public static final String KEY_LAST_CLOSE_TAB = "key_last_close_tab"; // 上一次退出所在的maintab
    public static final String KEY_LAST_CLOSE_HOME_ID = "key_last_close_home_id"; // 上一次退出所在的 HomeId

    public static final String KEY_COL_LAST_BEAN = "key_col_last_bean";    // 最后一次播放的在收藏列表中的Bean
    public static final String KEY_COL_LAST_AUDIO_RID = "key_col_last_audio_rid"; // 最后一次播放的在收藏列表中的AudioRid
    public static final String KEY_SHOW_MARK_MUSIC_PIC = "key_show_mark_music_pic"; // 显示音乐封面标记

    /**
     * Key for whether the data-package proxy is enabled.
     */
    public static final String KEY_IS_PKG_FLOW_PROXY_ENABLE = "key_is_pkg_flow_proxy_enable";//流量包代理开启状态
}
