/*
 * Decodes an audio source through native ffmpeg calls and serves the decoded PCM to a render chain
 * as an AudioNode. setDataSource fixes the output format and sets up resampling from the source's
 * own sample rate. startNode resets and starts the native decoder, then spawns a thread that keeps
 * calling ffmpegDecodeFrame until mShoudStop is set. Every status change goes through setStatus,
 * which posts to a Handler; the handler stops the node on Completed or Error and then notifies the
 * listener.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import lib.common.base.log.Logger;

import java.io.IOException;
import java.io.OutputStream;

public class FFAudioDecoderPlay extends AudioNode {

    public interface DecodeListener {
	    void onStatusChanged(FFAudioDecoderPlay av);
    };

    /* status */
    public static final int Idle = 0;
    public static final int Prepared = 1;
    public static final int Playing = 2;
    public static final int Completed = 3;
    public static final int Full = 4;
    public static final int Error = 5;
    public static final int Stopped = 6;

    public native void seek(double time);
    public native double currentPlaybackTime();
    public native double getDuration();
    final native int ffmpegDecodeFrame(int dataLen);
    public native void setRawFile(String filePath);
    private native void ffmpegSetDataSource(String dataPath , StreamDescription osd);
    private native void ffmpegSetTime(double time_begin, double time_end);
    private native void getCodecFormat(StreamDescription osd);
    public native byte[] getDecodedData(int len);
    public native int getDecodedData(byte []data, int len);
    
    private native void ffmpegDecoderPrepare();
    private native double ffmpegDecoderStart();
    private native void ffmpegDecoderStop();
    private native void ffmpegDecoderRelease();
    private native void ffmpegDecoderReset();
    private native byte[] ffmpegDecoderGetData(int len);
    public native int getBufferUsedSize();
    public native int getBufferRemainSize();
    /**
     * Volatile because stopNode writes it on the caller's thread while the decode thread reads it
     * on every loop pass.
     */
    private volatile boolean mShoudStop = false;
    private static final String TAG ="FFAudioDecoderPlay";
    RenderCallback callback;
    int mStatus = Idle;
    /**
     * Receives every write made through AudioDecoderOutputStream and is exposed by getDBuffer.
     */
    DBuffer mDBuffer = new DBuffer(0);
    /**
     * render scales samples only while this is below 1.0, so with the 0.8 default every full
     * render is filtered.
     */
    private float volume = 0.8f;

    public FFAudioDecoderPlay() {
        setType(AudioNodeType.AudioNodeType_Decoder);
    }

    public DBuffer getDBuffer() {
        return mDBuffer;
    }

    /**
     * OutputStream adapter whose writes all land in mDBuffer; a single byte is wrapped in a
     * one-element array first.
     */
    private class AudioDecoderOutputStream extends OutputStream {

        AudioDecoderOutputStream() {
            super();
        }

        public void write(int oneByte) throws IOException {
            byte[] writeBuffer = new byte[1];
            writeBuffer[0] = (byte) oneByte;
            mDBuffer.write(writeBuffer,-1);

        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(byte[])
         */
        public void write(byte[] buffer) throws IOException {
            mDBuffer.write(buffer,-1);
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(byte[], int, int)
         */
        public void write(byte[] buffer, int offset, int count)
                throws IOException {
            // Copies the requested slice into a fresh array, e.g. offset 4 and count 3 copy
            // buffer[4..6] into buf[0..2].
            byte[] buf = new byte[count];
            for(int i = 0; i < count; i++) 
            	buf[i] = buffer[i+offset];
            mDBuffer.write(buf,offset);
        }

        public void flush() throws IOException {
            super.flush();
        }

        public void close() throws IOException {
            super.close();
        }

    }

    /**
     * The input index is ignored; one callback is held and a later call replaces it.
     */
    public void setRenderCallback(int in, RenderCallback rc) {                           
        callback = rc;

    }
    
	public void setInputVolume(int in, float volume) {
		this.volume = volume;
	}
    
    /**
     * A null osd falls back to m_streamDescription; otherwise osd becomes the output format. The
     * native source is opened with osd, and its codec format is read back into oldsd so the
     * resampler can convert from the source rate to the output rate. Bits per sample come from
     * sampleSize * 8 / channels, e.g. 4 bytes and 2 channels give 16.
     */
    public void setDataSource(String name, StreamDescription osd )
    {        
    	StreamDescription oldsd;
    	if( osd == null )
    		osd = m_streamDescription;
    	else 
    		setOutputStreamFormat(osd);

    	oldsd = new StreamDescription();
		ffmpegSetDataSource(name, osd);
		getCodecFormat(oldsd);
		
    	this.initResample(2,
    				osd.getSampleSize() * 8 / osd.getChannels(),
    				osd.getChannels(),
    				osd.getSampleRate(),
    				oldsd.getSampleRate());
    }
    
    /**
     * The empty message moves the reaction onto the Looper thread the handler was created on,
     * because the decode thread also calls this.
     */
    public void setStatus(int status) {
        mStatus = status;
        mHandler.sendEmptyMessage(0);
    }
    
    public int getStatus() {
    	return mStatus;
    }
    
    public void prepare() {
        setStatus(Prepared);
        
    }
    
    private boolean checkStatus() 
    {
        return true;
    }    

    
    /**
     * If the native buffer returns fewer bytes than requested, that short count is returned at
     * once, skipping the callback and volume steps. Otherwise the callback may change the count,
     * and the volume filter runs over the full length.
     */
    public int render(byte[] databuffer, int length) {
        int res = length;        
        res = this.getDecodedData(databuffer, res);
        if( res < length)
        	return res;
         
        if (callback != null)
            res = callback.renderCallback(0, databuffer, length);
        Log.d(TAG, "decorder render ret = " + res);

		if (volume < 1.0f) {
			filter(databuffer,length,volume);
		}        
        return super.render(databuffer, res);        
    }
    
    static private class StatusLogger implements DecodeListener {                                               
        
    	final FFAudioDecoderPlay decoder;
    	
    	StatusLogger(FFAudioDecoderPlay u) 
    	{ decoder = u; }
    	
        public void onStatusChanged (FFAudioDecoderPlay player) 
        { 
        	Logger.log(TAG, "onStatusChanged " + decoder.mStatus);
        }
    };          
    
    DecodeListener mListener = new StatusLogger(this);

    /**
     * On Completed or Error it calls stopNode(false), which joins the decode thread and sets
     * Stopped, posting another message.
     */
    static private class StatusHandler extends Handler {                                               
        
    	final FFAudioDecoderPlay decoder;
    	
        StatusHandler(FFAudioDecoderPlay dec)
        { decoder = dec; }
    	
        @Override
		public void handleMessage(Message msg) {
           	if(decoder.mStatus == Completed) {
        	   decoder.stopNode(false);
           }
           else if(decoder.mStatus == Error) {
				decoder.stopNode(false);
           } 

           decoder.mListener.onStatusChanged(decoder);
        }             
    }
    
    Handler mHandler = new StatusHandler(this);    
    
    /**
     * Returns early while Playing. The native decoder is reset and started, and mShoudStop is
     * cleared, before the thread exists; a flag left true from the last stop would end the loop at
     * once.
     */
    public void startNode() {
    	if(mStatus == Playing)
    		return;
    	super.startNode();
    	ffmpegDecoderReset();
    	ffmpegDecoderStart();
    	mShoudStop = false;
    	mThread = new Thread(new DecodeRunnable(this));
    	mThread.start();                
    }

    /**
     * When already Stopped, only the optional native reset runs. Otherwise the flag is set and the
     * native decoder stopped first, so the decode loop can exit and the join returns. reset
     * briefly sets Idle before Stopped is set.
     */
    final void stopNode(boolean reset)
    {
    	if(mStatus == Stopped)
    	{
    		if(reset)
    			ffmpegDecoderReset();
    		return;
    	}

      	mShoudStop = true;
      	ffmpegDecoderStop();
    	if(reset)
    		reset();
    	
    	try {
			if(mThread != null)
				mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	setStatus(Stopped);

    	onFinished();
    }
    
    static private class DecodeRunnable implements Runnable {                                               
        
    	final FFAudioDecoderPlay decoder;
    	
    	DecodeRunnable(FFAudioDecoderPlay u) 
    	{ decoder = u; }
    	
        public void run() 
        { 
        	Logger.log(TAG, "decode thread started");
        	// Runs while frames keep decoding; the first negative result falls through to the
        	// polling loop below.
        	while(!decoder.mShoudStop && decoder.ffmpegDecodeFrame(4) >= 0) {
        		if(decoder.mStatus != Playing )
        			decoder.setStatus(Playing);
        	}
        	// After that the thread polls without end and sleeps 10 ms after each failed frame, so
        	// this loop runs until the node is stopped.
        	while(!decoder.mShoudStop) {
        		if(decoder.ffmpegDecodeFrame(4) < 0 ) {
                	try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
        		}

	        	Logger.log(TAG, "decode thread run");
	           	if(decoder.mStatus != Playing )
                	decoder.setStatus(Playing);        	
            }
        }
    };
        Thread mThread;
    
    @Override
    public void stopNode()
    {
    	// The public stop also resets the native decoder and status.
    	stopNode(true);
    }
    
    public void reset()
    {
    	ffmpegDecoderReset();
    	setStatus(Idle);    	
    }
    
    public void release() 
    {
    	ffmpegDecoderRelease();
    }
    
    protected void finalize()  throws Throwable 
    {
        // Frees native decoder resources when the object is collected.
        ffmpegDecoderRelease();
        super.finalize();
    }	
}
