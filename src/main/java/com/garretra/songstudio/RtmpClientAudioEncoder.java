/*
 * Pulls PCM audio from an upstream AudioNode on a high-priority render thread and pushes each
 * rendered buffer to up to two RTMP publish channels. startNode starts the loop, which renders
 * bufferFrames frames per pass and posts codes to mHandler when the first channel is down or the
 * input runs short. The handler runs on the looper of the thread that built the encoder. It starts
 * or joins a watchdog thread that interrupts the node with a network error if the first channel
 * stays disconnected, and it calls stop when the input ends. Flags such as shouldStop, isPause and
 * isConnected are shared across these threads without locks.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.symetix.gallavia.rtmpclient.PubInterface;

import lib.common.base.log.Logger;

public class RtmpClientAudioEncoder extends AudioNode {
	private static final String TAG = "FFCmdAudioEncoder";
	boolean shouldStop = false;
	public static final int STOP_RIGHTNOW = 0;
	public static final int STOP_FLUSH = 1;

	boolean isRunning = false;
	PubInterface mPubChannel;
	PubInterface mPubChannel2;
	private static final int MAX_FRAMES = 8192;
	/**
	 * Message code for end of input. startNode increments it, so the first run uses 1, which stays
	 * apart from the negative codes below (0xffffffff is -1 as an int).
	 */
	int signature = 0;
	int interrupt_timeout = 0xffffffff;
	int interrupt_error = 0xfffffffe;
	int stopThread = 0xfffffffd;
	int beginThread = 0xfffffffc;
	boolean mPub=true; 
	public void setCanPub(boolean b){
		mPub=b;
	}
	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, so stops, joins
	 * and watchdog starts run there, off the render thread, which only posts codes.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == signature) {
				stop(STOP_FLUSH, true);
			}
			if (msg.what == interrupt_timeout) {
				stop(STOP_RIGHTNOW, false);
				onInterrupted(InterruptAction.NET_Error);
			}
			if (msg.what == interrupt_error) {
				stop(STOP_RIGHTNOW, false);
				onInterrupted(InterruptAction.Error);
			}
			// Setting isConnected ends the watchdog's wait loop, so the join returns within about
			// one 200 ms sleep.
			if (msg.what == stopThread) {
				if (mTimeCoutThread != null) {
					isConnected = true;
					if (mTimeCoutThread != null) {
						try {
							mTimeCoutThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mTimeCoutThread = null;

				}
			}
			if(msg.what==beginThread)
			{
				beginTimeOutThread();
			}
		};
	};

	Thread mTimeCoutThread = null;
	private final int MAXTIME = 50;
	boolean mStoped = false;;
	boolean isConnected = false;
	boolean isPause = false;
	final void beginTimeOutThread() {
		// Starts at most one watchdog at a time, and none while a timeout has left mStoped set.
		if (mTimeCoutThread == null&&!mStoped) {
			isConnected = false;
			mTimeCoutThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// waits up to MAXTIME * 200 ms for the channel to connect
					int i=0;
					while (!isConnected) {
						// After MAXTIME checks 200 ms apart, about 10 seconds, it reports a
						// timeout. The handler then stops the node at once and raises NET_Error.
						if (i++ == MAXTIME) {
							mHandler.sendEmptyMessage(interrupt_timeout);
							mStoped = true;
							break;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			mTimeCoutThread.start();
		}
	}

	public void pause() {
		if (!isRunning) {
			return;
		}
		isPause = true;
	}

	public void resume() {
		if (isPause) {
			isPause = false;
		}
	}
	int bufferFrames=1024;
	
	/**
	 * Values above MAX_FRAMES are ignored and the previous size stays. The loop reads bufferFrames
	 * fresh each pass, so a change applies to the next buffer.
	 */
	public void setEncoderBufferFrames(int frames){
		if(frames <= MAX_FRAMES)
			bufferFrames=frames;
	}
    public void setPubChannel(PubInterface channel)
    {
    	this.mPubChannel=channel;
    }
    
    public void setPubChannel2(PubInterface channel)
    {
    	this.mPubChannel2=channel;
    }
    
    public void setData(byte[] frame,int length)
    {
 
    }
    boolean isPausePush = false;
	public void pausePush() {
		isPausePush = true;
	}

	public void resumePush() {
		isPausePush = false;
	}
 
	final void stopTimeOutThread() {
		if (mTimeCoutThread != null) {
			Log.d("luolei", "time thread join begin");
			mHandler.sendEmptyMessage(stopThread);
		}
	}
	
	StreamDescription sd_24K = new StreamDescription(24000, 2, 1);

	/**
	 * The output format is sd, and the resampler converts from the input node's rate when one is
	 * set, otherwise from sd's own rate. Bits per channel sample come from sd: 16-bit stereo gives
	 * a sample size of 4 bytes, and 4*8/2 = 16.
	 */
	public void setFile(String playUrl, StreamDescription sd) {
		StreamDescription inputSd = sd;
		if (mInputNode != null) {
			inputSd = mInputNode.getOutputStreamFormat();
		} else {
			Logger.log(TAG, "must set input stream format");
		}
		setOutputStreamFormat(sd);
		initResample(2, (sd.getSampleSize() * 8 / sd.getChannels()), sd.getChannels(),
				sd.getSampleRate(), inputSd.getSampleRate());
	}

	Thread mRenderThread;

	public RtmpClientAudioEncoder() {
	
		setType(AudioNodeType.AudioNodeType_Encoder);
	}

	AudioNode mInputNode;


	@Override
	public int render(byte[] data,int size) {

		int ret = size;

		if (mInputNode != null) {
			ret = mInputNode.render( data, size);
		}
		if (ret < size) {
			return ret;
		} else {
			ret = super.render( data, callback != null ? callback.renderCallback(0, data, size) : ret);
		}
		return ret;
	}

	RenderCallback callback;
	@Override
	public void setRenderCallback(int bus, RenderCallback cb) {
		callback = cb;	
	}

	@Override
	public void setInputNode(int bus, AudioNode node) {
		mInputNode = node;
	}




	@Override
	public void startNode() {
		Logger.log(TAG, "isRunning = "+isRunning);
		if (isRunning) {
			return;
		}

		isPause = false;
		signature++;

		mRenderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!shouldStop) {
					if (isPause) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					// Each pass allocates a new buffer of bufSize frames of sampleSize bytes.
					// render's count is in frames, so count*sampleSize bytes are pushed.
					int bufSize = bufferFrames;
					byte[] mBuffer =new byte[sampleSize*bufSize];
					final int count = render(mBuffer,bufSize);
					
					if (mPub) {
						if (mPubChannel != null) {
							if (mPubChannel.isConnected()) {
								// Once connected, the handler is asked to end any watchdog. While
								// the channel is not connected, every pass posts beginThread, and
								// beginTimeOutThread ignores repeats.
								stopTimeOutThread();
								if (count > 0)
									mPubChannel.pushdata(mBuffer,count*sampleSize);
							} else {
								mHandler.sendEmptyMessage(beginThread);
							}
						}
						// The second channel is skipped while push is paused or it is not
						// connected, and no watchdog covers it.
						if (mPubChannel2 != null&&!isPausePush&&mPubChannel2.isConnected()) {
							if(count > 0)
								mPubChannel2.pushdata(mBuffer,count*sampleSize);
						}
					}
					 
					// A short count ends the loop unless paused. The signature message then makes
					// the handler call stop(STOP_FLUSH, true), which joins this exiting thread and
					// fires onFinished.
					if (count < bufSize) {
						if (isPause) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;

						}
						mHandler.sendEmptyMessage(signature);
						break;
					}
				}
				mRenderThread = null;
			}
		});
		mRenderThread.setPriority(Thread.MAX_PRIORITY);
		mRenderThread.start();
		isRunning = true;
	}




	@Override
	public void stopNode() {
		stop(STOP_RIGHTNOW, true);

	}

	/**
	 * Also forgets both channels, so they must be set again before the next start.
	 */
	public void stop(int type) {
		stop(type, true);
		mPubChannel2=null;
		mPubChannel=null;
	}

	

	/**
	 * STOP_RIGHTNOW sets shouldStop so the loop exits at its next check. STOP_FLUSH leaves it
	 * clear, so the join waits until the input runs short. resume() runs first so a paused loop
	 * can reach its exit, and the flags are reset afterwards so startNode can run again.
	 */
	public void stop(int stop_flag, boolean isFinished) {

		if (!isRunning) {
			return;
		}
		stopTimeOutThread();
		mHandler.removeMessages(0);
		try {
			if (stop_flag == STOP_RIGHTNOW) {
				shouldStop = true;
			}
			resume();
			if (mRenderThread != null) {
				mRenderThread.join();
			}

		} catch (InterruptedException iEx) {
			iEx.printStackTrace();
		}
		// Drops beginThread requests posted while the loop was ending, so they do not reach
		// beginTimeOutThread after the stop.
		mHandler.removeMessages(beginThread);
		stopTimeOutThread();
		 
		shouldStop = false;
		isRunning = false;

		if (isFinished) {
			onFinished();
		}
		Logger.log(TAG, "stop bye");
	}




	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
