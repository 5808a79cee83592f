package cn.gallavia.songstudio;

import cn.symetix.gallavia.rtmpclient.LocalVideoPubChannel;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;

/**
 * Records the camera frames of a recording into a local file.
 */
public class LocalRtmpClient extends RtmpClient {
	private final String mFilePath;

	public LocalRtmpClient(String filePath) {
		mFilePath = filePath;
	}

	@Override
	public void initRtmpClient(boolean createLocalFile) throws Exception {
		LocalVideoPubChannel channel = new LocalVideoPubChannel("local", null);
		channel.setSid(2);
		channel.setCid(2);
		mVideoChannel = channel;
		// Runs after mVideoChannel is set, so the channel receives the sizes.
		initInOutVideo(mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality);
		RtmpClientManager2 manager = RtmpClientManager2.getInstance();
		channel.updateManager(manager);
		channel.startChannel();
		manager.startManager();
		// Without createLocalFile no file is opened here; startLocalFile does it later.
		if (createLocalFile) {
			startLocalFile();
		}
	}

	/**
	 * Opens the file and starts pushing (a slice recording opens it when the slice begins).
	 */
	public void startLocalFile() {
		// Sample rate is fixed at 44100 and mode at 0. resumePush follows, so pushes paused before
		// the slice began flow again.
		RtmpClientManager2.getInstance().startLocalFile(mFilePath, mWidth, mHeight, mOutWidth, mOutHeight, 44100, 0, mBitRate);
		resumePush();
	}
}
