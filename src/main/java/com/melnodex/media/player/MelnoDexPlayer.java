/*
 * Plays AAC or MP3 files through AudioTrack, with decoding and playback on two threads that share
 * one PCM buffer. setDataSource picks a decoder by extension and loads it. It then sizes the
 * AudioTrack and pcmBuffer and starts DecodeThread and PlayThread. decodeFrame fills the buffer
 * only when pcmCount is zero, and writePcm drains it only when it is nonzero. Both synchronize on
 * the player and hand off with wait/notifyAll. stop sets the stopped flag, interrupts and joins
 * both threads, then releases the decoder and track.
 */
package com.melnodex.media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.media.decoder.AudioDecoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;

/**
 * 声音播放
 * 解码和播放放到两个线程中进行处理
 *
 */
public class MelnoDexPlayer extends BaseMediaPlayer {

	/**
	 * Power of two, so the mask below rounds a size up to a multiple of it.
	 */
	private static final int BLOCK_SIZE = 4096;

	private AudioDecoder decoder;
	private final Object trackLock = new Object();
	private AudioTrack audioTrack = null;
	private final Object decoderLock = new Object();
	private short[] pcmBuffer = null;
	/**
	 * Number of shorts in pcmBuffer not yet written to the track; zero means the decoder may
	 * refill it.
	 */
	private int pcmCount = 0;

	private boolean stopped = false;
	private boolean endOfStream = false;

	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;

	@Override
	public int getCurrentPosition() {
		return decoder == null ? 0 : decoder.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		// The decoder's duration multiplied by 1000.
		return decoder == null ? 0 : decoder.getDuration() * 1000;
	}

	@Override
	public int getBufferedPercentage() {
		return 0;
	}

	@Override
	public void pause() {
		if (isPlaying()){
			setStatus(3);
			synchronized (trackLock) {
				if (audioTrack != null) {
					try {
						audioTrack.pause();
					} catch (IllegalStateException e1) {
						return;
					}
				}
			}
		}
	}

	@Override
	public boolean setDataSource(String path) {
		stop();
		// stop leaves stopped true, so it is reset here or the new threads' loops would exit at
		// once.
		stopped = false;
		int index = path.lastIndexOf(".");
		if (index != -1) {
			String ext = path.substring(index + 1);
			if (decoder != null) {
				String[] supportExtensions = decoder.getSupportedExtensions();

				boolean used2Decode = false;
				for (int i = 0; i < supportExtensions.length; i++) {
					if (supportExtensions[i].equalsIgnoreCase(ext)) {
						used2Decode = true;
						break;
					}
				}

				if (!used2Decode) {
					decoder = null;
				}
			}

			if (decoder == null) {
				// Extensions match case-insensitively, so "a.MP3" picks the MP3 decoder. Any other
				// extension, or a path without a dot, returns false.
				if (ext.equalsIgnoreCase("aac")) {
					decoder = new NativeAACDecoder();
				} else if (ext.equalsIgnoreCase("mp3")) {
					decoder = new NativeMP3Decoder();
				} else {
					return false;
				}
			}

			setStatus(1);

			int channelCount;
			int sampleRate;
			int bitRate;
			int duration;
			int width;
			synchronized (decoderLock) {
				if (decoder.load(path) == -1) {
					setStatus(0);
					return false;
				}

				// check the data format
				channelCount = decoder.getChannels();
				sampleRate = decoder.getSampleRate();
				bitRate = decoder.getBitrate();
				duration = decoder.getDuration();
				width = decoder.getSampleWidth();
				// A zero in any reported format value rejects the file, and status returns to 0.
				if (channelCount == 0 || sampleRate == 0 || bitRate == 0
						|| duration == 0 || width == 0) {
					setStatus(0);
					return false;
				}
			}

			final int channelConfig = channelCount > 1 ?
					AudioFormat.CHANNEL_CONFIGURATION_STEREO :
						AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int minSize = AudioTrack.getMinBufferSize(sampleRate,
					channelConfig,
					AudioFormat.ENCODING_PCM_16BIT);
			final int BUFFER_SIZE = minSize * 2;
			if (BUFFER_SIZE == AudioTrack.ERROR_BAD_VALUE ||
					BUFFER_SIZE == AudioTrack.ERROR) {
				if (onErrorListener != null)
					onErrorListener.onError(this,BUFFER_SIZE, 0);
				setStatus(0);

				return false;
			}

			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate,
						channelConfig,
						AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE,
						AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				if (onErrorListener != null)
					onErrorListener.onError(this, -1, 0);
				setStatus(0);

				return false;
			}
			if (audioTrack == null) {
				if (onErrorListener != null)
					onErrorListener.onError(this, -1, 0);
				setStatus(0);

				return false;
			}

			// 申请足够多的内存，以放下两个缓冲区
			int newSize = (BUFFER_SIZE / 2 + BLOCK_SIZE - 1) & (~(BLOCK_SIZE - 1));
			if (pcmBuffer == null || pcmBuffer.length != newSize) {
				pcmBuffer = null;
				pcmBuffer = new short[newSize];
			}

			setStatus(2);
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(this);
			}

