/*
 * An OpenGL ES 2 surface that draws incoming frames through a TextureRenderer, rendering only when
 * drawFrame requests it.
 */
package cn.symetix.gallavia.rtmpclient;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLVideoPlayView extends GLSurfaceView implements VideoPlayerInterface{
	private TextureRenderer mRenderer;
	private TextureRenderer mRenderer2;
	int index = 0;
	public GLVideoPlayView(Context context) {
		super(context);
		mRenderer = new TextureRenderer(context, 0);
		mRenderer2 = new TextureRenderer(context, 1);
		// GLSurfaceView requires the client version to be set before setRenderer is called.
		setEGLContextClientVersion(2);
		index = 0;
		setRenderer(mRenderer);
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	@Override
	public void drawFrame(int wid, int hei, byte[] data) {
		if (mRenderer != null) {
			// The renderer receives the data first, so the render that requestRender schedules
			// shows this frame.
			mRenderer.drawFrame(wid, hei, data);
			requestRender();
		}
	}

	@Override
	public int getwidth() {
		return getWidth();
	}

	@Override
	public int getheight() {
		return getHeight();
	}

}
