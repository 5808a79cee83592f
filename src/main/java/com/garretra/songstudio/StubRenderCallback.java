/*
 * Supplies the vocal bus from the recorded PCM file when the stub node stands in for the
 * microphone. While saving it passes record bytes through fifo1, so silence that save padded there
 * comes out first, and it throttles until the save encoder has room. While previewing it reads the
 * file directly, returning silence while the delay offset points before the file's start.
 */
package com.garretra.songstudio;

import java.io.IOException;

class StubRenderCallback implements AudioNode.RenderCallback {
    final LocalVideoSongStudio owner;

    StubRenderCallback(LocalVideoSongStudio owner) {
        this.owner = owner;
    }

    @Override
    public int renderCallback(int inputBusIndex, byte[] data, int len) {
        if(owner.status==BaseSongStudio.SongStudioStatus.Saving){
            int readSize = 0;
            try {
                readSize = owner.recordRos.read(data, 0, len * owner.mixerFrameSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(readSize>0){
                owner.fifo1.write(data, readSize);
            }
            int frames = owner.fifo1.read(data, len * owner.mixerFrameSize) / owner.mixerFrameSize;
            // Back-pressure: while a full block is ready, it sleeps half a block at a time until
            // the save encoder has room for five blocks, that is len × 5 × frame size bytes.
            while(frames == len && owner.status == BaseSongStudio.SongStudioStatus.Saving && owner.saveEncoder.getBufferRemainSize()<len*5*owner.mixerFrameSize){
                long ms = owner.mixer.getOutputStreamFormat().getMillsByFrame(len);
                try {
                    Thread.sleep(ms/2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // savedFrame drives getSavingProgress.
            owner.savedFrame += frames;
            return frames;
        }else if(owner.status == BaseSongStudio.SongStudioStatus.Previewing){
            try {
                if(owner.songRos.getFilePointer()+owner.totalDelayPos>=0){
                    len = owner.recordRos.read(data, 0, len * owner.mixer1.getSampleSize());
                }else{
                    len = len * owner.mixer1.getSampleSize();
                    for(int i = 0; i<data.length; i++){
                        data[i] = 0;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(len<0)
                len = 0;
            else
                len = len/ owner.mixer1.getSampleSize();
        }
        return len;
    }
}
