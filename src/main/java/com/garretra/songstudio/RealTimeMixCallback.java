/*
 * Feeds mixer, and through it the RTMP audio encoder, from the fifos that Mix1RenderCallback
 * fills: bus 0 reads song frames and bus 1 reads mic frames. While recording or paused it waits
 * for a full block and then reads it. A short read while recording stops the mic and the speaker.
 */
package com.garretra.songstudio;

class RealTimeMixCallback implements AudioNode.RenderCallback {
    final LocalVideoSongStudio owner;

    RealTimeMixCallback(LocalVideoSongStudio owner) {
        this.owner = owner;
    }

    @Override
    public int renderCallback(int inputBusIndex, byte[] data, int len) {
        AudioWrapBuffer fifo = inputBusIndex==0?owner.fifo: owner.fifo1;
        if(owner.status == BaseSongStudio.SongStudioStatus.Recording || owner.status == BaseSongStudio.SongStudioStatus.Paused){
            // decoder status Stopped: decoding has completed
            while(owner.decoder.getStatus()!= FFAudioDecoder.Stopped
                    || (owner.decoder.getStatus()== FFAudioDecoder.Stopped && owner.decoder.getBufferUsedSize()>=len * owner.mixerFrameSize)){
                if(fifo.contentSize()>=len * owner.mixerFrameSize || owner.status != BaseSongStudio.SongStudioStatus.Recording)
                    break;
                long ms = owner.mixer.getOutputStreamFormat().getMillsByFrame(len);
                try {
                    Thread.sleep(ms/2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            int ret = fifo.read(data, len * owner.mixerFrameSize) / owner.mixerFrameSize;
            if(ret < len && owner.status == BaseSongStudio.SongStudioStatus.Recording){
                if(owner.mic.isRunning){
                    owner.mic.syncStop();
                }
                owner.speaker.syncStop();
            }
            return ret;
        }else{
            return len;
        }
    }


}
