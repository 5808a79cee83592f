/*
 * Splits the address into a server and a stream name. Builds audio and video publish channels on
 * that server, both with ids 2, and wraps them in one stream of one client. Registers that client
 * with the shared manager, then starts the channels and the manager.
 */
package cn.gallavia.songstudio;

import cn.symetix.gallavia.rtmpclient.AudioPubChannel;
import cn.symetix.gallavia.rtmpclient.Client;
import cn.symetix.gallavia.rtmpclient.NetStream;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;
import cn.symetix.gallavia.rtmpclient.VideoPubChannel;

/**
 * Publishes a live recording to address (server url, then "/" and the stream name).
 */
public class LiveRtmpClient extends RtmpClient {
	private final String mAddress;
	private final String mOrigin;
	private final boolean mFlv;

	public LiveRtmpClient(String address, String origin, boolean isFlv) {
		mAddress = address;
		mOrigin = origin;
		mFlv = isFlv;
	}

	@Override
	public void initRtmpClient(boolean createLocalFile) throws Exception {
		// With no slash (-1) or a slash at index 0 there is no server part, so the address is
		// refused; "srv/live" gives server "srv" and stream "live".
		int cut = mAddress.lastIndexOf('/');
		if (cut <= 0) {
			throw new Exception("bad address: " + mAddress);
		}
		String server = mAddress.substring(0, cut);
		String stream = mAddress.substring(cut + 1);
		AudioPubChannel audio = new AudioPubChannel(server, null);
		VideoPubChannel video = new VideoPubChannel(server, null);
		audio.setSid(2);
		audio.setCid(2);
		video.setSid(2);
		video.setCid(2);
		mAudioChannel = audio;
		mVideoChannel = video;
		// The stored sizes, bit rate and quality are applied again now that a video channel
		// exists; before this the video channel was null, so only the fields were set.
		initInOutVideo(mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality);
		Client client = new Client(server, null, 2);
		NetStream netStream = new NetStream(stream, audio, video, 2);
		client.addStream(netStream);
		RtmpClientManager2 manager = RtmpClientManager2.getInstance();
		manager.addClient(client);
		audio.startChannel();
		video.startChannel();
		// Started last, after the client is registered, so its pass over the registered clients
		// includes this one.
		manager.startManager();
	}
}
