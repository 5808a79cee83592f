package com.melnodex.child.story.download;

/**
 * The ordinal is used as Message.what, so keep the order stable.
 */
public enum DlEvent {
	STATE_CHANGED, // 状态变化
	PROGRESS_REPORT, // 进度变化
	FILELENGTH_REPORT, // 总大小变化
	ERROR, // 错误

}
