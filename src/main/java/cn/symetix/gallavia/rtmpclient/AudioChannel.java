/*
 * Plays a stream's audio. startChannel runs run on its own thread, which opens a 24 kHz stereo
 * 16-bit AudioTrack, pulls PCM blocks from manager or manager2 for the sid and cid read from
 * mFinger, and writes them to the track until shouldStop is set. An optional second thread running
 * DataGetRunnable drives manager2 and turns the track's head position into mPlayTime. Meanwhile
 * run moves mBeginTime so that this clock stays near the stream's timestamps. Loading and playing
 * events go to the listener only on a change of state, followed by error and finish events.
 */
package cn.symetix.gallavia.rtmpclient;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import lib.common.base.log.Logger;

public class AudioChannel extends Channel implements Runnable{
	Thread mThread;
	
	public AudioSubscriber.OnSubscriberListener mListener = null;
	
	/**
	 * run compares against these values so that OnLoading and OnPlaying do not fire again while
	 * the state is unchanged.
	 */
	enum Status {
		STOP,
		PLAY,
		Load,
		NORMAL,
	}
	AudioTrack mPlayer;
	
	boolean isRunning = false;
	public AudioChannel(String url, String []params) {
		super(url, params);
	}

	public AudioChannel(String url, String []params, int sid, int chanid) {
		super(url, params);
		setSid(sid); 

		setCid(chanid);
	}
	public void setListener(AudioSubscriber.OnSubscriberListener listener) {
		mListener = listener;
	}
	public void prepare() {
		if (isRunning) return;
	}
	
	/**
	 * When getData is true, the DataGetRunnable thread is started first; without it, nothing
	 * advances mPlayTime.
	 */
	public void startChannel(boolean getData) {
		if (getData) {
			mGetDataThread = new Thread(getDataRun);
			mGetDataThread.start();
		 }
	 	mThread = new Thread(this);
	 	mThread.start();
	}
	
	@Override
	public void startChannel() {
		startChannel(false);
	}
	
	/**
	 * Only raises the flag. run and DataGetRunnable each check it at the top of their loops, so
	 * they end after the current pass, and run then releases the track.
	 */
	@Override
	public void stopChannel() {
		shouldStop = true;
	}
	
	
	Thread mGetDataThread;
	private Runnable getDataRun = new DataGetRunnable(this);
	
