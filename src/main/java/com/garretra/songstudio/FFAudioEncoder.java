/*
 * Encodes PCM pulled from an upstream node into a file through native ffmpeg calls. setFile takes
 * the input format from the input node, or from osd when there is none, and sets up resampling.
 * startNode starts the native encoder and two threads. A render thread pulls 512-frame chunks
 * through render and feeds them to ffmpegEncoderSetData, while an encode thread calls
 * ffmpegEncodeFrame until it returns a negative value. When input runs short, the render thread
 * posts the current signature, and the handler calls stop with STOP_FLUSH.
 */
package com.garretra.songstudio;

import android.os.Handler;
import android.os.Message;

import lib.common.base.log.Logger;

public class FFAudioEncoder extends AudioNode {

    final native void ffmpegEncoderSetData(byte [] data, int len);

    private native void ffmpegEncoderSetFile(String filename, StreamDescription isd, StreamDescription osd);

    private native void ffmpegEncoderStart();

    private native void ffmpegEncoderStop(int stopFlag);

    final native int ffmpegEncodeFrame(int dataLen);

    /**
     * Stops the render thread right away.
     */
    public final static int STOP_RIGHTNOW = 0;

    /**
     * Lets the render thread run out of data before stopping.
     */
    public final static int STOP_FLUSH = 1;

    public native void setRawFile(String path);
    
    public native int getBufferUsedSize();
    public native int getBufferRemainSize();
    private static final String TAG = "FFAudioEncoder";    
    RenderCallback callback;
    Thread mThread, mRenderThread;
    boolean shouldStop = false;
    boolean isRunning = false;
    /**
     * Raised on each startNode so that a message posted by an earlier run is ignored: run 1 posts
     * 1, a restart makes this 2, and the late 1 does nothing.
     */
    int signature = 0;

    AudioNode mInputNode;
    
    static private class SignatureHandler extends Handler {                                               

        final FFAudioEncoder encoder;

        SignatureHandler(FFAudioEncoder enc) 
        { encoder = enc; }

        public void handleMessage(Message msg) {
        	Logger.log(TAG, "handle Mesasge signature: " + msg.what);
        	if(msg.what == encoder.signature )
        	{
        		encoder.stop(FFAudioEncoder.STOP_FLUSH);
        	}
        }
    };    
    Handler mHandler = new SignatureHandler(this);
        
    public FFAudioEncoder() {
        setType(AudioNodeType.AudioNodeType_Encoder);
    }

    /**
     * Without an input node, the input and output formats are the same, so the rate passed to
     * initResample equals the output rate.
     */
    public void setFile(String name, StreamDescription osd) {
    	StreamDescription isd;
        if(mInputNode != null)
        {            
        	isd = mInputNode.getOutputStreamFormat();
        }
        else
        {
        	Logger.log(TAG, "must set input stream format: ");
        	isd = osd;
        }
        setOutputStreamFormat(osd);
        Logger.log(TAG, "isd: " + isd + "; osd: " + osd);
        ffmpegEncoderSetFile(name,isd,osd);
		this.initResample(2, 
				osd.getSampleSize() * 8 / osd.getChannels(),
				osd.getChannels(),
				osd.getSampleRate(),
				isd.getSampleRate());
    }
    /**
     * Pulls from the input node, then lets the callback act; a short count at either step is
     * returned without reaching the base render.
     */
    @Override
    public int render(byte [] databuffer, int length) {
        int res = length;
        if(mInputNode != null)
        {
            res = mInputNode.render(databuffer, length);
        }
        if(res < length)
        	return res;
        if (callback != null)
            res = callback.renderCallback(0, databuffer, length);
        if(res < length)
        	return res;
        return super.render(databuffer, res);        
    }

    @Override
    public void setRenderCallback(int in, RenderCallback runnable) {               
    	callback = runnable;
    }

    @Override
    public void setInputNode(int in, AudioNode an) {
        mInputNode = an;

    }
    
    boolean isPause = false;

    /**
     * Pausing only sets a flag, which makes the render thread sleep in 100 ms steps; it has no
     * effect unless running.
     */
    public void pause() {
    	if( isRunning == false )
    		return;
    	isPause = true;
    }
    
