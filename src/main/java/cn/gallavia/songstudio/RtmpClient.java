/*
 * Subclasses build the channels in initRtmpClient and assign them to mAudioChannel and
 * mVideoChannel. The base class stores the video settings, gates each push on the pause and node
 * flags, and stops channels and manager together.
 */
package cn.gallavia.songstudio;

import cn.symetix.gallavia.rtmpclient.Channel;
import cn.symetix.gallavia.rtmpclient.PubInterface;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;

/**
 * Publishes the camera frames (and, live, the mixed audio) of a recording through the channels
 * of RtmpClientManager2; pushing can be paused, and video is pushed only while the video node
 * runs.
 */
public abstract class RtmpClient {
	protected int mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality;
	protected Channel mAudioChannel;
	protected Channel mVideoChannel;
	/**
	 * Volatile because the push methods read these flags on other threads, such as the loop in
	 * MixDataThread, while pause and node calls set them elsewhere.
	 */
	protected volatile boolean mPaused = false;
	protected volatile boolean mVideoRunning = false;

	public abstract void initRtmpClient(boolean createLocalFile) throws Exception;

	public void initInOutVideo(int width, int height, int outWidth, int outHeight, int bitRate, int quality) {
		mWidth = width;
		mHeight = height;
		mOutWidth = outWidth;
		mOutHeight = outHeight;
		mBitRate = bitRate;
		mQuality = quality;
		// A subclass calls this before creating its video channel only to store the fields;
		// initRtmpClient applies them to the channel once it exists.
		if (mVideoChannel != null) {
			mVideoChannel.setOutQuality(bitRate, quality);
			mVideoChannel.setInOutSize(width, height, outWidth, outHeight);
		}
	}

	public void updateInOutVideo(int width, int height, int outWidth, int outHeight, int bitRate, int quality) {
		initInOutVideo(width, height, outWidth, outHeight, bitRate, quality);
	}

	public void pushVideo(byte[] data, long time, boolean isLand) {
		if (!mPaused && mVideoRunning && mVideoChannel != null) {
			((PubInterface) mVideoChannel).pushdata(data, data.length, time, false);
		}
	}

	/**
	 * Takes an explicit size because the caller reuses one buffer, and only the first size bytes
	 * are valid.
	 */
	void pushAudio(byte[] data, int size, long time) {
		if (!mPaused && mAudioChannel != null) {
			((PubInterface) mAudioChannel).pushdata(data, size, time, false);
		}
	}

	public void startVideoNode() {
		mVideoRunning = true;
	}

	public void stopVideoNode() {
		mVideoRunning = false;
	}

	public void pausePush() {
		mPaused = true;
	}

	public void resumePush() {
		mPaused = false;
	}

	public void stopRtmpClient() {
		if (mAudioChannel != null) {
			mAudioChannel.stopChannel();
		}
		if (mVideoChannel != null) {
			mVideoChannel.stopChannel();
		}
		RtmpClientManager2 manager = RtmpClientManager2.getInstance();
		// -1 stops and drops every client and all kept audio, so the next session on the same
		// stream id starts empty; any open local file is closed too.
		manager.stopConnect(-1);
		manager.stopLocalFile();
	}
}
