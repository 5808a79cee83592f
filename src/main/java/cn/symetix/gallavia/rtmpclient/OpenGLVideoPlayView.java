package cn.symetix.gallavia.rtmpclient;

import android.opengl.GLSurfaceView;

import project.android.imageprocessing.input.YUVInput;

/**
 * Hands frames to YUVInput as YUV data. The size getters report the input's width and height.
 */
public class OpenGLVideoPlayView extends YUVInput implements VideoPlayerInterface {
	public OpenGLVideoPlayView(GLSurfaceView glSurfaceView) {
		super(glSurfaceView);
	}

	@Override
	public void drawFrame(int wid, int hei, byte[] data) {
		setYuvData(data, wid, hei);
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
