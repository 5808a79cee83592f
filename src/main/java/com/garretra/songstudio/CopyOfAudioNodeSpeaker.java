/*
 * Plays PCM audio through an Android AudioTrack in streaming mode, pulling each block from an
 * input node and an optional render callback. prepare() builds the track from m_streamDescription
 * and starts a feeder thread. That thread idles until startNode() (or play()) puts the track into
 * the playing state, then renders and writes blocks until stopNode() raises shouldStop and joins
 * it. A marker at frame 1 reports the first played frame through onMarkerListen. syncStop() posts
 * the stop through a Handler and tags it with the current signature.
 */
package com.garretra.songstudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import lib.common.base.log.Logger;

public class CopyOfAudioNodeSpeaker extends AudioNode implements AudioTrack.OnPlaybackPositionUpdateListener, Runnable {

	private static final String TAG = "CopyOfAudioNodeSpeaker";

	/**
	 * Called from onMarkerReached, once the playback head reaches frame 1.
	 */
	interface onMarkerListen {
		public void onMarkerFirst();
	}

	/**
	 * Grows by 1024 on every pass that renders, whatever number of bytes is actually written.
	 */
	public int writeSize = 0;

	public CopyOfAudioNodeSpeaker() {
		setType(AudioNodeType.AudioNodeType_Speaker);
	}

	AudioTrack mPlayer;
	AudioNode mInputNode;
	/**
	 * 0 until the first-frame marker fires, 1 after it, and back to 0 in stopNode.
	 */
	int mStatus = 0;
	boolean isRunning = false;

	public int getStatus() {
		return mStatus;
	}

	@Override
	public int render(byte[] buffer, int size) {
		int ret = 0;
		if (mInputNode != null) {
			ret = mInputNode.render(buffer, size);
		}

		// A short read from the input node skips the callback and is passed on as is, so the
		// feeder thread writes only those bytes.
		if (ret < size) {
			return ret;
		}

		if (callback != null) {
			ret = callback.renderCallback(0, buffer, size);
		}

		return ret;
	}

	private int minSize;

	@Override
	public void onPeriodicNotification(AudioTrack track) {

	}

	public void prepare() {
		if (isRunning) {
			return;
		}

		// Any channel count other than 1 is played as stereo, and any mAudioFormat other than 0 as
		// 16-bit PCM.
		int channelConfig = m_streamDescription.mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_OUT_STEREO;

		int format = m_streamDescription.mAudioFormat == 0 ? AudioFormat.ENCODING_PCM_8BIT
				: AudioFormat.ENCODING_PCM_16BIT;

		shouldStop = false;
		// Five times the platform minimum leaves headroom, so the feeder thread can fall behind
		// briefly without the track running dry.
		minSize = AudioTrack.getMinBufferSize(m_streamDescription.mSampleRate,
				channelConfig, format) * 5;

		mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
				m_streamDescription.mSampleRate, channelConfig, format,
				minSize, AudioTrack.MODE_STREAM);

		Logger.debug(TAG, "mPlayer: " + m_streamDescription.mSampleRate
				+ "; channel: " + channelConfig + "; format: " + format);

		// Marker at frame 1, so onMarkerReached fires as soon as the first frame is played.
		mPlayer.setNotificationMarkerPosition(1);
		mPlayer.setPositionNotificationPeriod(512);
		mPlayer.setPlaybackPositionUpdateListener(this);

