package cn.symetix.gallavia.rtmpclient;

/**
 * Publishes audio to a remote stream; the data goes through manager2 as for a local channel.
 */
public class AudioPubChannel extends LocalAudioPubChannel {
	/**
	 * Adds nothing to LocalAudioPubChannel; url and params are passed up unchanged.
	 */
	public AudioPubChannel(String url, String[] params) {
		super(url, params);
	}
}
