package com.melnodex.child.story.media.playlist;

/**
 * Reasons a playback attempt can fail.
 */
public enum PlayerError {
	/**文件没有存在*/
	File_NotFound,
	/**文件格式不支持*/
	FileType_NotSupported,
	/**重试没能解决的错误*/
	Retry_Error,
	/**播放器未知错误*/
	MediaPlayer_Error,
	/**网络错误*/
	Network_Error,
	/**SD 卡读取错误*/
	SD_Error,
	Not_Enough_Space ;
}
