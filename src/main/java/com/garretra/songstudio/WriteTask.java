/*
 * Writes a PreviewByteBuffer's pending bytes to its file channel, then empties the buffer.
 */
package com.garretra.songstudio;

import java.io.IOException;

class WriteTask implements Runnable {                                               

	final PreviewByteBuffer buffer;

    WriteTask(PreviewByteBuffer ppreviewBuffer) 
    { buffer = ppreviewBuffer; }
    
    public void run() 
    { 
		// Flip limits the buffer to the bytes written so far, starting from zero, so only those
		// reach the file.
		buffer.byteBuffer.flip();
		try {
			buffer.ros.getChannel().write(buffer.byteBuffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Clears even after a failed or partial write, dropping any unwritten bytes, and marks
		// writing as finished.
		buffer.byteBuffer.clear();
		buffer.isWriting = false;

    }
};
