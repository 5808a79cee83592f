/*
 * Callbacks for a subscribed audio stream: loading, playing, an error with its code, and finish.
 */
package cn.symetix.gallavia.rtmpclient;

/**
 * Listener of a subscribed audio stream.
 */
public class AudioSubscriber {
	public interface OnSubscriberListener {
		void OnLoading(AudioSubscriber subscriber);

		void OnPlaying(AudioSubscriber subscriber);

		void OnError(AudioSubscriber subscriber, int code);

		void OnFinish(AudioSubscriber subscriber);
	}
}
