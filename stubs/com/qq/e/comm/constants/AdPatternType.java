// Stand-in for the GDT (Tencent) ad SDK: there is no ad server here, so every load answers "no ad".
package com.qq.e.comm.constants;

public interface AdPatternType {
    int NATIVE_VIDEO = 2;
}