	long mPlayTime = 0;
	long mBeginTime = 0;
	public long getPlayTime() {
		return mPlayTime;
	}
	/**
	 * Asks for five times the minimum buffer and retries with the minimum if that constructor
	 * throws. It returns the minimum size, which run uses as the size of each read.
	 */
	private int initPlayer() {
		int streamType = AudioManager.STREAM_MUSIC;
		int sampleRate = 24000;
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int mode = AudioTrack.MODE_STREAM;
		
		int buffsize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		try {
			mPlayer = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, buffsize * 5, mode);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			mPlayer = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, buffsize, mode);
		}
		Logger.log("luoleiminibuffer", "minBufferSize: " + buffsize);
		return buffsize;
	}
	
	
	@Override
	public void run() {		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		int buffsize = 0;
		buffsize = initPlayer();
		mPlayTime = 0;
		mBeginTime = -1;
		byte[] data = new byte[buffsize * 2];
		
		int sid = 0;
		int cid = 0;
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
				cid = Integer.parseInt(mFinger.get("cid"));
			}
			catch (Exception e) {
				cid = 0;
			}
		}
		
		Log.d("luolei", "xxxxxxxx audio channel begin " + mPlayer.getState() + "; cid = " + cid + "; sid = " + sid);
		
		Status status = Status.NORMAL;
		if (mListener != null && status != Status.Load) {
			mListener.OnLoading(null);
		}
		status = Status.Load;
		
		try {
			Thread.sleep(500);
		} catch (Exception e) {
		}
		
		// playback head positions before and after waiting for empty reads
		long ss = 0;
		long ee = 0;
		int getCount = 0;
		int emptyCount = -1;
		int failCount = 0;
		
		while (true) {
			if (shouldStop) {
				break;
			}
			int rsize = buffsize * 1;
			if (getCount == 0) {
				Logger.log("luolei", "audio channel run rsize: " + 0);
			}
			
			int size = 0;
			if (manager != null) {
				size = manager.pulldata(sid, data, rsize);
			}
			
			DataSizeTime dst = null;
			if (manager2 != null) {
				dst = manager2.pulldatatime(cid, sid, data, rsize, true);
				if (getCount == 0 && dst != null) {
					Logger.log("luoleiAudioChannel", "jni_pulldatatime end: " + dst + "; ; playtime: " + mPlayTime + "; chatime: " + (dst.time - mPlayTime) );
				}
				if (dst != null) {
					size = dst.size;
					if (dst.time > 0) {
						if (mBeginTime < 0) {
							mBeginTime = dst.time;
						}
						else {
							// shift the start time when the stream runs ahead of playback
							if (mPlayTime - mBeginTime > 0 && dst.time - mPlayTime > 500) {
								Logger.log("luoleiAudioChannel", "adjust time: " + mBeginTime + "; +time" + (dst.time - mPlayTime - 600));
								// Example: mPlayTime 10000 and dst.time 10800 give a lead of 800,
								// so mBeginTime grows by 300 and mPlayTime moves 300 ms later,
								// leaving a 500 ms lead.
								mBeginTime += dst.time - mPlayTime - 500;
							}
						}
					}
				}
			}
			
			if (getCount == 0) {
				Logger.log("luoleiAudioChannel", "audio channel run rsize: " + size);
			}
			
			// getCount cycles through 0..51, so the size logs above appear once every 52 passes.
			if (getCount > 50) {
				getCount = 0;
			} else {
				getCount++;
			}
			
			// An empty read counts as a stall only when the head position did not move during the
			// 50 ms wait. While the track is not playing, ss and ee keep their last values, which
			// also counts as no movement.
			if (size == 0) {
				if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					ss = mPlayer.getPlaybackHeadPosition();
				}
				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
				if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					ee = mPlayer.getPlaybackHeadPosition();
				}
				Logger.log("luolei", "read size = 0; sizeCount: " + emptyCount + "; positon: " + ee + "; lastposion: " + ss);
				if (ee - ss <= 0) {
					emptyCount++;
				}
				// Because emptyCount starts at -1, an empty read before any stall sets the Load
				// state. After that, it takes emptyCount passing 5, and past 150 every further
				// empty pass sends OnError(null, 0). A successful read on an initialized track
				// resets the count to 0.
				if (emptyCount > 5 || emptyCount == -1) {
					if (mListener != null && status != Status.Load) {
						mListener.OnLoading(null);
					}
					status = Status.Load;
				}
				if (emptyCount > 150) {
					if (mListener != null) mListener.OnError(null, 0);
				}
				continue;
			}

			if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
				if (mListener != null && status != Status.PLAY) {
					mListener.OnPlaying(null);
				}
				status = Status.PLAY;
				
				if (size > 0) {
					if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
						if (mPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
							mPlayer.write(data, 0, size);
							mPlayer.play();
						}
						else {
							mPlayer.write(data, 0, size);
						}
					}
					else {
						shouldStop = true;
					}
				}
				else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				emptyCount = 0;
			} else {
				Logger.log("luolei", "mPlayer getState: " + mPlayer.getState());
				try { 
					Thread.sleep(100);
				}
				catch (Exception e) {
					
				}
				// The track state is retried once per 100 ms pass. On the twelfth failing pass,
				// OnError with code 100 is sent and the loop ends; failCount is only ever
				// incremented.
				if (failCount > 10) {
					buffsize = initPlayer();
					mListener.OnError(null, 100);
					shouldStop = true;
					break;
				}
				failCount++;
			}
		}
		
		// Reached on every exit from the loop: the listener gets OnFinish, and the track is
		// stopped unless uninitialized, then released.
		if (mListener != null) {
			mListener.OnFinish(null);
		}
		if (mPlayer != null) {
			if (mPlayer.getState() != AudioTrack.STATE_UNINITIALIZED) {
				mPlayer.stop();
			}
			
			mPlayer.release();
		}
	}

}
