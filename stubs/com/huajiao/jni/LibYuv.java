// Stand-in for the camera effects' native YUV helper (com.huajiao.jni): turns an NV21 frame by
// 0/90/180/270 degrees and scales it (nearest pixel) into dst, mirrored when flip != 0.
package com.huajiao.jni;

public final class LibYuv {
    /** The last argument (the native pixel format) is not used here. */
    public static void turnAndRotation(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth,
                                       int dstHeight, int rotation, int flip, int format) {
        boolean swap = rotation == 90 || rotation == 270;
        int turnedW = swap ? srcHeight : srcWidth, turnedH = swap ? srcWidth : srcHeight;
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                int[] s = source(x * turnedW / dstWidth, y * turnedH / dstHeight, srcWidth, srcHeight, rotation, flip != 0, turnedW);
                dst[y * dstWidth + x] = src[s[1] * srcWidth + s[0]];
            }
        }
        int uv = dstWidth * dstHeight, srcUv = srcWidth * srcHeight;
        for (int y = 0; y < dstHeight / 2; y++) {
            for (int x = 0; x < dstWidth / 2; x++) {
                int[] s = source(x * 2 * turnedW / dstWidth, y * 2 * turnedH / dstHeight, srcWidth, srcHeight, rotation, flip != 0, turnedW);
                int from = srcUv + (s[1] / 2) * srcWidth + (s[0] / 2) * 2;
                int to = uv + y * dstWidth + x * 2;
                dst[to] = src[from];
                dst[to + 1] = src[from + 1];
            }
        }
    }

    /** The source pixel of a pixel of the turned image. */
    private static int[] source(int x, int y, int w, int h, int rotation, boolean mirror, int turnedW) {
        if (mirror) x = turnedW - 1 - x;
        switch (rotation) {
            case 90: return new int[]{y, h - 1 - x};
            case 180: return new int[]{w - 1 - x, h - 1 - y};
            case 270: return new int[]{w - 1 - y, x};
            default: return new int[]{x, y};
        }
    }
}
