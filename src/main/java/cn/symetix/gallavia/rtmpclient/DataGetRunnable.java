/*
 * Background loop for AudioChannel that runs every 10 ms until the channel's shouldStop is set. On
 * each pass it lets manager2 fetch data for the channel's cid and sid. While the track plays, it
 * also sets mPlayTime in ms from the head position plus mBeginTime.
 */
package cn.symetix.gallavia.rtmpclient;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

class DataGetRunnable implements Runnable {

	final AudioChannel audioChannel;
	DataGetRunnable(AudioChannel channel) {
		audioChannel = channel;
	}
	@Override
	public void run() {
		int sid = 0;
		int cid = 0;
		// Ids that are missing or not numeric stay 0.
		if (!TextUtils.isEmpty(audioChannel.mFinger.get("sid"))) {
			try { 
				sid = Integer.parseInt(audioChannel.mFinger.get("sid"));
			}
			catch (Exception e) {
				sid = 0;
			}
		}
		if (!TextUtils.isEmpty(audioChannel.mFinger.get("cid"))) {
			try { 
				cid = Integer.parseInt(audioChannel.mFinger.get("cid"));
			}
			catch (Exception e) {
			}
		}
		Log.d("luolei", "xxxxxx audio track runget data");
		while (true) {
			if (audioChannel.shouldStop) break;
			if (audioChannel.manager2 != null) audioChannel.manager2.rungetdata(cid, sid, true);
			if (audioChannel.mPlayer != null && audioChannel.mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				// Example: 48000 frames at a 24000 Hz rate give 2000 ms, which is then added to
				// mBeginTime.
				audioChannel.mPlayTime = (long)((float)audioChannel.mPlayer.getPlaybackHeadPosition() 
						/ audioChannel.mPlayer.getPlaybackRate() * 1000) + audioChannel.mBeginTime;	// ms
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		Log.d("luolei", "xxxxxx audio track runget data end");
	}

}
