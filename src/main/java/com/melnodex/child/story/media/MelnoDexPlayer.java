/*
 * Plays local AAC or MP3 files by decoding them natively and streaming 16-bit PCM into an
 * AudioTrack. play picks a decoder from the extension, checks the stream metadata, builds the
 * track and a PCM buffer, then starts a decode thread and a play thread. The two threads pass one
 * buffer back and forth: decodeChunk fills it only when pcmLength is 0, and writePcmToTrack drains
 * it only when it is not, both synchronized on the player. decoderLock and trackLock guard the
 * decoder and the track, and reset stops both threads before releasing them.
 */
package com.melnodex.child.story.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.base.log.AppLog;
import com.melnodex.media.decoder.AudioDecoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;

public class MelnoDexPlayer extends PlayerCore {
	private static final String TAG = "MelnodexAudioPlayer";
	private AudioTrack audioTrack ;
	private AudioDecoder decoder;
	private final Object trackLock = new Object();
	private final Object decoderLock = new Object();

	/**
	 * One buffer is shared by both threads; pcmLength counts its valid samples, and 0 means the
	 * decoder may refill it.
	 */
	private short[] pcmBuffer = null;
	private static final int BLOCK_SIZE = 4096;
	private int pcmLength = 0;
	private boolean playOver = false;
	private boolean decodeFinished = false;
	private DecodeThread decodeThread = null;
	private PlayThread playThread = null;
	private final Object stateLock = new Object();

	public MelnoDexPlayer() {
		audioTrack = null;
	}

	@Override
	public void pause() {
		AppLog.debug(TAG, "func: pause");
		if (isPlaying()) {
			setState(3);
			synchronized (this.trackLock) {
				if (this.audioTrack != null) {
					try {
						this.audioTrack.pause();
					} catch (IllegalStateException e) {
						AppLog.error(e);
					}
				}
			}
		}
	}

