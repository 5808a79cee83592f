/*
 * Drives audio playback of the playlist's current item. play2 releases any earlier playback,
 * checks access, sets buffering thresholds from the url's format, then either starts a player
 * thread on a local file or picks a cached or temporary path and starts a PlayDownloader bound to
 * a PlayEventHandler. That handler tracks content length, download position and errors; once
 * enough bytes exist, or the whole file is done, it launches a PlayRunnable thread that builds and
 * starts the player. Completion and error listeners then choose between another play2, a seek, or
 * releasing everything and broadcasting a request for the next track. releasePlayer is the shared
 * teardown for downloader, player, timer and per-track fields, and state reaches the UI only
 * through the single StatusListener.
 */
package com.melnodex.child.story.media;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melnodex.child.story.App;
import com.melnodex.child.story.access.AccessHelper;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.download.CacheFileUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.manager.AudioRepository;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.child.story.event.EventSource;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.util.encrypt.EncryptFileHelper;
import com.melnodex.child.story.ui.util.encrypt.EncryptType;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.core.log.LogUtil;
import com.melnodex.child.story.util.NetworkStateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Timer;
import java.util.TimerTask;

import lib.common.base.log.Logger;
import lib.common.base.util.SdCardUtil;
import com.melnodex.base.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class PlayController {
    private static final String TAG = "PlayController";
    /**
     * Labels sent with the "PlayFail" analytics event, one per failure path: download gave up,
     * player never started, or errors kept recurring during playback.
     */
    private final static String DOWNLOAD_FAIL_EVENT = "DownloadFail";
    private final static String START_EXCEPTION_EVENT = "StartException";
    private final static String PLAYING_ERROR_EVENT = "PlayingError";


    /**
     * Lower bounds, applied with Math.max in configureBuffer, for the start, pause and resume byte
     * thresholds when the extension is "wma".
     */
    private static final int MAX_WMA_START_LEN = 200000;
    private static final int MAX_WMA_PAUSE_LEN = 100000;
    private static final int MAX_WMA_RESUME_LEN = 200000;

    /**
     * Caps the play attempts in PlayRunnable. playRetryCount starts at 1 for the first attempt, so
     * a value of 3 allows one first try plus two retries.
     */
    private static final int MAX_PLAY_RETRY = 3;


    /**
     * Path the player opens and, for remote items, the path the downloader is given. It is set
     * from the bean's localPath, a cache hit, or a temp path.
     */
    private String filePath;
    private String url;

    /**
     * player is the instance every control method acts on. The other two keep the last
     * SystemVideoPlayer or PcmAudioPlayer that createPlayer built.
     */
    private BasePlayer player;
    private BasePlayer primaryPlayer;
    private BasePlayer secondaryPlayer;

    /**
     * Filled from EVENT_CONTENT_LENGTH and EVENT_DOWNLOAD_POSITION messages. Both feed
     * getBufferPercent and the check for whether the file is complete.
     */
    private long fileLength;
    private long downloadedLength;

    /**
     * Together these make sure only one PlayRunnable starts per track. A thread is launched only
     * when playThreadStarted is false and downloading is true, and both flags flip at launch.
     */
    private boolean playThreadStarted;
    private boolean downloading;
    private int totalDuration; // 歌曲总的播放时长，毫秒
    private Timer progressTimer;

    private CommonBean currentBean;

    /**
     * Blocks resume in togglePlayPause and resumePlayback while true. reset() sets it back to
     * false.
     */
    private boolean userStopped;

    /**
     * A position that PlayRunnable seeks to right after a successful start. Zero means no seek.
     */
    private int pendingSeek;
    /**
     * A new handler is made for each play2. It is set to null by reset() and once the download
     * finishes, and startDownload does nothing while it is null.
     */
    private Handler downloadHandler;
    private PlayDownloader downloadTask;
    /**
     * Picks the larger start threshold in configureBuffer. sendNextBroadcast and the track-change
     * methods clear it.
     */
    private boolean highBitrate = false;

    private PlayerContracts.StatusListener listener = null;

    /**
     * Fixed start thresholds for aac that replace the bitrate-based value, plus a floor for the
     * aac pause threshold.
     */
    private static final int AAC_START_LEN_HQ = 5237760;
    private static final int AAC_PAUSE_MIN_LEN = 20480;

    /**
     * Retry budgets. downloadRetryCount and errorCount survive play2 and are cleared only by a
     * real completion or resetRetries. playRetryCount and completeRetryCount go back to their
     * defaults in reset(). what31Count and firstErrorTime form a five-second window for error 31.
     */
    int downloadRetryCount = 0;
    int playRetryCount = 1;
    boolean pendingRestart = false;
    int what31Count = 0; // 播放出错5秒内次数
    long firstErrorTime = 0; // what== 31的第一次错误时间
    long lastErrorTime = 0;
    int errorCount = 0;
    private long resumeOffset;
    boolean pausedByUser = false;
    int completeRetryCount = 0;

    /**
     * Records the downloaded length at which a play thread was launched, or at which the download
     * completed. reset() sets it back to 0.
     */
    private long checkpointLength = 0;

    public PlayController() {
        Logger.info(TAG, "PlayController()");
    }

    private static final int AAC_START_LEN_LQ = 130944;

    /**
     * isCompleted() separates a real end of track from an early completion callback, for example
     * one fired while the file was still growing.
     */
    private BasePlayer.CompletionListener completionListener = new BasePlayer.CompletionListener() {

        @Override
        public void onCompletion(BasePlayer player) {
            Logger.info(TAG, "收到播放器完成播放消息");
            // A real end clears the error budgets, so the next track starts with a fresh set of
            // retries.
            if (player.isCompleted()) {
                Logger.info(TAG, "完成播放");
                downloadRetryCount = 0;
                errorCount = 0;
                what31Count = 0;
                highBitrate = false;
                firstErrorTime = 0;
                // While the sleep count has not run out, playback moves to the next track. Once it
                // runs out, the timer is reset and a media event is posted instead of advancing.
                if (SleepTimer.getInstance().checkTimeout()) {
                    releasePlayer();
                    sendNextBroadcast();
                } else {
                    SleepTimer.getInstance().reset();
                    EventBus.getDefault().post(
                            new EventSource.VideoEvent(EventSource.MediaKind.audio));
                }
            } else {
                // Early completion: the player seeks to its own current position to carry on, up
                // to three times per play2, since reset() zeroes the count. A fourth early
                // completion goes to errorListener as what=0, extra=0. That matches none of the
                // special cases and falls to the errorCount branch, which restarts through play2
                // while errorCount is below 2.
                if (PlayController.this.player != null && completeRetryCount < 3) {
                    completeRetryCount++; // retry at most 3 times
                    Logger.info(TAG,
                            "不是真完成了，移动到：" + PlayController.this.player.getPosition());
                    PlayController.this.player.seekTo(PlayController.this.player.getPosition());

                } else if (completeRetryCount >= 3) {
                    Logger.info(TAG, "重试了三次了也不成");
                    errorListener.onError(player, 0, 0);
                }
            }
        }
    };

    /**
     * Always returns true, so the player treats every error as handled. The environment is checked
     * first (storage present, free space, network), and any failure there ends playback with a
     * toast. After that, some codes are ignored, error 31 is rate-limited, three unknown-error
     * extras restart at once, and everything else uses the errorCount budget.
     */
    private BasePlayer.ErrorListener errorListener = new BasePlayer.ErrorListener() {

        @Override
        public boolean onError(BasePlayer player, final int what,
                               final int extra) {
            Logger.info(TAG, "收到播放器错误消息：what=" + what + ", extra=" + extra);
            if (!SdCardUtil.isAvailable()) {
                PlayController.this.notifyLoading(false);
                PlayController.this.reportError(" Mediaplayer Error: sdcardNotFount");
                PlayController.this.notifyError(PlayListManager.getCurBeanId(), 0, 4);
                PlayController.this.releasePlayer();
                ToastUtil.showToast(AppConstants.TIP_NO_SDCARD_PLAY);
                return true;
            }
            if (SdCardUtil.getFreeSpace() <= 10) {
                PlayController.this.notifyLoading(false);
                PlayController.this.reportError(" Mediaplayer Error: noEnoughSpace");
                PlayController.this.notifyError(PlayListManager.getCurBeanId(), 0, 4);
                PlayController.this.releasePlayer();
                ToastUtil.showToast(AppConstants.TIP_NO_SPACE);
                return true;
            }
            if (!NetworkStateUtil.isConnected2()) {
                PlayController.this.notifyLoading(false);
                PlayController.this.reportError(" Mediaplayer Error: noNetwork");
                PlayController.this.notifyError(PlayListManager.getCurBeanId(), 0, 4);
                PlayController.this.releasePlayer();
                ToastUtil.showToast(AppConstants.TIP_CHECK_NETWORK);
                return true;
            }

            // These codes are consumed without any action: the controller keeps its current player
            // and state, and nothing restarts.
            if (what == -38) {
                return true;
            }
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                return true;
            }
            if (what == -2147483648) {
                return true;
            }
            if (what == 44) {
                return true;
            }

            if (what == -1 && extra == 0) {
                return true;
            }

            // Stamped for every error that gets past the ignored codes above. reset() clears it on
            // each play2.
            lastErrorTime = System.currentTimeMillis();
            // Example: error 31 arrives at 0, 1, 2, 3 and 4 seconds, which counts 1 to 5 and
            // restarts each time. A sixth arrival at 4.5 seconds makes the count 6, so the
            // controller reports it, resets the window and moves to the next track. If an error
            // arrives more than 5 seconds after the first, the window restarts with the count at
            // 1.
            if (what == 31) {
                Logger.info(TAG, "错误 what == 31");
                // 播放出错，5秒内次数
                if (what31Count == 0) {
                    firstErrorTime = lastErrorTime;
                }
                // 检查时间，大于5秒情况次数
                if (lastErrorTime - firstErrorTime > 5 * 1000) {
                    what31Count = 1;
                    firstErrorTime = lastErrorTime;
                    play2();
                } else {
                    // 从开始第一次错误开始计时5秒内
                    what31Count++;
                    if (what31Count > 5) {
                        reportError(" Mediaplayer Error: what==31 occur more than 5 times in 5 sec");
                        ShareHelper.onEventWithLabel("PlayFail", PLAYING_ERROR_EVENT);
                        PlayController.this.notifyError(PlayListManager.getCurBeanId(), 0, 4);

                        what31Count = 0;
                        firstErrorTime = 0;
                        PlayController.this.releasePlayer();
                        PlayController.this.sendNextBroadcast();
                    } else {
                        play2();
                    }
                }
                return true;
            }
            // These three unknown-error extras restart through play2 and do not use errorCount, so
            // nothing in this method limits how often they can repeat.
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == 31) {
                play2(); // restart
                return true;
            }
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                    && extra == MediaPlayer.MEDIA_ERROR_IO) {
                play2(); // restart
                return true;
            }

            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                    && extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                play2();
                return true;
            }

            // Generic errors restart twice while errorCount is 0 and then 1. The third gives up
            // and asks for the next track. play2 does not clear errorCount, so this budget carries
            // across restarts and tracks until a real completion or resetRetries.
            if (errorCount < 2) {
                play2();
                errorCount++;
            } else {
                reportError(" Mediaplayer Error: what == " + what
                        + " && extra == " + extra);
                ShareHelper.onEventWithLabel("PlayFail", PLAYING_ERROR_EVENT);
                PlayController.this.notifyError(PlayListManager.getCurBeanId(), 0, 4);
                releasePlayer();
                sendNextBroadcast();
            }

            return true;
        }
    };

    /**
     * Writes global thresholds into AppConstants, and PlayEventHandler compares BUFFER_START_LEN
     * against the bytes downloaded. The bitrate is in kbps, and bitrate*128 is bytes per second.
     * Example: mp3 at 128 gives start 81920 (5 s), pause 49152 (3 s) and resume 81920. aac at 48
     * gives start 130944 from AAC_START_LEN_LQ, pause max(20480, 18432) = 20480, and resume 30720.
     * playUrlExt must not be null.
     */
    private void configureBuffer(int bitrate, String playUrlExt) {
        if (highBitrate) {
            AppConstants.BUFFER_START_LEN = bitrate * 10 * 128;
        } else {
            AppConstants.BUFFER_START_LEN = bitrate * 5 * 128;
        }
        AppConstants.BUFFER_PAUSE_LEN = bitrate * 3 * 128;
        AppConstants.BUFFER_RESUME_LEN = bitrate * 5 * 128;
        if (playUrlExt.equals("wma")) {
            AppConstants.BUFFER_START_LEN = Math.max(
                    AppConstants.BUFFER_START_LEN, MAX_WMA_START_LEN);
            AppConstants.BUFFER_PAUSE_LEN = Math.max(
                    AppConstants.BUFFER_PAUSE_LEN, MAX_WMA_PAUSE_LEN);
            AppConstants.BUFFER_RESUME_LEN = Math.max(
                    AppConstants.BUFFER_RESUME_LEN, MAX_WMA_RESUME_LEN);
        } else if (playUrlExt.equals("aac")) {
            if (highBitrate) {
                AppConstants.BUFFER_START_LEN = AAC_START_LEN_HQ;
            } else {
                AppConstants.BUFFER_START_LEN = AAC_START_LEN_LQ;
            }
            AppConstants.BUFFER_PAUSE_LEN = Math.max(AAC_PAUSE_MIN_LEN,
                    AppConstants.BUFFER_PAUSE_LEN);
        }
        Logger.info(TAG, "start: " + AppConstants.BUFFER_START_LEN
                + ", pause: " + AppConstants.BUFFER_PAUSE_LEN
                + ", resume: " + AppConstants.BUFFER_RESUME_LEN);
        Logger.info(TAG, "bitrate: " + bitrate + " kbps");
    }

    // 音频实时进度通知
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                try {
                    if (player != null && player.isPlaying()) {
                        int progress = player.getPosition();
                        notifyProgress(progress);
                    }
                } catch (Exception e) {
                    reportException(" Mediaplayer Timer Error:", e);
                }
            }
        }, 1 * 1000, 1 * 1000);
    }

    /**
     * Looks for a finished file in this order: encrypted plain copy, encrypted cipher copy
     * (decrypted to a new path), the download path under "id-0", then the cache path under
     * "id-size". A file counts only if its length equals downloadSize exactly. Example: resourceId
     * 42 and downloadSize 1000 check "42-0" and then "42-1000". filePath changes on every branch,
     * so a false result leaves it on the last candidate, and play2 then overwrites it.
     */
    private boolean checkLocalCache(String playUrlExt) {
        if (currentBean.encryptLevel > 0) {
            // 加密文件检查
            EncryptType pwd = EncryptType.ENCRYPT_100;
            File cacheFile = EncryptFileHelper.findFile(currentBean, pwd.getPlainType());
            if (cacheFile != null && currentBean.downloadSize == cacheFile.length()) {
                filePath = cacheFile.getPath();
                return true;
            }
            cacheFile = EncryptFileHelper.findFile(currentBean, pwd.getCipherType());
            if (cacheFile != null && currentBean.downloadSize == cacheFile.length()) {
                String path = EncryptFileHelper.decryptToPath(cacheFile, currentBean);
                if (!TextUtils.isEmpty(path)) {
                    filePath = path;
                    return true;
                }
            }
        }
        filePath = CacheFileUtils.getDownloadPath(currentBean.resourceId + "-0",
                playUrlExt); // 首先查找完整文件
        File file = new File(filePath);
        if (file.exists() && currentBean.downloadSize == file.length()) { // 1、本地缓存完整文件
            return true;
        } else {
            filePath = CacheFileUtils.getCachePath(currentBean.resourceId + "-"
                    + (currentBean.downloadSize), playUrlExt);
            File fileTemp = new File(filePath);
            if (fileTemp.exists() && currentBean.downloadSize == fileTemp.length()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Used for items marked local. It plays the bean's localPath with the system player and needs
     * a valid play index and a non-empty list. Setting downloading to false stops the download
     * threshold check from launching a second thread.
     */
    private void startPlayThread() {
        if (PlayListManager.getPlayIndex() != -1 && PlayListManager.hasPlayList()) {
            currentBean = PlayListManager.getPlayingBean();
            filePath = currentBean.localPath;
            Logger.info(TAG, "启动播放线程");
            PlayListManager.mPlaying = true;
            PlayListManager.setPlayingId(currentBean.resourceId);
            notifyStart(currentBean.resourceId);
            try {
                playThreadStarted = true;
                downloading = false;
                Thread t = new Thread(new PlayRunnable(true));
                t.setName("PlayRunnable");
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not start the next track itself. The receiver of the "melnodex.child.story.next"
     * broadcast is expected to act, and the error state for the next track is cleared here first.
     */
    private void sendNextBroadcast() {
        highBitrate = false;
        what31Count = 0;
        Intent i = new Intent("melnodex.child.story.next");
        App.getContext().sendBroadcast(i);
    }

    /**
     * Clears per-track state only. errorCount, downloadRetryCount, what31Count, firstErrorTime,
     * highBitrate, totalDuration and currentBean are kept.
     */
    private void reset() {
        filePath = "";
        url = "";
        fileLength = 0;
        downloadedLength = 0;
        playThreadStarted = false;
        userStopped = false;
        pendingSeek = 0;
        lastErrorTime = 0;
        pendingRestart = false;
        playRetryCount = 1;
        completeRetryCount = 0;
        downloadHandler = null;
        resumeOffset = 0;
        checkpointLength = 0;
        PlayListManager.mPlaying = false;
    }

    private void reportError(String msg) {
        ShareHelper.logMessage(TAG + msg);
    }

    private void reportException(String msg, Exception e) {
        ShareHelper.logException(TAG + msg, e);
    }

    /**
     * Needs the handler from play2. The downloader writes to the current filePath and reports
     * progress to that handler.
     */
    private void startDownload() {
        Logger.debug(TAG, "DownloadRunnable");
        if (downloadHandler != null) {
            downloadTask = new PlayDownloader(
                    filePath, downloadHandler, currentBean, false);
            if (downloadTask != null) {
                downloadTask.start2();
                downloading = true;
            }
        }
    }

    /**
     * notifyStop runs first so the listener still gets the live position before the player is
     * released. After that, the downloader is stopped before the player, and reset() runs last,
     * which also marks the playlist as not playing.
     */
    private void releasePlayer() {
        try {
            notifyStop();
            downloading = false;
            LogUtil.setCurrentInfo("");
            if (downloadTask != null) {
                downloadTask.stop();
                downloadTask = null;
            }
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            if (progressTimer != null) {
                progressTimer.purge();
                progressTimer.cancel();
                progressTimer = null;
            }
            reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the download and generic error paths their full retry budgets again, then tears down
     * playback.
     */
    public void resetRetries() {
        downloadRetryCount = 0;
        errorCount = 0;
        releasePlayer();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this controller.
     * After a download completes, it starts a PlayRunnable on the finished file if no player
     * exists yet and the threshold check never fired, for example when the whole file arrived
     * before BUFFER_START_LEN was reached.
     */
    private Handler seekHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                if (msg.what == MSG_SEEK_TO) {
                    if (player != null) {
                        Logger.debug(TAG, "SeekTO:" + player.getPosition());
                    } else {
                        if (!playThreadStarted && downloading
                                && downloadedLength == fileLength) {
                            checkpointLength = downloadedLength;
                            playThreadStarted = true;
                            downloading = false;
                            Logger.debug(TAG, "再Check里启动播放线程");
                            Thread t = new Thread(new PlayRunnable(true));
                            t.setName("PlayRunnable");
                            t.start();
                        }

                    }
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * The message code that PlayEventHandler sends to seekHandler once the download has finished.
     */
    private static int MSG_SEEK_TO = 0;

    /**
     * Each message carries the resource id in arg2. Messages for any other id are dropped, so
     * reports from an earlier track's downloader cannot touch the current one. Exceptions thrown
     * while handling a message are caught and ignored.
     */
    private class PlayEventHandler extends Handler {
        public void handleMessage(Message msg) {
            try {
                int progress;
                switch (msg.what) {
                    // The length travels in the int arg1, so it is limited to int range.
                    case EVENT_CONTENT_LENGTH:
                        if (currentBean.resourceId != msg.arg2) {
                            Logger.debug(TAG, "o, 不是这首歌1");
                            return;
                        }
                        fileLength = Integer.valueOf(msg.arg1);
                        notifyFileLength(fileLength);
                        Logger.debug(TAG, "fileLength " + fileLength + ": download:" + downloadedLength);
                        break;

                    case EVENT_DOWNLOAD_POSITION:
                        // download position changed
                        if (currentBean.resourceId != msg.arg2) {
                            Logger.debug(TAG, "o, 不是这首歌2");
                            return;
                        }
                        progress = msg.arg1;
                        downloadedLength = progress;
                        notifyDownloadProgress(downloadedLength);
                        Logger.debug(TAG, "Downlaodlen " + downloadedLength);
                        // The first position at or above BUFFER_START_LEN launches playback, for
                        // example 81920 bytes for mp3 at normal quality. The system player is used
                        // only if the file is already complete at that moment; otherwise a
                        // PcmAudioPlayer reads the growing file.
                        if (!playThreadStarted && downloading
                                && progress >= AppConstants.BUFFER_START_LEN) {
                            checkpointLength = progress;
                            playThreadStarted = true;
                            downloading = false;
                            Logger.debug(TAG, "启动播放线程");
                            Thread t = new Thread(new PlayRunnable(progress == fileLength));
                            t.setName("PlayNetRunnable");
                            t.start();
                        }
                        // On completion the temp file becomes the cache file: it is saved
                        // encrypted for encrypted beans or renamed otherwise. The seekHandler
                        // message then starts playback if nothing is playing yet, and setting
                        // downloadHandler to null keeps startDownload from reusing this handler.
                        if (progress == fileLength) { // 下载完后，重新打开，继续播放指定位置
                            // Both paths use the extension play2 chose from the url, matching the
                            // path the download was written to.
                            String ext = (url != null && url.indexOf("mp3") != -1) ? "mp3" : "aac";
                            String workPath = CacheFileUtils.getTempDirPath(currentBean.resourceId + "-" + currentBean.downloadSize, ext);
                            String path = CacheFileUtils.getCachePath(currentBean.resourceId + "-" + currentBean.downloadSize, ext);

                            File file = new File(workPath);
                            if(currentBean.encryptLevel > 0) {
                                EncryptFileHelper.saveEncrypted(file, currentBean);
                            }else{
                                file.renameTo(new File(path));
                            }
                            checkpointLength = progress;
                            Logger.info(TAG, "发送CHECK_DUR消息，重新加载,length:" + msg.arg1 + "，mFileLength：" + fileLength);
                            seekHandler.sendEmptyMessage(MSG_SEEK_TO);
                            downloadHandler = null;
                            break;
                        }

                        break;
                    // msg.obj is either the string "cacheFileRemoved" or an Exception. A removed
                    // cache file always restarts playback. Other errors are ignored while a
                    // healthy player exists; otherwise they restart twice through
                    // downloadRetryCount and then give up, sending error code 1/9 and moving to
                    // the next track.
                    case EVENT_PLAY_ERROR:
                        if (currentBean.resourceId != msg.arg2) {
                            Logger.debug(TAG, "o, 不是这首歌3");
                            return;
                        }
                        Logger.info(TAG, "播放控制 收到错误" + msg.obj);

                        if (player != null && !player.isFailed()) {
                            if ((msg.obj).equals("cacheFileRemoved")) {
                                Logger.info(TAG, "收到错误 (msg.obj).equals(cacheFileRemoved)");
                                releasePlayer();
                                ToastUtil.showToast("缓存文件被删除,重新为您播放");
                                play2();
                            } else {
                                Logger.info(TAG, "收到错误 其他");
                                return;
                            }

                        } else {
                            if ((msg.obj).equals("cacheFileRemoved")) {
                                releasePlayer();
                                ToastUtil.showToast("缓存文件被删除,重新为您播放");
                                play2();
                            } else {
                                Logger.info(TAG, "播放控制 收到错误 其他错误");
                                if (downloadRetryCount < 2) { // play at
                                    // most 3 times
                                    play2();
                                    downloadRetryCount++;
                                } else {
                                    reportException(
                                            " DownloadFail: media "
                                                    + (currentBean).title
                                                    + "url = " + url + " error msg: ",
                                            (Exception) msg.obj);
                                    ShareHelper.onEventWithLabel("PlayFail", DOWNLOAD_FAIL_EVENT);
                                    if ((currentBean) != null) {
                                        appendErrorLog("下载中错误 " + (currentBean).title);
                                        Logger.debug("test", "下载中错误 " + (currentBean).title);
                                    }
                                    notifyLoading(false);
                                    notifyError((currentBean).resourceId,
                                            1, 9);
                                    releasePlayer();
                                    sendNextBroadcast();
                                }
                            }
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Runs on its own thread, built either by startPlayThread, by the download threshold check, or
     * by seekHandler. It writes the shared player field that the controls on other threads read.
     */
    private class PlayRunnable implements Runnable {

        public PlayRunnable(boolean useSystemPlayer) {
            this.useSystemPlayer = useSystemPlayer;
        }

        public boolean useSystemPlayer = false;

        private void createPlayer() {

            if (useSystemPlayer) {
                primaryPlayer = new SystemVideoPlayer();
                player = primaryPlayer;
            } else {
                secondaryPlayer = new PcmAudioPlayer();
                player = secondaryPlayer;
            }
        }

        public void run() {
            try {
                Logger.debug(TAG, "PlayRunnable.run()");
                notifyLoading(false);

                createPlayer();
                player.setErrorListener(errorListener);
                player.setCompletionListener(completionListener);
                boolean started = player.play(filePath);

                // With playRetryCount starting at 1, this tries at 0, about 3 and about 6 seconds,
                // three calls in all, before the start counts as failed.
                while (!started && playRetryCount < MAX_PLAY_RETRY) {
                    Thread.sleep(3000);
                    playRetryCount++;
                    Logger.info(TAG, "播放重试 " + playRetryCount + "次");
                    started = player.play(filePath);
                }
                // The first known duration is announced as soon as the start succeeds, before any
                // pending seek.
                if (totalDuration == 0 && started) {
                    totalDuration = player.getDuration();
                    notifyDuration(totalDuration);
                }
                if (!started) {
                    ShareHelper.onEventWithLabel("PlayFail", START_EXCEPTION_EVENT);
                    if ((currentBean) != null) {
                        appendErrorLog("开始播放错误 " + (currentBean).title);
                        Logger.debug("test", "开始播放错误 " + (currentBean).title);
                    }
                    highBitrate = true;
                    notifyError(PlayListManager.getCurBeanId(), 0, 4);
                    PlayController.this.releasePlayer();
                    PlayController.this.sendNextBroadcast();
                    return;
                }
                // false means "not paused", so the listener shows playing.
                notifyPlayState(false);
                if (pendingSeek != 0) {
                    seekTo(pendingSeek);
                }
                if (player.getDuration() - totalDuration <= 120000 || totalDuration - player.getDuration() <= 120000
                        || totalDuration == 0) {
                    totalDuration = player.getDuration();
                }
                Logger.info(TAG, "播放器发送音频总时间: " + totalDuration);
                notifyDuration(totalDuration);
                startProgressTimer();
            } catch (Exception e) {
                try {
                    reportException(
                            " MediaPlayerPlayException: ",
                            e);
                    ShareHelper.onEventWithLabel("PlayFail", START_EXCEPTION_EVENT);
                    Thread.sleep(3000);
                    highBitrate = true;
                    releasePlayer();
                    sendNextBroadcast();
                } catch (Exception e1) {
                }
            }
        }

    }

    /**
     * 播放下一首
     */
    public void playNextTrack() {
        highBitrate = false;
        what31Count = 0;
        Logger.debug(TAG, "下一首");
        if (PlayListManager.playNext()) {
            play2();
        }
    }

    /**
     * 暂停播放
     */
    public boolean pausePlayback() {
        boolean ret = false;

        try {
            if (player == null) {
                return ret;
            }
            if (player.isPlaying()) {
                player.pause();
                pausedByUser = true;
                ret = true;
                notifyPlayState(ret);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 继续播放
     */
    public boolean resumePlayback() {
        boolean ret = false;
        try {
            if (player == null) {
                return ret;
            }

            if (pausedByUser && player.isPaused() && !userStopped) {
                player.resume();
                pausedByUser = false;
                ret = true;
                notifyPlayState(!ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取当前播放的进度
     *
     * @return 播放的时间，单位为毫秒
     */
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getPosition();
    }

    public int getDuration() {
        return totalDuration;
    }

    /**
     * 已下载的百分比
     */
    public int getBufferPercent() {
        if (fileLength <= 0) {
            return 0;
        }
        return (int) (downloadedLength * 100 / fileLength);
    }

    /**
     * 音乐是否正在播放
     */
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    /**
     * 播放下一首
     */
    public void skipToNextTrack() {
        highBitrate = false;
        what31Count = 0;
        Logger.debug(TAG, "下一首");
        if (PlayListManager.autoNext()) {
            play2();
        }
    }

    /**
     * synchronized, so restarts from the handler, the error listener and the UI run one at a time.
     * Every call tears down the previous track first, and the early returns stop before any
     * download starts.
     */
    public synchronized void play2() {

        Logger.info(TAG, "play()");

        AppConstants.RESTART_APP = false;
        // 无论什么情况都应该打断之前的播放任务(音频播放任务等)
        releasePlayer();
        notifyLoading(true);
        if (PlayListManager.getCurBean() == null) {
            return;
        }

        ShareHelper.onEventWithLabel("PlayAllSrc", "" + PlayListManager.getCurBean().framePath);
        if (!PlayListManager.hasCurrent()) {
            return;
        }

        final CommonBean newSong = PlayListManager.getPlayingBean();


        // An item the user cannot access is skipped after 500 ms through skipToNextTrack rather
        // than played.
        if (!AccessHelper.isBeanAccessible(newSong)) {
            ToastUtil.showText("需购买VIP才能播放此资源，开始播放下一首");
            EventCenter.getInstance().postDelayed(500,
                    new EventCenter.HubTask() {

                        @Override
                        public void call() {
                            skipToNextTrack();
                        }
                    });
            return;
        }
        AudioRepository.Ins.updatePlayIndex(
                PlayListManager.getPlayIndex());
        currentBean = PlayListManager.getPlayingBean();
        PlayListManager.setPlayingId(PlayListManager.getPlayingId());
        PlayListManager.mPlaying = true;
        downloadHandler = new PlayEventHandler();

        // The bean's totalTime is used until the player reports its own duration. Zero means
        // unknown, so nothing is announced yet.
        totalDuration = currentBean.totalTime;
        if (totalDuration != 0) {
            notifyDuration(totalDuration);
        }
        notifyStart(currentBean.resourceId);
        LogUtil.setCurrentInfo(currentBean.title + "-" + currentBean.subtitle);
        url = currentBean.getBaseUrl();
        // Any url containing "mp3" is treated as mp3 at 128 kbps; all others are treated as aac at
        // 48 kbps. The same rule picks the file names in PlayEventHandler.
        String playUrlExt = "aac";
        if (url != null && url.indexOf("mp3") != -1) {
            playUrlExt = "mp3";
            configureBuffer(128, playUrlExt);
        } else {
            configureBuffer(48, playUrlExt);
        }

        // An empty url stops here, after the thresholds are set but before any download.
        if (TextUtils.isEmpty(newSong.getBaseUrl())) {
            return;
        }
        if (currentBean.isLocal) {
            startPlayThread();
        } else {

            // On a cache hit filePath is the finished file. Otherwise it is a temp file keyed by
            // "id-size", which the download completion branch later moves into the cache.
            if (!checkLocalCache(playUrlExt)) {
                filePath = CacheFileUtils.getTempDirPath(
                        currentBean.resourceId + "-"
                                + currentBean.downloadSize,
                        playUrlExt);
            }
            Logger.debug(TAG, "开始播放：path " + filePath + ",name："
                    + currentBean.title);
            startDownload();
        }

    }

    /**
     * 播放/暂停切换
     */
    public boolean togglePlayPause() {
        boolean bPause = true;
        try {
            if (player == null) {
                return false;
            }
            if (player.isPlaying()) {
                player.pause();
                notifyPlayState(bPause);
            } else if (player.isPaused() && !userStopped) {
                player.resume();
                bPause = false;
                notifyPlayState(bPause);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bPause;
    }

    /**
     * 播放上一首
     */
    public void playPrevious() {
        highBitrate = false;
        what31Count = 0;
        Logger.debug(TAG, "上一首");
        PlayListManager.prev();
        play2();
    }

    public void setListener(PlayerContracts.StatusListener l) {
        this.listener = l;
    }


    /**
     * 停止播放
     */
    public void stop() {
        releasePlayer();
        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sec is compared with totalDuration, so it uses the same millisecond scale. A seek exactly to
     * a known end counts as finishing the track. Otherwise it returns true only when a seekable
     * player was playing or paused.
     */
    public boolean seekTo(int sec) {
        try {
            if (sec == totalDuration && totalDuration != 0) { // 与播放器总时间一致，则直接跳到下一首
                releasePlayer();
                sendNextBroadcast();
                return true;
            }
            if (player == null) {
                return false;
            }
            if (!player.canSeek()) {
                return false;
            }

            if (player.isPlaying() || player.isPaused()) {
                player.seekTo(sec);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Message codes matched in PlayEventHandler for download progress, total length and errors.
     */
    private static final int EVENT_DOWNLOAD_POSITION = 0x08000002;
    private static final int EVENT_CONTENT_LENGTH = 0x08000001;
    private static final int EVENT_PLAY_ERROR = 0x08000003;

    /*
     * player listener interface
     */

    void notifyPlayState(boolean paused) {
        if (listener != null) {
            listener.onPlayStateChanged(paused);
        }
    }

    void notifyDuration(long duration) {
        if (listener != null) {
            listener.onPrepare(false, duration);
        }
    }

    void notifyError(int beanId, int what, int extra) {
        if (listener != null) {
            listener.onInfo(false, beanId, what, extra);
        }
    }

    void notifyFileLength(long fileLength) {
        if (listener != null) {
            listener.onBuffered(false, fileLength);
        }
    }

    /**
     * Reports the current bean and its position through onStart. It reads the position before
     * releasePlayer releases the player.
     */
    void notifyStop() {
        if (listener != null) {
            int progress = 0;
            if (player != null)
                progress = player.getPosition();

            listener.onStart(false, currentBean, progress);
        }
    }

    void notifyLoading(boolean forceUpdate) {
        if (listener != null) {
            listener.onPause(forceUpdate);
        }
    }

    void notifyProgress(long position) {

        if (listener != null) {
            listener.onTick(false, position);
        }
    }

    void notifyDownloadProgress(long length) {
        if (listener != null) {
            listener.onPosition(false, length);
        }
    }

    /**
     * beanId is not forwarded; the listener receives the whole currentBean instead.
     */
    void notifyStart(int beanId) {
        if (listener != null) {
            listener.onBeanChanged(false, currentBean);
        }
    }

    /**
     * Reads the whole log, appends content with no trailing newline, and rewrites the file. Each
     * entry ends up on its own line because the next read adds "\n" after every line. synchronized
     * because the play thread and the event handler both write to it.
     */
    private synchronized void appendErrorLog(String content) {
        String dirName = StoragePaths.getDir(10);
        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdir();
        }

        try {
            String filename = "playController_log.txt";
            File savedFile = new File(dir, filename);
            if (!savedFile.exists()) {
                savedFile.createNewFile();
            }

            BufferedReader reader = new BufferedReader(new FileReader(savedFile));
            String txt = new String();
            String line = new String();
            while ((line = reader.readLine()) != null) {
                txt += line + "\n";
            }
            reader.close();

            txt += content;


            Logger.info(TAG, "savedfile==" + savedFile);

            savedFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(savedFile);
            fos.write(txt.getBytes());
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
