package com.gallavia.base.bean.enums;

/**
 * Ordinals follow declaration order, so inserting or reordering constants shifts the numbers noted
 * below.
 */
public enum MediaType {
    Audio, Video, Both, VideoHeMissVideo
    //0 音频 1 视频 2 video+audio 3 our video miss video
}