	@Override
	public boolean play(String mediaPath) {
		boolean isDefaultOK = false;
		// Tears down any earlier playback first, so each call starts with no threads, decoder or
		// track; playOver is then cleared so the new threads' loops can run.
		reset();
		playOver = false;
		// The type is the text after the last dot, so "Story.MP3" gives "MP3" and selects the MP3
		// decoder; a path with no dot or with another extension returns false.
		int index = mediaPath.lastIndexOf(".");
		if (index != -1) {
			String type = mediaPath.substring(index + 1);
			if (decoder != null) {
				String[] formats = decoder.getSupportedFormats();
				boolean useCurrentDecoder = false;
				for (int i = 0; i < formats.length; i++) {
					if (formats[i].equalsIgnoreCase(type)) {
						useCurrentDecoder = true;
						AppLog.debug(TAG, "useCurrentDecoder = true!");
						break;
					}
				}
				if (!useCurrentDecoder) {
					decoder = null;
				}
			}
			if (decoder == null) {
				if (type.equalsIgnoreCase("aac")) {
					decoder = new NativeAACDecoder();
				} else if (type.equalsIgnoreCase("mp3")) {
					decoder = new NativeMP3Decoder();
				} else {
					return isDefaultOK;
				}
			}
			setState(1);
			AppLog.debug(TAG, "play, now load file.");
			int chNum;
			int sampleRate;
			int bitRate;
			int duration;
			int samplePerFame;
			synchronized (decoderLock) {
				if (decoder.load(mediaPath) == -1) {
					setState(0);
					return isDefaultOK;
				}
				chNum = decoder.getChannelNum();
				sampleRate = decoder.getSampleRate();
				bitRate = decoder.getBitrate();
				duration = decoder.getDuration();
				samplePerFame = decoder.getSamplePerFrame();
				// A zero in any of these metadata fields marks the stream as unusable, and play
				// aborts with state 0.
				if (chNum == 0 || sampleRate == 0 || bitRate == 0
						|| duration == 0 || samplePerFame == 0) {
					setState(0);
					return isDefaultOK;
				}
			}
			final int channel = chNum <= 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
					: AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			final int bits = AudioFormat.ENCODING_PCM_16BIT;
			AppLog.debug(TAG, "play, finish loading file.");
			AppLog.debug(TAG, "ChannelNum: " + chNum + "  SampleRate: "
					+ sampleRate + "  Bitrate: " + bitRate + "  Duration: "
					+ duration + " SamplePerFame: " + samplePerFame);
			// The track buffer is twice the platform minimum; an error code from getMinBufferSize
			// is passed to the error listener instead.
			int bufSize = AudioTrack.getMinBufferSize(sampleRate, channel, bits)<<1;
			if (bufSize == AudioTrack.ERROR_BAD_VALUE
					|| bufSize == AudioTrack.ERROR) {
				if (errorListener != null) {
					errorListener.onError(this, bufSize, 0);
				}
				setState(0);
				return isDefaultOK;
			}
			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate, channel, bits, bufSize,
						AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				AppLog.error(e);
				if (errorListener != null) {
					errorListener.onError(this, -1, 0);
				}
				setState(0);
				return isDefaultOK;
			}
			if (audioTrack == null) {
				if (errorListener != null) {
					errorListener.onError(this, -1, 0);
				}
				setState(0);
				return isDefaultOK;
			}
			// Example: a minimum of 7000 bytes gives bufSize 14000; half is 7000 samples, plus
			// 4095 is 11095, and clearing the low 12 bits gives 8192, a whole number of
			// 4096-sample blocks at least as large in bytes as the track buffer.
			int decBufSize = (bufSize >> 1) + BLOCK_SIZE - 1;// 向上取整到BLOCK_SIZE
			decBufSize = decBufSize & ~(decBufSize & (BLOCK_SIZE - 1));// 按BLOCK_SIZE边界对齐
			if (pcmBuffer == null || pcmBuffer.length != decBufSize) {
				pcmBuffer = null;
				pcmBuffer = new short[decBufSize];
			}
			setState(2);
			if (preparedListener != null) {
				preparedListener.onPrepared(this);
			}
			// With autoPlay off the track is not started, and state 3, the same state pause sets,
			// lets resume start it later.
			if (autoPlay) {
				synchronized (this.trackLock) {
					try {
						audioTrack.play();
					} catch (IllegalStateException e) {
						return isDefaultOK;
					}
				}
				setState(4);
				if (infoListener != null) {
					infoListener.onInfo(this, 0, 1);
				}
			} else {
				setState(3);
			}
			decodeThread = new DecodeThread();
			decodeThread.setName("decode_thread");
			playThread = new PlayThread();
			playThread.setName("play_thread");
			decodeThread.start();
			playThread.start();
			isDefaultOK = true;
		}
		return isDefaultOK;
	}

	@Override
	public boolean prepare(String url) {
		return false;
	}

	@Override
	public void release() {
		AppLog.verbose(TAG, "func: release");
		reset();
		preparedListener = null;
		completionListener = null;
		errorListener = null;
		bufferingListener = null;
		infoListener = null;
	}

	@Override
	public void reset() {
		AppLog.verbose(TAG, "func: reset");
		// playOver is set first so both loops stop; the threads are then interrupted and joined
		// before the decoder and track are released, so neither thread touches a released object.
		setPlayOver();
		if (decodeThread != null && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
			}
			decodeThread = null;
		}
		if (playThread != null && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
			}
			playThread = null;
		}
		synchronized (decoderLock) {
			if (decoder != null) {
				decoder.release();
			}
			pcmLength = 0;
			decodeFinished = false;
			decoder = null;
		}
		synchronized (trackLock) {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}
		setState(0);
		AppLog.debug(TAG, "leave reset.");
	}

	@Override
	public void resume() {
		AppLog.debug(TAG, "func: resume");
		if (!isPaused()) {
			AppLog.debug(TAG, "not paused");
			return;
		}
		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					this.audioTrack.play();
				} catch (IllegalStateException e) {
					AppLog.error(e);
					return;
				}
			}
		}
		setState(4);
	}

	@Override
	public int getCurrentPosition() {
		if (decoder == null) {
			return 0;
		}
		return decoder.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		if (decoder == null) {
			return 0;
		}
		// The decoder's duration is multiplied by 1000, so 180 is reported as 180000.
		return decoder.getDuration() * 1000;
	}

	@Override
	public int getBufferPercent() {
		return 0;
	}

	@Override
	public void seekTo(int size) {
		synchronized (this.decoderLock) {
			if (decoder != null) {
				this.decoder.seekTo(size);
			}
		}
	}

	@Override
	public void setLooping(boolean loop) {
	}

	@Override
	public void setVisible(boolean show) {
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (this.audioTrack != null) {
			this.audioTrack.setStereoVolume(leftVolume, rightVolume);
		}
	}

	class PlayThread extends Thread {
		PlayThread() {
		}

		@Override
		public void run() {
			super.run();
			// Loops until reset sets playOver or the state counts as stopped. It polls every 100
			// ms while paused and sleeps 20 ms between writes, and an interrupt during any sleep
			// ends the thread.
			while (!playOver && !isStopped()) {
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						AppLog.error(e);
						return;
					}
				}
				writePcmToTrack();
				try {
					Thread.sleep(20);
				} catch (Exception e1) {
					return;
				}
			}
		}
	}

	class DecodeThread extends Thread {
		private boolean finished = false;

		DecodeThread() {
		}

		@Override
		public void run() {
			super.run();
			AppLog.debug(TAG, "mPlayOver = " + playOver);
			// Decodes a chunk about every 30 ms. Once a chunk yields no samples and the decoder
			// reports it is finished, it sets state 5, calls the completion listener once and
			// exits.
			while (!playOver) {
				if (finished) {
					AppLog.debug(TAG, "finish decoding!");
					setState(5);
					if (completionListener != null) {
						completionListener.onCompletion(MelnoDexPlayer.this);
					}
					break;
				} else if (isStopped()) {
					break;
				} else {
					if (decodeChunk() == 0) {
						finished = isDecodeFinished();
					}
					try {
						Thread.sleep(30);
					} catch (Exception e1) {
						break;
					}
				}
			}
			AppLog.warn(TAG, "decoder is stopping...");
		}
	}

	private synchronized void writePcmToTrack() {
		// Waits in 10 ms steps, releasing the monitor so decodeChunk can fill the buffer, until
		// samples exist or decoding has finished.
		while (pcmLength == 0 && !decodeFinished) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		int writeState = 0;
		if (pcmLength > 0) {
			synchronized (this.trackLock) {
				// Checked under trackLock, which pause also holds while pausing the track; when
				// paused, the buffered samples are kept for a later call.
				if (isPaused()) {
					return;
				}
				writeState = audioTrack.write(pcmBuffer, 0, pcmLength);
			}
			// On a write error the listener is told and pcmLength stays unchanged, so the same
			// samples are offered again on the next call.
			if (writeState == AudioTrack.ERROR_INVALID_OPERATION
					|| writeState == AudioTrack.ERROR_BAD_VALUE) {
				if (errorListener != null) {
					errorListener.onError(this, writeState, 0);
				}
				return;
			}
			pcmLength = 0;
		}
		notifyAll();
	}

	private synchronized int decodeChunk() {
		// Waits until the play thread has drained the buffer, so new samples never overwrite ones
		// not yet written.
		while (pcmLength > 0) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}
		int channels = 0;
		synchronized (decoderLock) {
			// Only a read of 0 samples updates decodeFinished from the decoder.
			pcmLength = decoder.readSamples(pcmBuffer);
			if (pcmLength == 0) {
				decodeFinished = decoder.isFinished();
			} else {
				channels = decoder.getChannelNum();
			}
		}
		int frames = 0;
		// Returns frames, not samples: 4096 stereo samples give 2048, and a zero or negative read
		// returns 0.
		if (!(pcmLength <= 0 || channels <= 0)) {
			frames = pcmLength / channels;
		}
		notifyAll();
		return frames;
	}

	private boolean isDecodeFinished() {
		return decodeFinished;
	}

	public void setPlayOver() {
		this.playOver = true;
	}
}
