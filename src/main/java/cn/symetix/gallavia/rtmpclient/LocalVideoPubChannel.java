/*
 * Publishes local video the same way the audio publisher does. The timestamped pushdata sends each
 * buffer through manager2.localpushdata with the audio flag false, using the sid from mFinger.
 * stopChannel sets shouldStop so later buffers are dropped, and start only calls the empty
 * startChannel.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

public class LocalVideoPubChannel extends Channel implements PubInterface {
	private static final String TAG = "LocalVideoPubChannel";
	public LocalVideoPubChannel(String url, String[] params) {
		super(url, params);
	}
	
	@Override
	public void updateVideoSize(VideoSize audiosize, VideoSize videosize, int vmode,
			int fps) {
		
	}
	
	@Override
	public void startChannel() {
	}
	
	@Override
	public void pushdata(byte[] data, int size) {
	}
	
	@Override
	public void pushdata(byte[] data, int size, long time, boolean isEnd) {
		int sid = 0;
		int chanid = 0;
		// A missing or non-numeric sid leaves 0, so the data then goes out under sid 0.
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try { 
				sid = Integer.parseInt(mFinger.get("sid"));
			}
			catch (Exception e) {
				sid = 0;
			}
		}
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try { 
				chanid = Integer.parseInt(mFinger.get("cid"));
			}
			catch (Exception e) {
			}
		}
		// Buffers are dropped until a manager is set and again once stopChannel has run.
		if (manager2 != null && !shouldStop) manager2.localpushdata(sid, false, data, size, time, isEnd);
	}

	@Override
	public void stop() {
		stopChannel();
	}

	@Override
	public void start() {
		startChannel();
	}


	@Override
	public void stopChannel() {
		int sid = 0;
		int chanid = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try { 
				sid = Integer.parseInt(mFinger.get("sid"));
			}
			catch (Exception e) {
			}
		}
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try { 
				chanid = Integer.parseInt(mFinger.get("cid"));
			}
			catch (Exception e) {
			}
		}
		shouldStop = true;
	}
	/**
	 * Returns false without manager2, or when mFinger holds a cid that is not an integer;
	 * otherwise returns true.
	 */
	@Override
	public boolean isConnected() {
		if (manager2 != null) {
			if (!TextUtils.isEmpty(mFinger.get("cid"))) {
				try { 
					int chanid = 0;
					chanid = Integer.parseInt(mFinger.get("cid"));
				}
				catch (Exception e) {
					return false;
				}
			}
		}
		else {
			return false;
		}
		return true;
	}
}