			// Without autoPlay the status is 3, and PlayThread sits in its pause loop until start
			// is called.
			if (autoPlay) {
				synchronized (trackLock) {
					try {
						audioTrack.play();
					} catch (IllegalStateException e) {
						return false;
					}
				}

				setStatus(4);
				if (onInfoListener != null)
					onInfoListener.onInfo(this, 0, 1);
			} else {
				setStatus(3);
			}

			// Threads start only after the track and buffer exist, because writePcm uses both
			// without null checks.
			decodeThread = new DecodeThread();
			decodeThread.setName("decode_thread");
			playThread = new PlayThread();
			playThread.setName("play_thread");

			decodeThread.start();
			playThread.start();

			return true;
		}

		return false;
	}

	@Override
	public boolean setDataSourceUri(String url) {
		// no impl uri
		return false;
	}

	
	@Override
	public void release() {
		stop();

		onCompletionListener = null;
		onErrorListener = null;
		onPreparedListener = null;
		onBufferingUpdateListener = null;
		onInfoListener = null;
	}

	@Override
	public void stop() {
		requestStop();

		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			decodeThread = null;
		}

		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			playThread = null;
		}

		// Decoder and track are released after the threads are joined, so neither thread touches
		// them during release.
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.release();
			}
			pcmCount = 0;
			endOfStream = false;
			decoder = null;
		}
		synchronized (trackLock) {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}
		
		this.setStatus(0);
	}

	@Override
	public void start() {
		// Only resumes from pause; in any other state the call does nothing.
		if (isPaused()) {
			synchronized (trackLock) {
				if (audioTrack != null) {
					try {
						audioTrack.play();
					} catch (IllegalStateException e1) {
						return;
					}
				}
			}

			setStatus(4);
		}
	}

	@Override
	public void seekTo(int msec) {
		// decoderLock keeps a seek from running during readSamples in decodeFrame.
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.seekTo(msec);
			}
		}
	}

	@Override
	public void setLooping(boolean looping) {

	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {

	}

	@Override
	public void setVolume(float left, float right) {
		if (audioTrack != null)
			audioTrack.setStereoVolume(left, right);
	}

	private synchronized void writePcm() {
		// Waits in 10 ms slices. wait releases the player monitor, so decodeFrame can fill the
		// buffer meanwhile.
		while (pcmCount == 0 && !endOfStream) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}

		if (pcmCount > 0) {
			int written = 0;
			synchronized (trackLock) {
				// Returning while paused leaves pcmCount set, so the same samples are written
				// after resume.
				if (isPaused()) {
					return;
				}
				written = audioTrack.write(pcmBuffer, 0, pcmCount);
			}
			// On an error pcmCount is kept, so the same samples are tried again on the next call.
			if (written == AudioTrack.ERROR_INVALID_OPERATION ||
					written == AudioTrack.ERROR_BAD_VALUE)  {
				if (onErrorListener != null)
					onErrorListener.onError(this, written, 0);

				return;
			}
			pcmCount = 0;
		}
		notifyAll();
	}

	/**
	 * 单独启动一个解码线程，专门用来进行数据解码
	 *
	 */
	class DecodeThread extends Thread {

		private boolean finished = false;

		@Override
		public void run() {
			super.run();
			while (!stopped) {
				// finished turns true only after a decode returned zero samples and the decoder
				// reported end of file. Completion is then signalled from this thread.
				if (finished) {
					setStatus(5);
					if (onCompletionListener != null) {
						onCompletionListener.onCompletion(MelnoDexPlayer.this);
					}

					break;
				}

				if (isStopped()) {
					break;
				}
				int samples = decodeFrame();

				if (samples == 0) {
					finished = isEndOfStream();
				}

				try {
					Thread.sleep(30);
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	private synchronized int decodeFrame() {
		while (pcmCount > 0) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}

		int channels = 0;

		synchronized (decoderLock) {
			// Zero samples with isEndOfFile sets endOfStream, which lets writePcm stop waiting for
			// data.
			pcmCount = decoder.readSamples(pcmBuffer);
			if (pcmCount == 0) {
				endOfStream = decoder.isEndOfFile();
			} else {
				channels = decoder.getChannels();
			}
		}
		int totalSamples = 0;
		if (pcmCount > 0 && channels > 0) {
			// Per-channel count: 2048 shorts in stereo gives 1024.
			totalSamples = pcmCount / channels;
		}

		notifyAll();

		return totalSamples;
	}

	/**
	 * 单独启动一个播放线程，专门用来播放数据
	 *
	 */
	class PlayThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!stopped) {
				if (isStopped())
					break;

				// An interrupt from stop ends the thread during this sleep.
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}

				writePcm();

				try {
					Thread.sleep(20);
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	private boolean isEndOfStream() {
		return endOfStream;
	}

	public void requestStop() {
		stopped = true;
	}
}
