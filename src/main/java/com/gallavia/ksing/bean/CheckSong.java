/*
 * Checks that a song's files are present and complete on disk before recording, and reports the
 * outcome through a CheckSongListener. Check picks the listener and accepts local songs at once;
 * otherwise a background lookup fetches the stored record, and its accompaniment file, plus the
 * original vocal file when isHasSong is set, are compared byte for byte with the recorded sizes. A
 * mismatch goes to downloadSong, which reports BeginDownload, requests song info and then runs
 * beginDownloadSong. checkedSong is the shared state that each step reads and getRecordSong
 * returns. mLastEditTime lets a later info refresh report ShouldUpdate when the stored record has
 * changed.
 */
package com.gallavia.ksing.bean;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.rtmpclient.Mp4Merge;

import lib.common.base.log.Logger;
import com.gallavia.base.utils.PathUtils;

import java.io.File;

public class CheckSong {

    public static final String TAG = CheckSong.class.getSimpleName();

    /**
     * The song given to the constructor; Check reads only this one.
     */
    private Song inputSong;
    /**
     * Reset to null at each Check, then set to the input (local songs), a clone of the looked-up
     * record, or the song passed to downloadSong once its info request succeeds.
     */
    Song checkedSong;
    /**
     * A second clone of checkedSong, refreshed by getSongInfo so its lastEditTime can be compared
     * with mLastEditTime without touching checkedSong.
     */
    Song updateSongInfo;
    private Song downloadSong;
    private Song banzouSong;

    /**
     * Never null once Check has run, because a null argument is replaced by the no-op default
     * listener.
     */
    CheckSong.CheckSongListener mListener;

    /**
     * Kept so that a repeated Check cancels the lookup still in flight before starting a new one.
     */
    private CheckDownloadTask mCheckDownload = null;

    public CheckSong(Song song) {
        inputSong = song;
    }

    /**
     * lastEditTime of the record returned by the lookup, compared in mUpdateSongInfoListener.
     */
    long mLastEditTime = 0;

    private long totalSize = 0;
    int mLastProgress = 0;

    /**
     * Input_Error is reported when the input song is null or has an empty uid; Net_Error when a
     * song info request fails.
     */
    public static enum Error {
        Net_Error,File_Error,Input_Error,
    }

    /**
     * CheckOk is passed 0 at every call site in this class; ShouldUpdate can arrive after CheckOk,
     * once the background info refresh finishes.
     */
    public interface CheckSongListener {

        public void CheckError(CheckSong.Error error);

        public void ShouldUpdate();

        public void BeginDownload();

        public void Downloading(int progress);

        public void CheckOk(int accompany_mode);
    }

    /**
     * Lets every later step call mListener without a null check.
     */
    private class DefaultCheckSongListener implements CheckSongListener {

        @Override
        public void CheckError(CheckSong.Error error) {

        }

        @Override
        public void ShouldUpdate() {

        }

        @Override
        public void BeginDownload() {

        }

        @Override
        public void Downloading(int progress) {

        }

        @Override
        public void CheckOk(int accompany_mode) {

        }
    }

    public void Check(final CheckSong.CheckSongListener listener) {
        if (listener == null) {
            mListener = new DefaultCheckSongListener();
        } else {
            mListener = listener;
        }
        checkedSong = null;
        // A song without a uid cannot be looked up, so it fails at once with Input_Error.
        if (inputSong != null && !TextUtils.isEmpty(inputSong.uid)) {
            Logger.log(TAG, "begin check: " + inputSong);
            // Local songs skip the lookup and all file checks.
            if (inputSong.isLocal) {
                checkedSong = inputSong;
                mListener.CheckOk(0);
                return;
            }
            if(mCheckDownload != null ) {
                mCheckDownload.cancel(true);
            }
            mCheckDownload = new CheckDownloadTask();
            mCheckDownload.execute(inputSong);
        } else {
            mListener.CheckError(Error.Input_Error);
        }
    }

    /**
     * The record lookup runs on a background thread; onPostExecute, on the main thread, compares
     * the files and picks the next step.
     */
    private class CheckDownloadTask extends AsyncTask<Song, Song, Song> {

