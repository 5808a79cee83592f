package cn.symetix.gallavia.rtmpclient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the data of the clients' streams. Audio pushed to a stream is kept for the channels that
 * pull it back, with its time; while a local file is open, the pushed data is written to it as it
 * comes (no encoding). No network connection is made here.
 */
public class RtmpClientManager2 {

	public enum RTMP_TYPE {
		ONE_STREAM,
		ONE_CLIENT,
		TWO_CLIENT,
		ERROR,
	}

	private static final RtmpClientManager2 sInstance = new RtmpClientManager2();

	public static RtmpClientManager2 getInstance() {
		return sInstance;
	}

	/**
	 * How the audio urls (server, stream) and the video urls relate: the same stream, two streams
	 * of one server, or two servers.
	 */
	public static RTMP_TYPE processURLS(String[] audioUrls, String[] videoUrls) {
		if (audioUrls == null || videoUrls == null || audioUrls.length < 2 || videoUrls.length < 2) {
			return RTMP_TYPE.ERROR;
		}
		if (!audioUrls[0].equals(videoUrls[0])) {
			return RTMP_TYPE.TWO_CLIENT;
		}
		return audioUrls[1].equals(videoUrls[1]) ? RTMP_TYPE.ONE_STREAM : RTMP_TYPE.ONE_CLIENT;
	}

	private final List<Client> mClients = new ArrayList<Client>();
	private final Map<Integer, List<byte[]>> mAudio = new HashMap<Integer, List<byte[]>>();
	private final Map<Integer, Long> mAudioTime = new HashMap<Integer, Long>();
	private final Map<Integer, List<Long>> mAudioTimes = new HashMap<Integer, List<Long>>();
	private FileOutputStream mLocalFile;

	public synchronized void addClient(Client client) {
		if (!mClients.contains(client)) {
			mClients.add(client);
		}
		client.updateManager(this);
	}

	public synchronized void startManager() {
		for (Client c : mClients) {
			c.updateManager(this);
		}
	}

	/**
	 * Stops and drops the clients of channel id cid, or all of them for -1, with the audio (and
	 * its time) kept for their streams, or all kept audio for -1: a later session on the same
	 * stream id starts empty.
	 */
	public synchronized void stopConnect(int cid) {
		for (int i = mClients.size() - 1; i >= 0; i--) {
			Client c = mClients.get(i);
			if (cid == -1 || c.cid == cid) {
				for (NetStream s : c.mStreams) {
					mAudio.remove(s.sid);
					mAudioTime.remove(s.sid);
					mAudioTimes.remove(s.sid);
				}
				c.stop();
				mClients.remove(i);
			}
		}
		if (cid == -1) {
			mAudio.clear();
			mAudioTime.clear();
			mAudioTimes.clear();
		}
	}

	public synchronized void startLocalFile(String path, int inWidth, int inHeight, int outWidth,
			int outHeight, int sampleRate, int mode, int bitRate) {
		stopLocalFile();
		try {
			mLocalFile = new FileOutputStream(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void stopLocalFile() {
		if (mLocalFile != null) {
			try {
				mLocalFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mLocalFile = null;
		}
	}

	public synchronized void localpushdata(int sid, boolean isAudio, byte[] data, int size, long time, boolean isEnd) {
		if (size <= 0) {
			return;
		}
		byte[] copy = new byte[size];
		System.arraycopy(data, 0, copy, 0, size);
		if (mLocalFile != null) {
			try {
				mLocalFile.write(copy);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!isAudio) {
			return;
		}
		List<byte[]> queue = mAudio.get(sid);
		List<Long> times = mAudioTimes.get(sid);
		if (queue == null) {
			queue = new ArrayList<byte[]>();
			mAudio.put(sid, queue);
			times = new ArrayList<Long>();
			mAudioTimes.put(sid, times);
		}
		if (queue.isEmpty()) {
			mAudioTime.put(sid, time);
		}
		queue.add(copy);
		times.add(time);
	}

	/**
	 * Fetches what has arrived for the stream; pushed data is already here, so there is nothing
	 * to fetch unless the manager is stopped.
	 */
	public void rungetdata(int cid, int sid, boolean isAudio) {
	}

	public synchronized DataSizeTime pulldatatime(int cid, int sid, byte[] data, int size, boolean isAudio) {
		List<byte[]> queue = mAudio.get(sid);
		List<Long> times = mAudioTimes.get(sid);
		int n = 0;
		long time = mAudioTime.containsKey(sid) ? mAudioTime.get(sid) : 0;
		while (queue != null && !queue.isEmpty() && n < size) {
			byte[] head = queue.get(0);
			int k = Math.min(head.length, size - n);
			System.arraycopy(head, 0, data, n, k);
			n += k;
			if (k == head.length) {
				queue.remove(0);
				times.remove(0);
				if (!times.isEmpty()) {
					mAudioTime.put(sid, times.get(0));
				}
			} else {
				byte[] rest = new byte[head.length - k];
				System.arraycopy(head, k, rest, 0, rest.length);
				queue.set(0, rest);
			}
		}
		return new DataSizeTime(n, time);
	}
}
