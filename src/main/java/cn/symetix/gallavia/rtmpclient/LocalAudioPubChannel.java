/*
 * Publishes locally captured audio. pushdata passes each buffer to manager2.localpushdata, flagged
 * as audio, for the sid read from mFinger. stopChannel only sets shouldStop, so later pushes are
 * dropped. start and stop forward to startChannel and stopChannel, and startChannel does nothing.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

public class LocalAudioPubChannel extends Channel implements PubInterface {
	private static final String TAG = "LocalAudioPubChannel";
	public LocalAudioPubChannel(String url, String[] params) {
		super(url, params);
	}
	@Override
	public void startChannel() {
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
		shouldStop = true;
	}
	
	@Override
	public void pushdata(byte[] data, int size) {
		// Without a timestamp, the buffer is sent with time 0 and is not marked as the end.
		pushdata(data, size, 0, false);
	}
	
	@Override
	public void pushdata(byte[] data, int size, long time, boolean isEnd) {
		int sid = 0;
		int chanid = 0;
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
		
		// Nothing is sent before a manager is set or after stopChannel has run.
		if (manager2 != null && !shouldStop) manager2.localpushdata(sid, true, data, size, time, isEnd);
	}
	@Override
	public void updateVideoSize(VideoSize audiosize, VideoSize videosize, int vmode,
			int fps) {
		
	}
	@Override
	public void stop() {
		stopChannel();
	}
	@Override
	public void start() {
		startChannel();
	}
	/**
	 * True once manager2 is set, unless mFinger holds a cid that does not parse as an integer.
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
