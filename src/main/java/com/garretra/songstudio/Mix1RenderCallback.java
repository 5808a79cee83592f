/*
 * Render callback for mixer1's input buses, and for mixer's song bus during a save. While
 * recording it copies each block into the fifos: bus 0 song frames go into fifo and the song
 * double buffers, and bus 1 mic frames go into fifo1 for RealTimeMixCallback. While previewing or
 * saving it fills blocks from the song and record PCM files, applying any pending seek and the
 * offset totalDelayPos.
 */
package com.garretra.songstudio;

import java.io.IOException;

class Mix1RenderCallback implements AudioNode.RenderCallback {
    final LocalVideoSongStudio owner;

    Mix1RenderCallback(LocalVideoSongStudio owner) {
        this.owner = owner;
    }

    @Override
    public int renderCallback(int inputBusIndex, byte[] data, int len) {
        if(owner.status == BaseSongStudio.SongStudioStatus.Recording){
            AudioWrapBuffer fifo = inputBusIndex==0? owner.fifo: owner.fifo1;
            if(inputBusIndex==1){
                if(owner.mic.isRunning && owner.isReady){
                    owner.totalFrame += len;
                    // Mic frames are dropped until skipFrame is used up, which moves the vocal
                    // earlier; totalFrame still counts them.
                    if(owner.skipFrame>0){
                        owner.skipFrame -= len;
                    }else{
                        len = fifo.write(data, len*owner.mixer1.getSampleSize()) / owner.mixer1.getSampleSize();
                    }
                    // In slice mode, the local file and pushing start once the recorded mic time
                    // passes delayBeginMic.
                    if(!owner.hasStartRtmp && owner.isSlice){
                        if(owner.mDescription.getMillsByFrame(owner.totalFrame) > owner.delayBeginMic){
                        	owner.new startRtmpTask().execute();
                        	owner.hasStartRtmp = true;
                        }
                    }
                }
            }else if(inputBusIndex==0){
                int written = fifo.write(data, len * owner.mixer1.getSampleSize())/ owner.mixer1.getSampleSize();
                if(owner.songBufferBus1){
                    if(owner.songBuffer1!=null)
                        if(!owner.songBuffer1.hasCanPut(data, 0, len * owner.mixer1.getSampleSize())){
                            owner.songBufferBus1 = false;
                        }
                }else{
                    if(owner.songBuffer2!=null)
                        if(!owner.songBuffer2.hasCanPut(data, 0, len * owner.mixer1.getSampleSize())){
                            owner.songBufferBus1 = true;
                        }
                }
                len = written;
            }
        }else if(owner.status == BaseSongStudio.SongStudioStatus.Previewing || owner.status == BaseSongStudio.SongStudioStatus.Saving){
        	if(owner.seekPos>0){
        		try {
        			// Both positions are rounded down to a multiple of four bytes. The record side
        			// adds the delay offset and is clamped to zero.
        			owner.recordRos.getChannel().position(Math.max(0L, (owner.seekPos+owner.totalDelayPos)/4*4));
					owner.songRos.getChannel().position(owner.seekPos/4*4);
				} catch (IOException e) {
					e.printStackTrace();
				}
        		owner.seekPos = 0;
        	}
            try {
                if(inputBusIndex==1){
                	long pos = owner.songRos.getFilePointer()+owner.totalDelayPos;
                	// While the song position plus a negative offset still falls before the start
                	// of the record file, the block is filled with silence.
                	if(pos>=0){
                		len = owner.recordRos.read(data, 0, len * owner.mixer1.getSampleSize());
                	}else{
                		len = len * owner.mixer1.getSampleSize();
                		for(int i = 0; i<data.length; i++){
                			data[i] = 0;
                		}
                	}
                }else if(inputBusIndex==0){
                    len = owner.songRos.read(data, 0, len * owner.mixer1.getSampleSize());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A -1 read at end of file becomes zero frames; otherwise bytes are converted back to
            // frames.
            if(len<0)
                len = 0;
            else
                len = len/ owner.mixer1.getSampleSize();
        }
        return len;
    }


}
