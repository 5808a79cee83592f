package cn.symetix.gallavia.rtmpclient;

import java.util.HashMap;
import java.util.Map;

/**
 * One audio or video channel of a stream: its url and parameters, its ids (kept as the "sid" and
 * "cid" entries of mFinger), the managers that move its data, and the video quality it asks for.
 */
public abstract class Channel {
	public String mUrl;
	public String[] mParams;
	/**
	 * The ids are kept here as strings, and equal compares the whole map.
	 */
	public Map<String, String> mFinger = new HashMap<String, String>();
	public volatile boolean shouldStop = false;
	RtmpClientManager manager;
	RtmpClientManager2 manager2;
	/**
	 * Stays -1 until setOutQuality is called.
	 */
	int mBitRate = -1;
	int mQuality = 0;
	int mInWidth, mInHeight, mOutWidth, mOutHeight;

	public Channel(String url, String[] params) {
		mUrl = url;
		mParams = params;
	}

	public abstract void startChannel();

	public abstract void stopChannel();

	public void setSid(int sid) {
		mFinger.put("sid", String.valueOf(sid));
	}

	public void setCid(int cid) {
		mFinger.put("cid", String.valueOf(cid));
	}

	public int getSid() {
		String s = mFinger.get("sid");
		// A missing id reads as 0. An entry put straight into mFinger that is not numeric makes
		// parseInt throw.
		return s == null ? 0 : Integer.parseInt(s);
	}

	public int getCid() {
		String s = mFinger.get("cid");
		return s == null ? 0 : Integer.parseInt(s);
	}

	public void setOutQuality(int bitRate, int quality) {
		mBitRate = bitRate;
		mQuality = quality;
	}

	public void setInOutSize(int inWidth, int inHeight, int outWidth, int outHeight) {
		mInWidth = inWidth;
		mInHeight = inHeight;
		mOutWidth = outWidth;
		mOutHeight = outHeight;
	}

	/**
	 * Same url and same ids.
	 */
	public boolean equal(Channel c) {
		// A null url never matches, even against another null url.
		return c != null && mUrl != null && mUrl.equals(c.mUrl) && mFinger.equals(c.mFinger);
	}

	public void updateManager(RtmpClientManager m) {
		manager = m;
	}

	public void updateManager(RtmpClientManager2 m) {
		manager2 = m;
	}
}
