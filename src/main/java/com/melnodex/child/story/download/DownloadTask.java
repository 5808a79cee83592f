/*
 * Downloads one CommonBean's URL into a temp file on a worker thread, resuming from bytes already
 * on disk via an HTTP Range header, then moves the finished file to its target path. start()
 * spawns a thread running DownloadRunnable, which checks the network, disk space and info before
 * download() chains openFile, openConnection2 and a read loop. The shared DownloadInfo and the
 * stopped, paused and retry fields carry state; pause, userPause, setWaiting and cancel change
 * them, and the loop polls stopped between reads. Each change is posted to the Handler as a copy,
 * and failures go through onError, which may rerun the worker in place.
 */
package com.melnodex.child.story.download;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.util.FileUtils;
import com.melnodex.child.story.util.NetworkStateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.core.callback.Callback;
import com.melnodex.base.utils.StringUtils;
import com.melnodex.base.io.IoUtils;
import lib.common.base.io.StorageUtils;
import lib.common.base.log.Logger;
import base.core.utils.storage.DiskUtils;

public class DownloadTask {

    private static final String TAG = "DownloadTask";

    private boolean stopped = true; // 是否被停止了,如果用户强制停止或者下载完成或者失败了都设为true
    /**
     * retryCount drops back to 0 after every buffer written to disk, while totalRetries resets
     * only in start(). retry() gives up once either passes its limit of 3 or 10.
     */
    private int retryCount = 0; // 当前重试次数，累计失败三次会停止线程。
    private int totalRetries = 0;
    private boolean paused = false;//用户手动主动点击了暂停， 只对第一次暂停有效，第二次起传入状态无效

    private DownloadInfo info; // 下载信息和状态
    /**
     * Latest copy of info passed to the Handler, so the receiver never reads fields the worker is
     * still changing.
     */
    private DownloadInfo snapshot;
    /**
     * Only Download is assigned here. onCompleted moves the temp file to the target path only when
     * mode contains Download.
     */
    private DownloadMode mode = DownloadMode.Download;

    private Handler handler;
    private Callback<DownloadInfo> callback = null;

    private int bufferSize;

    public DownloadTask(CommonBean u, Handler h, Callback<DownloadInfo> c) {
        this.handler = h;
        this.info = new DownloadInfo(u);
        callback = c;
        // 64 KiB. download() writes to disk only when this much is buffered or the stream ends.
        bufferSize = 64 * 1024;
    }

    private class DownloadRunnable implements Runnable {
        public void run() {
            if (!NetworkStateUtil.checkConnected()) {
                onError(DownloadError.NETWORK_UNAVAILABLE);
                return;
            }

            // DiskUtils must report at least 10 free before any bytes are fetched.
            if (DiskUtils.getFreeSpace() < 10) { // 剩余空间不足不予下载
                onError(DownloadError.NOT_ENOUGH_SPACE);
                return;
            }

            if (info == null) {
                onError(DownloadError.PARAM_ERROR);
                return;
            }

            // 如果内存的情况下还是0，说明是第一次下载，则从磁盘再次获取。
            if (info.position == 0)
                info.position = StorageUtils.getFileSize(info.getTempPath()); // 从本地文件中读取已经完成的进度
            notifyStateChanged(DownloadStatus.DOWNLODING);
            download(info.getUrl(), info.getTempPath());
        }
    }

    /**
     * Run either on the thread made by start() or, from retry(), directly inside the failing call,
     * so retries nest on the same thread.
     */
    private Runnable worker = new DownloadRunnable();
    private Thread runner;
    /**
     * Set by start() while the previous thread is still exiting; restartIfPending starts again
     * when that thread ends. Every pause and cancel clears it.
     */
    private boolean restartPending;

    /**
     * Called by notifyStateChanged(COMPELETED) before that status is stored. It pins position to
     * totalSize, moves the temp file when mode includes Download, and hands a copy to the
     * callback, the only place the callback runs.
     */
    private void onCompleted() {
        info.position = info.totalSize;
        info.setPercent(100);
        info.status = DownloadStatus.COMPELETED;
        if (mode.contains(DownloadMode.Download)) {
            if (StorageUtils.fileExists(info.getTempPath())) {
                FileUtils.moveFileOrCopy(info.getTempPath(), info.getFilePath(), true, false);
            }
        }
        reportProgress((int) info.totalSize);
        if (callback != null)
            callback.call(info.copy(), null);
    }

