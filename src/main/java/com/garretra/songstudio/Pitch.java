/*
 * Wraps a native pitch detector: the "pitch" library is loaded once per class, and each object
 * keeps a native handle made from the audio parameters. Byte or short sample arrays are passed to
 * it with their full length.
 */
package com.garretra.songstudio;

public class Pitch {
	
	static {
		System.loadLibrary("pitch");
	}
	/**
	 * Native handle returned by getInstance and passed to every pitch call.
	 */
	long instance;
	public Pitch(int sampleRate, int bufSize, int sampleSize, int channelCount) {
		instance = getInstance(sampleRate, bufSize, sampleSize, channelCount);
	}
	
	public double getPitch(byte[] sa) {
		return this.getBAPitch(instance, sa, sa.length);		
	}
	
	/**
	 * Widens each byte to one short with its sign kept, e.g. a byte of -1 stays -1; bytes are not
	 * paired into 16-bit samples.
	 */
	private short[] byteArr2shortArr(byte[] source) {
		short[] destArray = new short[source.length];
	    for (int i = 0; i < source.length; i++) {
	        destArray[i] = (short) (source[i]);
	    }
	    
	    return destArray;
	}
	
	public double getPitch(short[] sa) {
		return this.getSAPitch(instance, sa, sa.length);		
	}
	public native double getSAPitch(long instance, short[] sa, int dataLen);
	public native long getInstance(double sampleRate, int bufSize, int sampleSize, int channelCount);	
	public native double getBAPitch(long instance, byte[] sa, int dataLen);
}
