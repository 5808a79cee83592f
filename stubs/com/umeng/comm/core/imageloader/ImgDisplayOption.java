// SKELETON
package com.umeng.comm.core.imageloader;

public class ImgDisplayOption {
}
