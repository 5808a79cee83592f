/*
 * Collects bytes in a fixed heap ByteBuffer and schedules a WriteTask to write it to a
 * RandomAccessFile. hasCanPut appends a chunk; when the space left falls below that chunk's
 * length, it sets isWriting, posts the flush for 100 ms later and returns false.
 */
package com.garretra.songstudio;

import android.os.Handler;

import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

public class PreviewByteBuffer {
	
	public int capacity;
	ByteBuffer byteBuffer;
	RandomAccessFile ros;
	private Handler mHandler;
	public boolean isWriting = false;
	

	public PreviewByteBuffer(int cap, RandomAccessFile ros) {
		capacity = cap;
		this.ros = ros;
		this.byteBuffer = ByteBuffer.allocate(capacity);
		// Bound to the constructing thread's Looper, so WriteTask runs on that thread.
		mHandler = new Handler();
		mHandler.removeCallbacks(mUpdateTimeTask);
		
	}
	
	
	
	private Runnable mUpdateTimeTask = new WriteTask(this);
	

	
	
	int getCapacity() {
		return capacity;
	}
	
	public synchronized ByteBuffer getByteBuffer() {
		return byteBuffer;
	}
	

	
	/**
	 * With capacity 1024 and chunks of 400: after two puts the position is 800, and 224 < 400
	 * schedules a flush and returns false. A put that throws is only printed, and true is
	 * returned.
	 */
	public boolean hasCanPut(byte[] data, int offset, int length) {
		
		try
		{
				byteBuffer.put(data,offset,length);
				// not enough room left for another chunk: flush to file shortly
				if((byteBuffer.limit() - byteBuffer.position())  < length)
				{
					isWriting = true;
					mHandler.postDelayed(mUpdateTimeTask,100);
					return false;
				}
		}
		catch(BufferOverflowException e){
			e.printStackTrace();
		}
		catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		catch(ReadOnlyBufferException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return true;
		
	}

}