    /**
     * An empty URL or path records an exception and fails with PARAM_ERROR, an error onError never
     * retries.
     */
    private boolean checkParams(String u, String file) {
        if (StringUtils.isEmpty(u)) {
            info.exception = new Exception("Url is null");
            onError(DownloadError.PARAM_ERROR);
            return false;
        }
        if (StringUtils.isEmpty(file)) {
            info.exception = new Exception("cacheFilePath is null");
            onError(DownloadError.PARAM_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Makes one attempt. The do-while only gives every failure a single break exit, since its body
     * ends in an unconditional break; retries come from onError, not from looping here.
     */
    private void download(String u, String file) { // file 为缓存文件路径
        Logger.info(TAG, "进入下载函数: " + u);
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream is;
        long startPosition = 0;
        long endPosition = 0;

        do {

            if (!checkParams(u, file)) {
                break;
            }

            // Null means the file is already complete or could not be opened, and both cases have
            // already been reported.
            raf = openFile(file);
            if (raf == null) {
                break;
            }
            startPosition = info.position;

            // Null on connection errors, and also when the server's size matches a file on disk,
            // after COMPELETED was reported.
            conn = openConnection2(u, startPosition);
            if (conn == null) {
                IoUtils.close(raf);
                break;
            }

            try {
                is = conn.getInputStream();
                if (startPosition > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 服务器未按Range返回部分内容时从头写入
                    startPosition = 0;
                    // Resetting startPosition keeps endPosition counted from the start of the file
                    // that is now being rewritten.
                    raf.seek(0);
                }
            } catch (IOException e) {
                IoUtils.close(raf);
                conn.disconnect();
                reportError(DownloadError.GET_NETSTREAM_ERROR, e); // 获取读取流的异常
                onError(DownloadError.GET_NETSTREAM_ERROR);
                break;
            }

            Logger.verbose(TAG, "start download file.");

            try {
                byte[] buffer = new byte[bufferSize];
                int offset = 0;
                int length = 0;
                // Each pass checks connectivity and stopped, then reads into the rest of the
                // buffer. With 65536 bytes, reads of 40000 and then 25536 fill it and trigger one
                // write; at end of stream a partly filled buffer is written too.
                while (true) {
                    if (!NetworkStateUtil.isConnected2()) { //无网络
                        info.exception = new Exception("无网络连接");
                        onError(DownloadError.NETWORK_UNAVAILABLE);
                        break;
                    }
                    // Set by pause, userPause and cancel. cancel has already stored DELET, so only
                    // the other stops report PAUSE.
                    if (stopped) {
                        // 要求停掉就停掉
                        if (info.status != DownloadStatus.DELET)
                            notifyStateChanged(DownloadStatus.PAUSE);
                        break;
                    }
                    length = is.read(buffer, offset, bufferSize - offset);
                    offset += (length == -1 ? 0 : length);
                    if (offset >= bufferSize || ((length == -1) && (offset > 0))) {
                        // A successful write proves progress, so the consecutive retry count
                        // starts over.
                        retryCount = 0;
                        raf.write(buffer, 0, offset);
                        endPosition = startPosition + offset;
                        startPosition = endPosition;
                        offset = 0;
                        // Once the known size is reached the loop ends without a progress report;
                        // the completion path reports 100% instead.
                        if (info.totalSize > 0 && info.totalSize <= endPosition)
                            break;
                        reportProgress((int) endPosition);
                    }
                    if (length == -1){
                        break;
                    }
                }
                Logger.verbose(TAG, "download task over.");
                // With a known size, done when the written end reaches it; with an unknown size,
                // done only if the stream hit its end.
                if (info.totalSize > 0 ? startPosition >= info.totalSize : length == -1)
                    notifyStateChanged(DownloadStatus.COMPELETED);
                stopped = true;
            } catch (IOException e) {
                DownloadError de = DownloadError.DOWNLOAD_IO_ERROR;
                reportError(de, e);
                onError(de);
                break;
            } catch (Exception e) {
                onError(DownloadError.DOWNLOAD_WEB_ERROR);
                break;
            } finally {
                IoUtils.close(is);
                if (conn != null)
                    conn.disconnect();
                IoUtils.close(raf);
            }
            break;

        } while (true);

    }

    /**
     * 建立http链接
     *
     * @return 成功返回HttpUrlConnection，否则返回null
     */
    private HttpURLConnection openConnection2(String u, long startPosition) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(u);
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException ex) {
            onError(DownloadError.OPEN_CONNECTION_ERROR);
            return null;
        }

        // Both timeouts are 10 seconds. A read stalled longer throws an IOException, which the
        // read loop turns into DOWNLOAD_IO_ERROR.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        // 设置请求头信息Accept-Encoding的值为identity(标准编码)，Content-Length才能获取文件大小
        connection.setRequestProperty("Accept-Encoding", "identity");
        try {
            connection.setRequestMethod("GET"); // GET方式请求
        } catch (ProtocolException pe) {
            onError(DownloadError.PROTOCOL_ERROR);
            connection.disconnect();
            return null;
        }

        // With no known size, getContentLength opens the connection to read headers, so no Range
        // is sent and the file starts at 0, matching openFile's reset. A missing length gives -1,
        // which is reported as is. A known size comes from an earlier attempt or run of this task,
        // and the request then resumes from startPosition.
        if (info.totalSize <= 0) {
            info.totalSize = connection.getContentLength();
            Logger.info(TAG, "文件总大小：" + info.totalSize);
            reportFileLength((int) info.totalSize);
            if (info.totalSize > 0) {
                // 如果有文件大小的信息，先表明文件有长度了，在进行判断定位
                boolean isCacheSame = (info.totalSize == StorageUtils.getFileSize(info.getTempPath()));
                boolean isDownloadSame = (info.totalSize == StorageUtils.getFileSize(info.getFilePath()));
                // If the temp or final file already has the server's size, the body is never read
                // and the task counts as complete.
                if (isDownloadSame || isCacheSame) {
                    notifyStateChanged(DownloadStatus.COMPELETED);
                    connection.disconnect();
                    return null;
                }
            }
        } else {
            //setRequestProperty()设置HTTP请求头字段的值，若字段已存在，则会进行覆盖。
            connection.setRequestProperty("Range", "bytes=" + startPosition + "-" + info.totalSize);
        }

        return connection;
    }

    /**
     * Picks the write offset as the smaller of info.position and the file length, so it never
     * seeks past a shorter file: position 5000 with a 3000-byte file gives 3000. An offset equal
     * to a nonzero totalSize means complete. An offset beyond totalSize, or an unknown total,
     * restarts at 0 and clears both position and totalSize.
     */
    private RandomAccessFile openFile(String file) {
        RandomAccessFile raf = null;
        try {
            long filePosition = Math.min(info.position, StorageUtils.getFileSize(file));
            if (filePosition == info.totalSize && filePosition != 0) { // 已经下载完整。
                info.position = info.totalSize; // 进度定位在100%
                notifyStateChanged(DownloadStatus.COMPELETED);
                return null;
            }
            // Mode rwd writes every content change synchronously to the device.
            raf = new RandomAccessFile(new File(file), "rwd");
            if ((filePosition > info.totalSize) && (info.totalSize > 0)) {
                info.totalSize = 0;
                info.position = 0;
                raf.seek(0);
                return raf;
            }

            if (info.totalSize <= 0) { // 总大小未知时从头下载
                info.totalSize = 0;
                info.position = 0;
                raf.seek(0);
                return raf;
            }
            raf.seek(filePosition);
        } catch (FileNotFoundException e) {
            Logger.e(TAG, e);
            DownloadError de = DownloadError.FILE_NOT_FOUND;
            reportError(de, e);
            onError(de);
        } catch (IOException e) {
            e.printStackTrace();
            IoUtils.close(raf);
            onError(DownloadError.FILE_IO_ERROR);

        }
        return raf;
    }

    /**
     * Ignored while paused, so a late read cannot overwrite the paused state. Percent is position
     * over total: 3000000 of 12000000 gives 25. With a total of 0 the percent keeps its last
     * value.
     */
    private void reportProgress(int position) {
        if (this.info.status == DownloadStatus.PAUSE)
            return;
        info.position = position;
        if (info.totalSize != 0) {
            int percent = (int) (100. * position / info.totalSize);
            info.setPercent(percent > 100 ? 100 : percent);
        }
        snapshot = info.copy();
        // 为了减少下载线程向UI发送的消息，200ms 以内的进度通知直接丢弃，100%除外
        if (!ClickDebouncer.isAllowedWithin("db_report_progress_func", 200)
                && snapshot.getPercent() != 100)
            return;
        if (handler != null) {// 当有handler时，才发消息，noUi的不要拖累了效率。
            // The message carries the BundleMessage ordinal as what and the snapshot as obj.
            handler.sendMessage(handler.obtainMessage(BundleMessage.PROGRESS_REPORT.ordinal(), 0, 0, snapshot));
        }
    }

    /**
     * Also stores totalSize and sends the length in arg1, even when it is -1 for an unknown size.
     */
    private void reportFileLength(int fileLength) {
        info.totalSize = fileLength;
        snapshot = info.copy();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(BundleMessage.FILELENGTH_REPORT.ordinal(), fileLength, 0, snapshot));
        }
    }

    /**
     * Every state other than DOWNLODING sets stopped, which also ends the read loop. A repeated
     * state is dropped, except a repeated PAUSE while paused is set, which clears the flag and
     * becomes WAITING. For COMPELETED, onCompleted runs first; the state is then stored, copied
     * and sent with its ordinal in arg1.
     */
    private void notifyStateChanged(DownloadStatus state) {
        Logger.info(TAG, "notifyStateChanged: " + state.toString());
        if (state != DownloadStatus.DOWNLODING) {
            stopped = true;
        }
        DownloadStatus old = info.status;
        if (state == old) {
            if (state != DownloadStatus.PAUSE || !paused) {
                return;
            }
            paused = false;
            //手动暂停后再次收到暂停时转为等待
            state = DownloadStatus.WAITING;
        }

        if (state == DownloadStatus.COMPELETED) {
            onCompleted();
        }
        info.status = state;
        snapshot = info.copy();
        if (handler != null) // 当有handler时，才发消息，noUi的不要拖累了效率。
            handler.sendMessage(handler.obtainMessage(BundleMessage.STATE_CHANGED.ordinal(), state.ordinal(), 0, snapshot));
    }

    /**
     * Returns false with no network, or once retryCount passes 3 or totalRetries passes 10.
     * Otherwise it clears stopped and runs the worker synchronously, so the whole new attempt
     * finishes before this returns true.
     */
    private boolean retry() {
        Logger.trace();
        if (!NetworkStateUtil.checkConnected()) {
            return false;
        }

        Logger.d(TAG, "retry time:" + retryCount);
        Logger.d(TAG, "network is avaliable");

        retryCount++;
        totalRetries++;
        if (retryCount > 3 || totalRetries > 10)
            return false;
        stopped = false;
        Logger.info(TAG, info.getName() + "  重试：" + retryCount + ", URL:" + info.getUrl());
        worker.run();
        return true;
    }

    private void onError(DownloadError error) {
        // 暂停状态下忽略错误；网络、参数、空间类错误不重试
        if (this.info.status == DownloadStatus.PAUSE)
            return;
        Logger.d(TAG, error.toString());
        do {
            if (error == DownloadError.NETWORK_UNAVAILABLE)
                break;
            if (error == DownloadError.PARAM_ERROR)
                break;
            if (error == DownloadError.NOT_ENOUGH_SPACE)
                break;
            if (retry())
                return;
        } while (false);
        // Reaching here means no retry: the task stops, records FAILED and the error, and sends
        // the error ordinal in arg1.
        this.stopped = true;
        this.info.status = DownloadStatus.FAILED;
        this.info.error = error;
        snapshot = info.copy();
        if (handler != null) {
            Message msg = handler.obtainMessage(BundleMessage.ERROR.ordinal(), error.ordinal(), 0, snapshot);
            handler.sendMessage(msg);
        }
    }

    private void reportError(DownloadError error, Exception exception) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "play_error");
            json.put("code", error.toString());
            if (exception != null) {
                String msg = exception.getMessage();
                if (!StringUtils.isEmpty(msg))
                    json.put("msg", msg);
            }
        } catch (JSONException ignored) {

        }
    }

    /**
     * Unlike userPause this also sets paused, so the next repeated PAUSE notification turns into
     * WAITING. A completed task is left untouched.
     */
    public void pause() {
        if (info.status == DownloadStatus.COMPELETED) {
            return;
        }
        info.status = DownloadStatus.PAUSE;
        paused = true;
        stopped = true;
        restartPending = false;
    }


    public DownloadStatus getStatus() {
        if (info == null) {
            return DownloadStatus.FAILED;
        } else {
            return info.status;
        }
    }

    public boolean isRunning() {
        return (!stopped);
    }

    public String getSavePath() {
        return info.getFilePath();
    }

    public String getTempPath() {
        return info.getTempPath();
    }

    public void markFailed() {
        info.status = DownloadStatus.FAILED;
    }

    /**
     * While running, only stopped is set and the read loop reports PAUSE itself. When byUser is
     * false the status becomes PAUSE first, so that report is a repeat and is dropped unless
     * paused is set. When already stopped, byUser posts PAUSE; otherwise the status changes
     * silently.
     */
    public void userPause(boolean byUser) {
        Logger.info(TAG, "用户暂停");
        if (info.status == DownloadStatus.COMPELETED)
            return;
        restartPending = false;
        if (!stopped) {
            if (!byUser)
                info.status = DownloadStatus.PAUSE;
            stopped = true;
        } else {
            if (byUser)
                notifyStateChanged(DownloadStatus.PAUSE);
            else
                info.status = DownloadStatus.PAUSE;
        }
    }

    /**
     * A running task is paused; a stopped one is put into WAITING instead.
     */
    public void pauseTask(boolean byUser) {
        if (!stopped) {
            // 要求停掉就停掉
            userPause(byUser);
        } else {
            setWaiting(byUser);
        }
    }

    /**
     * Applies only to a stopped, unfinished task. byUser decides whether the change is posted to
     * the Handler.
     */
    public void setWaiting(boolean byUser) {
        if (info.status == DownloadStatus.COMPELETED)
            return;
        if (!stopped) {
            return;
        }
        if (byUser) {
            notifyStateChanged(DownloadStatus.WAITING);
        } else {
            info.status = DownloadStatus.WAITING;
        }
    }

    /**
     * Synchronized with restartIfPending, so the runner check and restartPending cannot
     * interleave. A nonzero target file short-circuits to COMPELETED without a thread. Otherwise
     * the retry counters reset and a new thread runs the worker, then restartIfPending.
     */
    public synchronized void start() {
        if (isRunning()) {
            Logger.info(TAG, "不要重复开始");
            return;
        }
        if (runner != null && runner.isAlive()) {
            // 上一个线程还在退出，结束后再开始
            restartPending = true;
            return;
        }
        if(StringUtils.isEmpty(info.getFilePath())){
            Logger.info(TAG, "下载目的地址为空");
            return;
        }
        if (StorageUtils.fileExists(info.getFilePath())) {
            long len = StorageUtils.getFileSize(info.getFilePath());
            if (len != 0) {
                info.position = len;
                info.totalSize = len;
                reportFileLength((int) len);
                notifyStateChanged(DownloadStatus.COMPELETED);
                return;
            }
        }
        stopped = false;
        retryCount = 0;
        totalRetries = 0;
        // This local variable shadows the worker field, which DownloadTask.this.worker names.
        Thread worker = new Thread(new Runnable() {
            public void run() {
                DownloadTask.this.worker.run();
                restartIfPending();
            }
        });
        worker.setName("DownloadTask-" + info.getName());
        runner = worker;
        worker.start();
    }

    /**
     * Runs on the finishing worker thread. Clearing runner first lets the nested start() pass its
     * isAlive check.
     */
    private synchronized void restartIfPending() {
        runner = null;
        if (restartPending) {
            restartPending = false;
            start();
        }
    }

    /**
     * Sets DELET through notifyStateChanged, so the read loop stops without reporting PAUSE.
     */
    public void cancel() {
        Logger.info(TAG, "用户stop");
        stopped = true;
        restartPending = false;
        notifyStateChanged(DownloadStatus.DELET);
    }
}
