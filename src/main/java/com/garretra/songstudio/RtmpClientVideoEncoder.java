/*
 * Queues encoded video frames with their timestamps from a producer and sends them to one RTMP
 * publish channel on a background push thread. In blocking mode, a bounded ArrayBlockingQueue
 * makes pushVideo wait once 20 frames are queued. Otherwise, a LinkedList guarded by synchronized
 * drops frames beyond 20 or when no channel is set. startNode starts the thread, which polls the
 * queue, sleeps 50 ms when it is empty and keeps the last sent frame for getPauseHolder. stopNode
 * joins the thread and empties the queue.
 */
package com.garretra.songstudio;

import cn.symetix.gallavia.rtmpclient.PubInterface;

import lib.common.base.log.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class RtmpClientVideoEncoder {
 
	boolean shouldStop = false;

	boolean isRunning = false;
	Queue<DataHolder> mQueueBuffer = null;
	PubInterface mPubChannel;
 

	private long minDelayTime = 0;

 


	/**
	 * One queued frame; convert is passed unchanged to pushdata.
	 */
	class DataHolder {
		public byte[] data;
		public long timestamp = 0;
		public boolean convert = false;

		public DataHolder(byte[] data, long timestamp, boolean convert) {
			this.data = data;
			this.timestamp = timestamp;
			this.convert = convert;
		}
	}


	

	DataHolder mPauseHolder=null;
	boolean mIsBlock=false;
	public RtmpClientVideoEncoder(boolean block) {
		
		mIsBlock=block;
		if(mIsBlock)
		{
			mQueueBuffer = new ArrayBlockingQueue<DataHolder>(MAX_BUFFER);
		}
		else{
			mQueueBuffer = new LinkedList<DataHolder>();
		}
		
	}
	public void setPubChannel(PubInterface channel)
	{
		this.mPubChannel=channel;
	}
	  
	
	/**
	 * push a buffer into the queue
	 */
	public void pushVideo(byte[] buffer, long timeStamp, boolean convert) {
		// Frames offered while paused are dropped, not queued.
		if(isPause)
		{
			return;
		}
		if(mIsBlock)
		{
			try {
				((ArrayBlockingQueue<DataHolder>)mQueueBuffer).put(new DataHolder(buffer, timeStamp,convert));
 
			} catch (InterruptedException e) { 
				e.printStackTrace();
			}
			
		}else{
			synchronized (mQueueBuffer) {

				if (mPubChannel==null||mQueueBuffer.size() >= MAX_BUFFER) {
					Logger.log("luoleipushvideodata","pubchannel == null || queue.size > 10");
					return;
				}
				mQueueBuffer.offer(new DataHolder(buffer, timeStamp, convert));
			}
		}
		

	}

	private static final int MAX_BUFFER = 20;

	/**
	 * @return true: buffer is will be full
	 */
	public boolean isWillFull() {
		if(isPause)
		{
			return true;
		}
		synchronized (mQueueBuffer) {
			// More than 15 of the 20 slots (0.75 × 20) counts as nearly full, and a paused encoder
			// always reports full.
			return mQueueBuffer.size() > MAX_BUFFER * 0.75;
		}
	}

	/**
	 * CLEAR BUFFER...
	 */
	public void cleanBuffer() {
		synchronized (mQueueBuffer) {
			mQueueBuffer.clear();
		}
	}

	boolean isPause = false;

	/**
	 * PAUSE...
	 * 
	 */
	public void pause() {
		if (!this.isRunning)
			return;
		this.isPause = true;
	}

	boolean isPausePush = false;

	public void pausePush() {
		isPausePush = true;
	}

	public void resumePush() {
		isPausePush = false;
	}

	public byte[] getPauseHolder() {
		if (mPauseHolder != null)
			return mPauseHolder.data;
		return null;
	}

	/**
	 * RESUME...
	 */
	public void resume() {
		if (this.isPause) {
			this.isPause = false;
		}
	}

   
	Thread mPushThread;
	public void startNode(){
		if(isRunning)
			return;
		isPause=false;
		mPushThread=new Thread(new Runnable() { 
			@Override
			public void run() {
				while (!shouldStop) {

					if (isPause) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							 
							e.printStackTrace();
						}
						continue;
					} 
					DataHolder holder=null; 
					try{
						synchronized (mQueueBuffer) {
							holder=mQueueBuffer.poll();
						}
					}catch(Exception e){
						Logger.log("luoleipushvideodata", "holder: "+holder+"Exception: " + e);
					} 
					if(holder == null)
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					// While push is paused, frames are still polled and discarded, so the queue
					// keeps draining.
					if (mPubChannel!=null&&holder != null && !isPausePush) {
						mPauseHolder = holder;
						mPubChannel.pushdata(holder.data,
								holder.data.length, holder.timestamp, holder.convert);
					}
				}
			}
		});
		mPushThread.start();
		isRunning = true;
	}

	public long getMinDealyTime() {
		if (this.minDelayTime > 0) {
			return 0;
		}

		return 0;
	}

	 
	public void stopNode(){
		if (!isRunning)
		return;
		try {
			shouldStop = true;
			if (mPushThread != null)
				mPushThread.join();
		} catch (InterruptedException iEx) {
			iEx.printStackTrace();
		}
		// Cleared after the join, so frames left from this run are not sent by the next one.
		mQueueBuffer.clear();
		shouldStop = false;
		isRunning = false;
	}


}
