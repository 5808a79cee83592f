package com.melnodex.child.story.download;

/**
 * The ordinal travels as arg1 of ERROR messages, so reordering changes what receivers decode.
 */
public enum DlError {
	NETWORK_UNAVAILABLE, // 网络不可用
	PARAM_ERROR, // 参数错误
	NOT_ENOUGH_SPACE, // 空间不足
	FILE_NOT_FOUND, // 文件不存在
	FILE_IO_ERROR, // 文件IO错误
	OPEN_CONNECTION_ERROR, // 打开连接错误
	PROTOCOL_ERROR, // 网络协议解析错误
	UNKOWN_FILE_LENGTH, // 文件总长度未知
	GET_NETSTREAM_ERROR, // 获取网络流错误
	DOWNLOAD_IO_ERROR, // 下载IO错误
	DOWNLOAD_WEB_ERROR,

}
