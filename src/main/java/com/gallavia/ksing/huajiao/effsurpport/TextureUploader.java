package com.gallavia.ksing.huajiao.effsurpport;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Uploads pixel data into a new GL texture with linear filtering and edge clamping.
 */
public class TextureUploader {
    /**
     * Returns the texture's name; format is the GL pixel format (e.g. GL_RGBA), one byte per
     * channel.
     */
    public static int uploadTexture(ByteBuffer data, int width, int height, int format) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Rewinds so the upload starts at the first byte, wherever the buffer's position was left.
        data.position(0);
        // The buffer must hold width*height*channels bytes, e.g. 4*4*4 = 64 for a 4x4 GL_RGBA
        // image.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, data);
        return tex[0];
    }
}
