package com.garretra.songstudio;

import java.io.IOException;

class WriteTask implements Runnable {                                               

	final PreviewByteBuffer buffer;

    WriteTask(PreviewByteBuffer ppreviewBuffer) 
    { buffer = ppreviewBuffer; }
    
    public void run() 
    { 
		// flip limits the write to the bytes put so far; clear afterwards reopens the whole
		// capacity and isWriting lets puts resume.
		buffer.bbuf1.flip();
		try {
			buffer.ros.getChannel().write(buffer.bbuf1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		buffer.bbuf1.clear();
		buffer.isWriting = false;

    }
};
