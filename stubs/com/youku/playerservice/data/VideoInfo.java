// Stand-in for the Youku player service's video data (com.youku.playerservice.data.VideoInfo).
package com.youku.playerservice.data;

public class VideoInfo {
}
