package com.melnodex.child.story.media.data;

/**
 * 播放故事，音频、视频所有的错误列举
 */
public enum PlayError {
    /**
     * The constants carry no data, so callers tell errors apart only by the constant itself.
     */
    File_NotFound,
    // 播放本地音频, 音频文件不能被识别
    FileType_NotSupported,
    // 重试失败
    Retry_Error,
    // 播放器错误
    MediaPlayer_Error,
    // 网络错误
    Network_Error,
    // SD 卡不存在错误
    SD_Error,
    // 剩余空间不足错误
    Not_Enough_Space
}