    public void resume() {
	    if( isPause )
	    	isPause = false;    	
    }
    
    public void startNode() {
        Logger.log(TAG, "isRunning = " + isRunning);
		if( isRunning )
			return;
		isPause = false;
		signature += 1;
        ffmpegEncoderStart();
        mThread = new Thread(new EncodeRunnable(this));
        mThread.start();
        mRenderThread = new Thread(new RenderRunnable(this));
        mRenderThread.start();	
        
        isRunning = true;
    }

    @Override
    public void stopNode() {
        stop(STOP_RIGHTNOW);
    }

    /**
     * With STOP_RIGHTNOW the render thread leaves on its next pass. With STOP_FLUSH it keeps
     * pulling until a short read. resume clears a pause so a paused render thread can reach either
     * exit.
     */
    public void stop(int stopFlag)
    {       
    	if( isRunning == false )
    		return;
    	mHandler.removeMessages(0);
    	try {
        	Logger.log(TAG, "action = " + stopFlag );
        	if( stopFlag == STOP_RIGHTNOW ) {
        		shouldStop = true;
        		Logger.log(TAG, "shouldStop = " + shouldStop);
        	}
        	resume();
        	
        	synchronized ( this ) {
            	if(mRenderThread != null)
            		mRenderThread.join();        		
        	}
        	Logger.log(TAG, "Render Thread stopped");
            // Runs only after the render thread has ended, so no more data is fed; the encode
            // thread is then joined.
            ffmpegEncoderStop(stopFlag);
            Logger.log(TAG, "stop after ffmpegEncoderStop action flag:" + stopFlag );
            if( mThread != null)
                mThread.join();                
		} catch (InterruptedException e) {
			e.printStackTrace();
		}        	          
        // Flags are cleared so that a later startNode can run again.
        shouldStop = false;
        isRunning = false;        
        this.onFinished();
        Logger.log(TAG, "stop bye");
    }

    public void setData(byte [] buffer, int len) {
        ffmpegEncoderSetData(buffer, len);

    }
    
    static private class EncodeRunnable implements Runnable {                                               

        final FFAudioEncoder encoder;

        EncodeRunnable(FFAudioEncoder cur)
        { encoder = cur; }

        public void run() 
        { 
        	Logger.log(TAG, "encode thread started");
        	while(true) {
        		if(encoder.ffmpegEncodeFrame(4) < 0 )
        			break;
        	}        	        
        	Logger.log(TAG, "encode thread finished");        	
        	encoder.mThread = null;
        }
    };
    
    static private class RenderRunnable implements Runnable {                                               

        final FFAudioEncoder encoder;

        RenderRunnable(FFAudioEncoder enc) 
        { encoder = enc; }

        public void run() 
        { 
			// Chunk size in frames; the buffer holds iPCMLen * sampleSize bytes, e.g. 512 * 4 =
			// 2048.
			int iPCMLen = 512;

			Logger.log(TAG, "encode render thread started");
			
        	while(true) {
        		if(encoder.shouldStop)
					break;
        		
        		if(encoder.isPause) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
					continue;
        		} 
        		
				byte[] bDataBuffer = new byte[iPCMLen * encoder.sampleSize];
				int iDataRes = encoder.render(bDataBuffer, iPCMLen);

				// A full chunk is encoded. A short one is treated as the end of input unless
				// paused, posting the signature that triggers a flushing stop.
				if (iDataRes >= iPCMLen) {
					encoder.ffmpegEncoderSetData(bDataBuffer, iDataRes);                                        
				} else {
		    		if( encoder.isPause ) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}        		
		    			
		                continue;
		    		}		    		
		    		
					encoder.mHandler.sendEmptyMessage(encoder.signature);					
					break;
				}
        	}                        	
        	Logger.log(TAG, "encode render thread finished");        	
        	synchronized ( this ) {
        		encoder.mRenderThread = null;
        	}
        }
    };
    
    protected void finalize() throws Throwable 
    {
        ffmpegEncoderRelease();
        super.finalize();
    }

    private native void ffmpegEncoderRelease();

}
