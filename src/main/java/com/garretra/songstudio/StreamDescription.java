/*
 * Holds an audio format and converts between milliseconds, frames and byte counts from it. The
 * format is a sample rate, a channel count and a format code where 8-bit is 0 and 16-bit is 1.
 * Bytes per channel sample are the code plus one.
 */
package com.garretra.songstudio;

public class StreamDescription {
	public final static  int AudioFormat_8BIT = 0;
	public final static  int AudioFormat_16BIT = 1;


	int mSampleRate=24000;
	int mAudioFormat=StreamDescription.AudioFormat_16BIT;
	int mChannels=2;
	
	int mType=0;
	
	int mWidth=240;
	int mHeight=240;
	int mFramerate=20;
	
	
	public StreamDescription() {
		
	}
	public StreamDescription(int sampleRate,int channels,int format)
	{
		mSampleRate=sampleRate;
		mChannels=channels;
		mAudioFormat=format;
	}
	public int getSampleRate() {
		return mSampleRate;
	}
	
	
	
	
	
	
	
	@Override
	public String toString() {
		return "rate: "+mSampleRate+"; channel: "+mChannels+"; fmt: "+mAudioFormat;
	}
	public void setSampleRate(int sampleRate) {
		this.mSampleRate = sampleRate;
	}
	public int getAudioFormat() {
		return mAudioFormat;
	}
	public void setAudioFormat(int audioFormat) {
		this.mAudioFormat = audioFormat;
	}
	public int getChannels() {
		return mChannels;
	}
	public void setChannels(int channels) {
		this.mChannels = channels;
	}
	


	/**
	 * return a buffer size can fit one sample
	 */
	public int getSampleSize() {
		// Bytes per frame across all channels: 16-bit stereo gives 2*(1+1) = 4.
		return mChannels*(mAudioFormat+1);
	}
	
	/**
	 * return a byte size of the duration
	 */
	public int getByteSize(long duration){
		// At the default 24000 Hz 16-bit stereo, 1000 ms is 24000*2*2*1000/1000 = 96000 bytes.
		// duration widens the product to long before the division.
		return (int) ((mSampleRate*mChannels*(mAudioFormat+1)*duration/1000));
	}
	
	public int getSamples(long millis) {
		// Counts frames, not bytes: 500 ms at 24000 Hz is 12000.
		return (int) ((mSampleRate * millis )/ (1*1000L));
	}
	
	public long getMillsByFrame(long frame) {
		return (frame * 1000L) / (1l*mSampleRate);
	}
	
	public long getMillsByByte(long byteSize) {
		// Inverse of getBytePosByMills: 96000 bytes at 4 bytes per frame and 24000 Hz gives 1000
		// ms.
		return (byteSize * 1000L) / (1l*(mSampleRate*getSampleSize()));
	}
	
	public long getBytePosByMills(int mills) {
		return mills * 1L*(mSampleRate*getSampleSize()) / 1000L;
	}
	
	public int getFramesByByte(int bufferSize) {
		return bufferSize/getSampleSize();
	}
}
