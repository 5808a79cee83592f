package cn.symetix.gallavia.rtmpclient;

/**
 * How many bytes a pull returned and the stream time (ms) of the first of them.
 */
public class DataSizeTime {
	/**
	 * The bytes copied into the caller's buffer; 0 when nothing was queued.
	 */
	public int size;
	public long time;

	public DataSizeTime(int size, long time) {
		this.size = size;
		this.time = time;
	}
}