		// The thread starts at once but only spins on 10 ms sleeps until the track is playing, so
		// prepare() must come before startNode().
		mThread = new Thread(this);
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}

	/**
	 * Incremented by every startNode, so a syncStop message queued before a later start no longer
	 * matches and is ignored.
	 */
	int signature = 0;

	@Override
	public void startNode() {
		if (isRunning) {
			return;
		}

		signature++;
		mPlayer.play();

		Logger.debug("AudioNodeSpeaker", "state" + mPlayer.getPlayState());
		isRunning = true;
	}

	private onMarkerListen markerListen = null;

	public void setOnMarkerListen(onMarkerListen l) {
		this.markerListen = l;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		mStatus = 1;

		Logger.debug("AudioNodeSpeaker",
				"AudioNodeSpeaker onMarkerReached current frames : " + track.getPlaybackHeadPosition());
		if (markerListen != null) {
			markerListen.onMarkerFirst();
		}
	}

	/**
	 * Only pauses while running. play() has no such guard and can resume the track directly.
	 */
	public void pause() {
		if (!isRunning)
			return;

		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	/**
	 * Needs prepare() to have created mPlayer first.
	 */
	public boolean isPlaying() {
		return mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	public boolean isStopped() {
		return mPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED;
	}

	public void play() {
		if (mPlayer != null) {
			mPlayer.play();
		}
	}

	public void syncStop() {
		mHandler.sendEmptyMessage(signature);
	}

	/**
	 * Runs stopNode on the thread whose Looper the Handler was bound to when this object was
	 * created, not on the caller of syncStop.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == signature)
				stopNode();
		}
	};

	@Override
	public void stopNode() {
		Logger.debug("AudioNodeSpeaker", "stopNode");

		if (!isRunning) {
			return;
		}


		// The track is stopped before shouldStop is set and the feeder thread is joined. Once
		// joined, the flags are cleared so a later prepare() can start a fresh thread.
		mPlayer.stop();
		shouldStop = true;

		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mStatus = 0;
		shouldStop = false;
		isRunning = false;
		onFinished();
	}

	RenderCallback callback;

	@Override
	public void setRenderCallback(int i, RenderCallback cb) {
		callback = cb;
	}

	@Override
	public void setInputNode(int i, AudioNode node) {
		mInputNode = node;
	}

	public long getLatency() {
		int channelConfig = m_streamDescription.mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_OUT_STEREO;

		int format = m_streamDescription.mAudioFormat == 0 ? AudioFormat.ENCODING_PCM_8BIT
				: AudioFormat.ENCODING_PCM_16BIT;

		int minSize = AudioTrack.getMinBufferSize(
				m_streamDescription.mSampleRate, channelConfig, format);

		// Integer milliseconds for one minimum buffer. For example, a 7056-byte minimum at 44100
		// Hz with a sample size of 4 gives 7056000 / 176400 = 40 ms.
		long latency = (minSize * 1000 / (m_streamDescription.mSampleRate * m_streamDescription
				.getSampleSize()));

		Logger.debug("AudioNodeSpeaker", "latency: " + latency + "ms");
		return latency;
	}

	Thread mThread;
	boolean shouldStop;

	@Override
	public void run() {
		Logger.debug("AudioNodeSpeaker", "Thread running");
		// One block of 1024 times sampleSize bytes, reused on every pass.
		byte[] data = new byte[1024 * sampleSize];

		int ret = 0;
		boolean first = true;
		while (!shouldStop) {
			// While the track is paused or not yet started, the loop polls every 10 ms instead of
			// rendering.
			if (mPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			writeSize += 1024;
			ret = render(data, 1024 * sampleSize);

			Logger.debug("CopyOfAudioNodeSpeaker", "ret: " + ret);

			if (first) {
				first = false;
			}

			int haswrite = 0;
			// write may accept fewer bytes than offered, so the loop resends the remainder until
			// all ret bytes are queued or write returns an error code.
			while (haswrite < ret) {
				int written = mPlayer.write(data, haswrite, ret - haswrite);
				if (written < 0) {
					break;
				}
				haswrite += written;
				Logger.debug("CopyOfAudioNodeSpeaker", "haswrite: " + haswrite);
			}
		}
		// Stops the track again on exit, also covering a loop ended by shouldStop alone.
		mPlayer.stop();
		Logger.debug("AudioNodeSpeaker", "Thread exit");
	}

	/**
	 * Converts frames to milliseconds. For example, a head position of 22050 at 44100 Hz gives 0.5
	 * * 1000 = 500 ms.
	 */
	public long getCurrentPlaybackTime() {
		if (mPlayer != null) {
			double playbackHeadPosition = mPlayer.getPlaybackHeadPosition();
			return (long) (playbackHeadPosition / m_streamDescription
					.getSampleRate() * 1000);
		}
		return 0;
	}
}
