/*
 * Copies microphone audio into the studio's two record buffers while recording is ready, switching
 * buffers when the active one cannot take a block. len counts frames, so the byte count is len
 * times mixer1's sample size. It always returns len and leaves the mic data unchanged.
 */
package com.garretra.songstudio;

class MicRenderCallback implements AudioNode.RenderCallback {
    final LocalVideoSongStudio owner;

    MicRenderCallback(LocalVideoSongStudio owner) {
        this.owner = owner;
    }

    @Override
    public int renderCallback(int inputBusIndex, byte[] data, int len) {
        if(owner.status == BaseSongStudio.SongStudioStatus.Recording && owner.isReady){
            if(owner.recordBufferBus1){
                if(owner.recordBuffer1!=null)
                    if(!owner.recordBuffer1.hasCanPut(data, 0, len * owner.mixer1.getSampleSize())){
                        owner.recordBufferBus1 = false;
                    }
            }else{
                if(owner.recordBuffer2!=null)
                    if(!owner.recordBuffer2.hasCanPut(data, 0, len * owner.mixer1.getSampleSize())){
                        owner.recordBufferBus1 = true;
                    }
            }
        }

        return len;
    }


}
