/*
 * Decodes a video file through native code into a frame queue. The constructor opens the file and
 * gets its frame size, startDecode runs a thread that fills the queue, and readVideo takes a frame
 * without waiting, returning null when none is ready. The queue holds at most 10 frames, so
 * decoding blocks while the consumer lags.
 */
package cn.symetix.gallavia.rtmpclient;

import lib.common.base.log.Logger;

import java.util.concurrent.ArrayBlockingQueue;

public class FileInStream implements Runnable {

	static {
		System.loadLibrary("openh264");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("rtmp_jni");
	}
	
	public static final String TAG = "FileInStream";
	ArrayBlockingQueue<VideoFrame> mVideoBuffer = new ArrayBlockingQueue<VideoFrame>(10);
	volatile boolean mRunning = false;
	private Thread mThread = null;
	private String mFile = null;
	private VideoFrameSize mVideoSize = null;
	public FileInStream(String url) {
		mFile = url;
		
		mVideoSize = initfile(mFile);
	}
	
	public VideoFrame readVideo() {
		return mVideoBuffer.poll();
	}
	
	public void startDecode() {
		mRunning = true;
		mThread = new Thread(this);
		mThread.start();
	}
	
	/**
	 * Needs startDecode to have run, since mThread is used directly. interrupt wakes a blocked put
	 * or sleep, and join waits for the thread to finish.
	 */
	public void stopDecode() {
		mRunning = false;
		mThread.interrupt();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mThread = null;
	}
	
	@Override
	public void run() {
		Logger.log(TAG, "begin readFrame");
		while (mRunning) {
			if (mVideoSize == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			}
			
			// YUV420 frame: width * height * 3 / 2 bytes
			byte[] data = new byte[mVideoSize.height * mVideoSize.width * 3 / 2];
			VideoFrameSize vfs = readFrame(data);
						
			if (vfs != null) {
				Logger.log(TAG, "read frame: " + vfs.width + "x" + vfs.height + "; time: " + vfs.mCurrent);
				VideoFrame vf = new VideoFrame(vfs, data);
				try {
					mVideoBuffer.put(vf);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A frame flagged as the end is still queued before the loop stops and the native
				// side is closed.
				if (vfs.isEnd == 1) {
					Logger.log(TAG, "decode end");
					break;
				}
			}			
		}
		mRunning = false;
		close();
	}
	
	private native VideoFrameSize readFrame(byte[]out);
	
	private native VideoFrameSize initfile(String fileName);
	private native void close();
}
