// SKELETON
package com.huajiao.jni;

public class LibYuv {
}
