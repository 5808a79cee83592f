/*
 * The loop pulls up to 4096 bytes at a time from the source and passes them to the client's
 * package-private pushAudio with a running timestamp. stop clears the flag, then waits in join for
 * the loop to end.
 */
package cn.gallavia.songstudio;

/**
 * Pulls the mixed song and voice from the studio every 20 ms and publishes it as the audio of
 * the client.
 */
public class MixDataThread implements Runnable {

	public interface GetMixData {
		int getMixData(byte[] data, int size);
	}

	private final GetMixData mSource;
	private final RtmpClient mClient;
	private long mTime;
	private volatile boolean mRunning;
	private Thread mThread;

	public MixDataThread(GetMixData source, RtmpClient client, long startTime) {
		mSource = source;
		mClient = client;
		mTime = startTime;
	}

	public void start() {
		mRunning = true;
		mThread = new Thread(this);
		mThread.start();
	}

	public void stop() {
		mRunning = false;
		if (mThread != null) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		byte[] data = new byte[4096];
		while (mRunning) {
			int n = mSource.getMixData(data, data.length);
			if (n > 0) {
				mClient.pushAudio(data, n, mTime);
				// The time rises only after a push, so empty reads leave no gap: from startTime
				// 1000, three pushes carry 1000, 1020 and 1040.
				mTime += 20;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
