package com.gallavia.ksing.utils;

/**
 * Rotates camera frames in semi-planar YUV420 (a Y plane, then interleaved chroma pairs).
 */
public class YuvUtils {

    /**
     * Rotates a width x height frame 90 degrees clockwise; the result is height x width.
     */
    public static byte[] rotate90(byte[] data, int width, int height) {
        // Width and height must be even, and data must hold at least width*height*3/2 bytes: 640 x
        // 480 gives 460,800.
        byte[] out = new byte[width * height * 3 / 2];
        int k = 0;
        for (int x = 0; x < width; x++) {
            // Each source column, read bottom to top, becomes an output row.
            for (int y = height - 1; y >= 0; y--) {
                out[k++] = data[y * width + x];
            }
        }
        int uv = width * height;
        // Chroma pairs move as units over the half-height plane, so U and V stay together.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[k++] = data[uv + y * width + x];
                out[k++] = data[uv + y * width + x + 1];
            }
        }
        return out;
    }

    /**
     * Rotates a width x height frame 90 degrees counter-clockwise; the result is height x width.
     */
    public static byte[] rotate270(byte[] data, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int k = 0;
        // Source columns, from the right and read top to bottom, become output rows.
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                out[k++] = data[y * width + x];
            }
        }
        int uv = width * height;
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                out[k++] = data[uv + y * width + x];
                out[k++] = data[uv + y * width + x + 1];
            }
        }
        return out;
    }
}