        Song input = null;

        @Override
        protected Song doInBackground(Song... songs) {
            // Kept so that onPostExecute can fall back to downloading the input song when the
            // lookup returns null or the checks throw.
            input = songs[0];
            if (input == null) {
                return null;
            }
            return Channel.getDownloadSong(input.uid);
        }

        @Override
        protected void onPostExecute(final Song song) {
            super.onPostExecute(song);
            if (song != null) {
                try {
                    // Works on a clone of the returned record, so the later writes to checkedSong
                    // (videoFileURL, audioFileURL) are made on the clone.
                    checkedSong = (Song) song.clone();
                    mLastEditTime = checkedSong.lastEditTime;
                    if (!checkedSong.isDownloaded() || TextUtils.isEmpty(checkedSong.fileURL)) {
                        downloadSong(checkedSong);
                    } else {
                        File file = new File(checkedSong.fileURL);
                        // A null or non-numeric size throws here; the outer catch then downloads
                        // the input song instead.
                        long filesize = Long.parseLong(checkedSong.size);
                        // The length must match exactly: with size "1048576", only a file of
                        // 1048576 bytes passes, and a partial file of any other length is
                        // downloaded again.
                        if (file.exists() && file.length()>0 && file.length() == filesize) {

                            if(checkedSong.isHasSong){
                                if (!TextUtils.isEmpty(checkedSong.songLocalPath)) {
                                    file = new File(checkedSong.songLocalPath);
                                    if (file.exists() && file.length()>0 && checkedSong.songSize == file.length()) {
                                        // checkVideoInvite returns true after it has started audio
                                        // extraction, whose task calls CheckOk itself, so CheckOk
                                        // is not reported twice.
                                        if(!checkVideoInvite(0)){
                                            mListener.CheckOk(0);
                                        }
                                    } else {
                                        downloadSong(checkedSong);
                                        return;
                                    }
                                } else {
                                    downloadSong(checkedSong);
                                    return;
                                }
                            }else{
                                if(!checkVideoInvite(0)){
                                    mListener.CheckOk(0);
                                }
                            }

                            // Runs only after the files have passed; an exception here is ignored,
                            // so the result already reported still stands.
                            try {
                                updateSongInfo = (Song) checkedSong.clone();
                                getSongInfo(updateSongInfo, mUpdateSongInfoListener);
                            } catch (Exception e) {
                            }
                        } else {
                            downloadSong(checkedSong);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadSong(input);
                }
            } else {
                downloadSong(input);
            }
        }
    }

    /**
     * For any video song, fileURL is copied into videoFileURL; only for an invited video song does
     * it start GetAudioFile and return true, which defers CheckOk to that task.
     */
    private boolean checkVideoInvite(int accompany_mode){
        Logger.log("歌曲检查，是否是视频合唱："+(checkedSong.getMediaType() == WeiBo.MediaType.Video && checkedSong.is_invite));
        Logger.log("歌曲检查，audioFileURL："+checkedSong.audioFileURL);
        if(checkedSong.getMediaType() == WeiBo.MediaType.Video){
            checkedSong.videoFileURL = checkedSong.fileURL;
        }
        if (checkedSong.getMediaType() == WeiBo.MediaType.Video &&  checkedSong.is_invite){
            new GetAudioFile(accompany_mode).execute();
            return true;
        }
        return false;
    }

    /**
     * Writes the audio file next to the video file and sets checkedSong.audioFileURL on the
     * background thread, before CheckOk is reported on the main thread.
     */
    private class GetAudioFile extends AsyncTask<Void,Void,Void> {
        int ret = 0;
        public GetAudioFile(int r){
            ret = r;
        }
        @Override
        protected Void doInBackground(Void... params) {
            File audioFile = new File(checkedSong.fileURL);
            // For example, /dl/song.mp4 gives /dl/song.mp4_audio.mp4.
            String audioFileURL = audioFile.getParentFile().getPath()+"/"+audioFile.getName()+"_audio.mp4";
            checkedSong.audioFileURL = audioFileURL;
            new Mp4Merge().mp4audio(checkedSong.fileURL,checkedSong.audioFileURL);
            Logger.log("歌曲转换完毕，视频文件："+checkedSong.fileURL);
            Logger.log("歌曲转换完毕，音频文件："+checkedSong.audioFileURL);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mListener != null) {
                mListener.CheckOk(ret);
            }
        }
    }

