package com.melnodex.child.story.download;

/**
 * The ordinal travels as arg1 of STATE_CHANGED messages, so keep the order stable.
 */
public enum DlState {
	WAITING, // 等待下载
	PREPARING, // 准备下载
	COMPELETED, // 下载完成
	DOWNLODING, // 正在下载
	FAILED, // 下载失败
	PAUSE, // 暂停中
	DELET, // 删除

}
