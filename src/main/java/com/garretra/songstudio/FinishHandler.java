/*
 * Counts finish events from the studio's audio and video nodes and ends the session once the count
 * for the current mode is reached. The target is two while previewing, savingQuitCount while
 * saving (save sets it to one) and four otherwise. If the target is met during a save, the
 * separately written audio and video files are merged into the mixed song's record file and the
 * result is stored in saveResult. The studio's finish listener is then notified, both PCM files
 * are closed and status becomes Stopped.
 */
package com.garretra.songstudio;

import cn.symetix.gallavia.rtmpclient.Mp4Merge;

import lib.common.base.log.Logger;

import java.io.IOException;

class FinishHandler implements AudioNode.FinishListener {
    final LocalVideoSongStudio owner;

    FinishHandler(LocalVideoSongStudio owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(AudioNode node) {
        Logger.log(LocalVideoSongStudio.TAG, "onFinished status = "+ owner.status+" :"+node.getClass()+"; type: "+node.getType());
        Logger.log("dbgtracesave", "onFinished status = "+ owner.status+" :"+node.getClass()+"; type: "+node.getType());
        Logger.log("dbgtracesave", "end finishFlag: "+ owner.finishFlag);
        int target = 4;
        switch (owner.status) {
            case Previewing:
                target = 2;
                break;
            case Saving:
                target = owner.savingQuitCount;
                break;
            default:
                break;
        }

        // The cases fall through. A video encoder finish also runs the audio encoder steps, and
        // each listed node type ends at the single increment, so each event counts once.
        switch (node.getType()) {
            case VideoNodeType_Encoder:
            	owner.stopRtmpClient();
            case AudioNodeType_Encoder:
                if(owner.status == BaseSongStudio.SongStudioStatus.Recording){
                    // Pending double-buffer contents are flushed into the PCM files before a
                    // recording session ends.
                    owner.saveBuffer();
                }
                //    rtmp 停止于 save或者停止操作
                if(owner.status !=BaseSongStudio.SongStudioStatus.Saving ){
                    // Outside a save, an audio encoder finish also stops the RTMP client and its
                    // local file.
                    owner.stopRtmpClient();
                }
            case AudioNodeType_Decoder:
            case AudioNodeType_Mic:
            case AudioNodeType_Speaker:
                owner.finishFlag++;
                break;
            default:
                break;
        }

        Logger.log("dbgtracesave", "save end: "+(System.currentTimeMillis()-owner.mBeginSave));
        // The counter is reset before the session is torn down, so the next session counts from
        // zero.
        if(owner.finishFlag == target){
            owner.finishFlag = 0;
			Logger.log("dbgtracesave", "save end: "+(System.currentTimeMillis()-owner.mBeginSave));
			if(owner.status == BaseSongStudio.SongStudioStatus.Saving){

				Logger.log("dbgtracesave", "merge save begin");
				Mp4Merge merge = new Mp4Merge();
				Logger.log(LocalVideoSongStudio.TAG, "audioFilePath: "+BaseSongStudio.audioFilePath+"; videopath: "+BaseSongStudio.videoFilePath);
				// The return code is kept in saveResult, where the finish listener notified below
				// can read it.
				int ret = merge.mp4merge(BaseSongStudio.audioFilePath, BaseSongStudio.videoFilePath, owner.mixedSong.recordFileURL);
				Logger.log("dbgtracesave", "merge save end: "+"ret: "+ret);
				owner.saveResult = ret;
			}

            if(owner.onFinishListener!=null) {
                Logger.log(LocalVideoSongStudio.TAG, "Saving onFinishListener status = "+ owner.status);
                owner.onFinishListener.onFinished(owner);

            }
            // Each file field is set to null in finally even if close throws, so the studio's file
            // getters then return 0.
            try {
                if(owner.recordRos!=null)
                    owner.recordRos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                owner.recordRos = null;
            }

            try {
                if(owner.songRos!=null)
                    owner.songRos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                owner.songRos = null;
            }

            owner.status = BaseSongStudio.SongStudioStatus.Stopped;

        }
    }


}