    public Song getRecordSong() {
        return checkedSong;
    }

    /**
     * Equal edit times mean nothing changed. Otherwise the refreshed copy is marked Downloaded,
     * stored through Channel.pushDownloadSong, and the listener is told to update.
     */
    private SongInfoListener mUpdateSongInfoListener = new SongInfoListener() {

        @Override
        public void onOk(int ret) {
            if(mLastEditTime == updateSongInfo.lastEditTime){
                Logger.log(TAG,"song not shouldUpdate: "+mLastEditTime);
            }else{
                Logger.log(TAG,"lasteditTime edit checkedSong: "+updateSongInfo);
                if(updateSongInfo.mSongStatus != Song.SongStatus.Downloaded){
                    updateSongInfo.mSongStatus = Song.SongStatus.Downloaded;
                }
                Channel.pushDownloadSong(updateSongInfo);
                mListener.ShouldUpdate();
            }
        }

        @Override
        public void onError() {
        }
    };

    /**
     * A null song returns with no callback at all; otherwise BeginDownload is reported before the
     * info request, and a failed request ends the check with Net_Error.
     */
    private void downloadSong(final Song song) {
        if (song == null) {
            return;
        }
        mListener.BeginDownload();
        getSongInfo(song, new SongInfoListener() {

            @Override
            public void onOk(int ret) {
                checkedSong = song;
                beginDownloadSong();
            }

            @Override
            public void onError() {
                mListener.CheckError(Error.Net_Error);
            }
        });
    }

    /**
     * When the file at fileURL exists with exactly the recorded size, its Downloaded status is
     * stored once if it was missing. Invited songs and songs without an original track then finish
     * with CheckOk; the others go on to downloadOriginal.
     */
    final void beginDownloadSong() {
        if (checkedSong == null) {
            return;
        }
        mLastProgress = 0;
        Logger.log(TAG, "begin Download: " + checkedSong);
        if(!TextUtils.isEmpty(checkedSong.fileURL)) {
            File file = new File(checkedSong.fileURL);
            long filesize = Long.parseLong(checkedSong.size);
            if (file.exists() && file.length() == filesize) {
                if(checkedSong.mSongStatus != Song.SongStatus.Downloaded){
                    checkedSong.mSongStatus = Song.SongStatus.Downloaded;
                    Channel.pushDownloadSong(checkedSong);
                }
                if(!checkedSong.is_invite){
                    if(checkedSong.isHasSong){
                        downloadOriginal();
                    }else{
                        mListener.CheckOk(0);
                    }
                }else{
                    mListener.CheckOk(0);
                }
            }
        }
    }

    /**
     * Reports CheckOk at once when the original vocal file at songLocalPath already has exactly
     * songSize bytes.
     */
    private void downloadOriginal() {
        if (checkedSong == null || !checkedSong.isHasSong) {
            return;
        }
        Logger.log(TAG, "DownloadSongOriginal 001");
        if (!TextUtils.isEmpty(checkedSong.songLocalPath)) {
            File file = new File(checkedSong.songLocalPath);
            if (file.exists() && file.length() == checkedSong.songSize) {
                mListener.CheckOk(0);
                return;
            }
        }
        Logger.log(TAG, "DownloadSongOriginal 002");
        String fullPath = checkedSong.songPath;
        String savePath = PathUtils.getDownloadDir() +
                checkedSong.uid + "_original";
        Logger.log(TAG, "DownloadSongOriginal 003: " + savePath);
        mLastProgress = 0;
    }

    public void cancel() {
    }

    /**
     * Callback for getSongInfo: onOk after the song's info is obtained, onError when the request
     * fails.
     */
    interface SongInfoListener {

        void onError();

        void onOk(int ret);
    }

    private void getSongInfo(final Song song, final SongInfoListener listener) {
    }
}
