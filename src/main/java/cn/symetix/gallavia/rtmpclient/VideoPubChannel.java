package cn.symetix.gallavia.rtmpclient;

/**
 * Publishes video to a remote stream; the data goes through manager2 as for a local channel.
 */
public class VideoPubChannel extends LocalVideoPubChannel {
	/**
	 * Adds nothing to LocalVideoPubChannel; url and params are passed up unchanged.
	 */
	public VideoPubChannel(String url, String[] params) {
		super(url, params);
	}
}
