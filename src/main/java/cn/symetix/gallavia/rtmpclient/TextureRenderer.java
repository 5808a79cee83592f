/*
 * drawFrame copies the first width*height bytes of a frame into a direct buffer on the caller's
 * thread. onDrawFrame, on the GL thread, uploads that buffer as a one-channel texture and draws it
 * on a quad that fills the view. Both methods are synchronized, so a frame is never uploaded while
 * it is being overwritten. The program and texture are made once in onSurfaceCreated.
 */
package cn.symetix.gallavia.rtmpclient;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the latest video frame over the whole view. The frame is YUV420; its brightness plane is
 * shown (as a grey picture).
 */
public class TextureRenderer implements GLSurfaceView.Renderer {
    private static final String VERTEX = "attribute vec4 pos; attribute vec2 uv; varying vec2 v;"
            + " void main() { gl_Position = pos; v = uv; }";
    private static final String FRAGMENT = "precision mediump float; varying vec2 v; uniform sampler2D t;"
            + " void main() { float y = texture2D(t, v).r; gl_FragColor = vec4(y, y, y, 1.0); }";
    /**
     * Four vertices, each x, y, u, v, in strip order: bottom-left, bottom-right, top-left,
     * top-right. v is 1 at the bottom and 0 at the top, so the frame's first row shows at the top.
     */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final Context context;
    private final int index;
    private final FloatBuffer quad;
    private int program;
    private int texture;
    private ByteBuffer frame;
    private int frameWidth, frameHeight;

    public TextureRenderer(Context context, int index) {
        this.context = context;
        this.index = index;
        // GL reads client-side vertex arrays from a direct buffer in native byte order: 16 floats
        // times 4 bytes gives 64 bytes.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /**
     * Keeps a copy of the frame for the next draw.
     */
    public synchronized void drawFrame(int width, int height, byte[] data) {
        // For YUV420 the brightness plane is the first width*height bytes: 640x480 keeps 307200 of
        // the 460800 bytes.
        int size = width * height;
        // The buffer is reallocated only when the frame size changes.
        if (frame == null || frame.capacity() != size) {
            frame = ByteBuffer.allocateDirect(size);
        }
        frame.position(0);
        frame.put(data, 0, Math.min(size, data.length)).position(0);
        frameWidth = width;
        frameHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        texture = tex[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (frame == null) {
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Rows are one byte per pixel, and a width need not be a multiple of 4. With the default
        // 4-byte row alignment, a width such as 642 would be misread.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Re-uploaded on every draw. GL_LUMINANCE spreads each byte over r, g and b, so the
        // shader's .r is the brightness.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, frameWidth, frameHeight, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frame);
        int pos = GLES20.glGetAttribLocation(program, "pos");
        int uv = GLES20.glGetAttribLocation(program, "uv");
        quad.position(0);
        // A stride of 16 bytes is one vertex; position 0 reads x, y and position 2 reads u, v from
        // the same buffer.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        quad.position(2);
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(uv);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int shader(int type, String source) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, source);
        GLES20.glCompileShader(s);
        return s;
    }
}
