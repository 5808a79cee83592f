/*
 * Keeps a client's channels and net streams in two lists and rejects nulls and duplicates on add.
 * Each manager given to updateManager is passed to every entry already in the matching list. stop
 * stops every stream's channels and empties the stream list, while findStream and removeStream
 * look streams up by sid.
 */
package cn.symetix.gallavia.rtmpclient;

import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class Client {
	public String mUrl = "";
	public String[] mParams = null;
	
	public int cid = 0;
	List<Channel> mChannels = new ArrayList<Channel>();
	List<NetStream> mStreams = new ArrayList<NetStream>();
	public Client(String url, String []params) {
		mUrl = url;
		mParams = params;
	}
	public Client(String url, String []params, int chanid) {
		mUrl = url;
		mParams = params;
		cid = chanid;
	}
	
	public void setCid(int chanid) {
		cid = chanid;
	}
	
	/**
	 * Linear scan that returns the first stream with that sid, or null.
	 */
	public NetStream findStream(int sid) {
		for (int i = 0; i < mStreams.size(); i++) {
			NetStream s = mStreams.get(i);
			if (s != null && s.getSid() == sid) {
				return s;
			}
		}
		return null;
	}
	
	/**
	 * Removes only the first match; later entries with the same sid stay.
	 */
	public void removeStream(int sid) {
		for (int i = 0; i < mStreams.size(); i++) {
			NetStream s = mStreams.get(i);
			if (s != null && s.getSid() == sid) {
				mStreams.remove(i);
				break;
			}
		}
	}
	
	public void stop() {
		for (int i = 0; i < mStreams.size(); i++) {
			NetStream s = mStreams.get(i);
			Logger.log("luoleixxxxxxxxx", "stop stream: " + i);
			if (s != null) {
				s.stopChannel();
			}
		}
		mStreams.clear();
	}
	
	public void checkChannels() {
		if (mChannels == null) {
			mChannels = new ArrayList<Channel>();
		} 
	}
	
	/**
	 * Returns false for null or for a channel that equal reports as already listed, so addChannel
	 * adds only on true.
	 */
	public boolean checkChannels(Channel c) {
		checkChannels();
		
		if (c == null) return false;
		
		for (int i=0; i < mChannels.size(); i++) {
			if (c.equal(mChannels.get(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	public void checkNetStreams() {
		if (mStreams == null) {
			mStreams = new ArrayList<NetStream>();
		}
	}
	
	public boolean checkNetStreams(NetStream c) {
		checkNetStreams();
		
		if (c == null) return false;
		
		for (int i=0; i < mStreams.size(); i++) {
			if (c.equals(mStreams.get(i))) {
				return false;
			}
		}
		
		return true;
	}
	public void addChannel(Channel chan) {
		if (checkChannels(chan)) {
			mChannels.add(chan);
		}
	}
	
	public void addStream(NetStream channel) {
		if (checkNetStreams(channel)) {
			mStreams.add(channel);
		}
	}
	
	private RtmpClientManager manager;
	private RtmpClientManager2 manager2;
	/**
	 * Only channels already in the list receive the manager, and ones added later are not updated
	 * by this call, so call it after adding.
	 */
	public void updateManager(RtmpClientManager m) {		
		checkChannels();
		
		manager = m;
		for (int i=0; i < mChannels.size(); i++) {
			mChannels.get(i).updateManager(m);
		}
		
	}
	
	public void updateManager(RtmpClientManager2 m) {		
		checkNetStreams();
		
		manager2 = m;
		for (int i=0; i < mStreams.size(); i++) {
			mStreams.get(i).updateManager(m);
		}
	}
}
