/*
 * Pairs an audio and a video channel under one name and sid, so a client can stop both or either
 * one and hand both the same manager. A null channel is skipped wherever the pair is used, and
 * setChannel replaces one side. isInput is only stored here.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

import lib.common.base.log.Logger;

public class NetStream {
	public RtmpClientManager2 manager2;
	public String name;
	Channel audioChannel = null;
	Channel videoChannel = null;
	public boolean isInput = false;
	public int sid = 0;
	public NetStream(String name, Channel audiochannel, Channel videochannel) {
		this.name = name;
		audioChannel = audiochannel;
		videoChannel = videochannel;
		isInput = false;
	}
	public NetStream(String name, Channel audiochannel, Channel videochannel, int sid) {
		this.name = name;
		audioChannel = audiochannel;
		videoChannel = videochannel;
		isInput = false;
		this.sid = sid;
	}
	/**
	 * This constructor leaves sid at 0 until setSid is called, and findStream matches on that
	 * value.
	 */
	public NetStream(String name, Channel audiochannel, Channel videochannel, boolean isInput) {
		this.name = name;
		audioChannel = audiochannel;
		videoChannel = videochannel;
		this.isInput = isInput;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	
	public int getSid() {
		return sid;
	}
	
	public void setChannel(boolean isAudio, Channel channel) {
		if (isAudio) {
			audioChannel = channel;
		}
		else {
			videoChannel = channel;
		}
	}
	
	public void stopChannel() {
		Logger.log("luoleixxxxxxxxx", "stopChannel: ");
		if (audioChannel != null) {
			Logger.log("luoleixxxxxxxxx", "stopChannel: audio");
			audioChannel.stopChannel();
		}
		if (videoChannel != null) {
			Logger.log("luoleixxxxxxxxx", "stopChannel: video");
			videoChannel.stopChannel();
		}
	}
	
	public void stopAudioChannel() {
		if (audioChannel != null) {
			Logger.log("luoleixxxxxxxxx", "stopChannel: audio");
			audioChannel.stopChannel();
		}
	}
	public void stopVideoChannel() {
		if (videoChannel != null) {
			Logger.log("luoleixxxxxxxxx", "stopChannel: video");
			videoChannel.stopChannel();
		}
	}
	
	/**
	 * Streams match by name; a null argument or one with an empty name never matches.
	 */
	public boolean equal(NetStream chan) {
		if (chan == null || TextUtils.isEmpty(chan.name) || TextUtils.isEmpty(chan.name)) return false;
		
		return name.equals(chan.name);
	}
	
	/**
	 * Keeps the manager here and also passes it to each non-null channel.
	 */
	public void updateManager(RtmpClientManager2 m)  {
		manager2 = m;
		if (audioChannel != null) {
			audioChannel.updateManager(m);
		}
		if (videoChannel != null) {
			videoChannel.updateManager(m);
		}
	}
}
