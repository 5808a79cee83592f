package com.melnodex.child.story.download;

/**
 * Order matters: onError sends ordinal() as the message arg1, so inserting or reordering constants
 * changes the codes that handlers receive.
 */
public enum DownloadError {
    NETWORK_UNAVAILABLE, // 网络不可用
    PARAM_ERROR,           //  参数错误，包括URL和保存路径
    NOT_ENOUGH_SPACE,              //  磁盘空间不足
    FILE_NOT_FOUND,                      //  指定的文件不存在
    FILE_IO_ERROR,                  //  读写IO异常
    OPEN_CONNECTION_ERROR,    //  创建与服务器的连接异常
    PROTOCOL_ERROR,                     //  与服务器通信协议异常
    UNKOWN_FILE_LENGTH,        //  未知的文件大小
    GET_NETSTREAM_ERROR,      //  获取网络流异常
    DOWNLOAD_IO_ERROR,            //  读取网络流的IO错误
    DOWNLOAD_WEB_ERROR,            //  其他复杂情况下的异常
}
