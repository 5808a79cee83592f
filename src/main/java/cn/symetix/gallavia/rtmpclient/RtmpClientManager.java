package cn.symetix.gallavia.rtmpclient;

/**
 * The first manager: pulls a stream's audio without its time, from the same data as
 * RtmpClientManager2.
 */
public class RtmpClientManager {
	/**
	 * Drops the time; passes cid 0 and isAudio true.
	 */
	public int pulldata(int sid, byte[] data, int size) {
		return RtmpClientManager2.getInstance().pulldatatime(0, sid, data, size, true).size;
	}
}
