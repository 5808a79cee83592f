/*
 * Downloads one CommonBean's file over HTTP into a cache file on its own thread. It resumes with a
 * Range request from the bytes already cached, then moves the finished cache file to the save
 * path. Length, progress, state changes and errors go to the Handler as Messages: what is the
 * DlEvent ordinal and obj is a snapshot taken with record.copy(). The stopped flag is shared
 * between callers and the worker thread, and it is how pause and stop end the read loop. Errors
 * that allow a retry re-run the worker on the same thread, up to three times in a row and ten in
 * total.
 */
package com.melnodex.child.story.download;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.util.FileUtils;
import com.melnodex.base.io.IoUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.StatisticsUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.ClickDebouncer;
import com.melnodex.child.story.util.NetworkStateUtil;
import lib.common.core.callback.Callback;
import com.melnodex.base.utils.StringUtils;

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

public class DlTask {
	private static final String TAG = "DownloadTask";

	/**
	 * Before downloading, checks the network, free space and the record. When downloadedSize is 0,
	 * it takes the current size of the cache file so a fresh task resumes from it.
	 */
	private class DuoRunnable implements Runnable {
		@Override
		public void run() {
			if (!NetworkStateUtil.isConnected2()) {
				handleError(DlError.NETWORK_UNAVAILABLE);
			} else if (StatisticsUtil.getFreeSpace() < 10) {
				handleError(DlError.NOT_ENOUGH_SPACE);
			} else if (record == null) {
				handleError(DlError.PARAM_ERROR);
			} else {
				if (record.downloadedSize == 0) {
					record.downloadedSize = FileUtils.getFileSize(record
							.getCachePath());
				}
				changeState(DlState.DOWNLODING);
				download(record.getUrl(), record.getCachePath());
			}
		}
	}

	private DownloadRecord record;
	private DownloadRecord snapshot;
	private Handler handler;
	/**
	 * Starts true. Only start and retryDownload clear it, and any state change other than
	 * DOWNLODING sets it again.
	 */
	private boolean stopped = true;
	private int bufferSize;
	/**
	 * retryCount counts failures since the last full buffer was written; totalRetries counts all
	 * retries since start.
	 */
	private int retryCount = 0;
	private int totalRetries = 0;
	/**
	 * Set by requestPause so that the loop's next PAUSE change is reported as WAITING instead.
	 */
	private boolean resumeAsWaiting = false;
	private DlType downloadType = DlType.Download;
	private Callback<DownloadRecord> listener = null;

	/**
	 * 带Handler的构造函数
	 * 
	 * @param data
	 * @param h
	 *            用于报告状态和进度
	 * @param lis
	 */
	public DlTask(CommonBean data, Handler h, Callback<DownloadRecord> lis) {
		handler = h;
		record = new DownloadRecord(data);
		listener = lis;
		// Data is written to the cache file in blocks of this 64 KiB size, plus the final partial
		// block.
		bufferSize = 64 * 1024;
	}

	/*
	 * 在下载线程内执行的任务
	 */
	private Runnable worker = new DuoRunnable();

	/**
	 * Runs the worker synchronously on the calling thread, so it returns true only after the retry
	 * attempt has ended. Example: the third failure in a row brings retryCount to 3 and retries;
	 * the fourth brings it to 4 and gives up.
	 */
	private boolean retryDownload() {
		AppLog.trace();
		if (!NetworkStateUtil.isConnected2()) {
			return false;
		}

		AppLog.warn(TAG, "retry time:" + retryCount);
		AppLog.warn(TAG, "network is avaliable");

		++retryCount;
		++totalRetries;
		if (retryCount > 3 || totalRetries > 10) {
			return false;
		}
		stopped = false;
		AppLog.info(TAG, record.getName() + "  重试：" + retryCount + ", URL:"
				+ record.getUrl());
		worker.run();
		return true;
	}

	public DlState getState() {
		return record == null ? DlState.FAILED : record.state;
	}

	public boolean isRunning() {
		return !stopped;
	}

	/**
	 * synchronized keeps two threads from both starting. A save file that already exists with
	 * nonzero length is reported as finished, with no network access.
	 */
	public synchronized void start() {
		if (isRunning()) {
			AppLog.info(TAG, "不要重复开始");
			return;
		} else if (StringUtils.isEmpty(record.getSavePath())) {
			AppLog.info(TAG, "下载目的地址为空");
			return;
		}

		if (FileUtils.fileExists(record.getSavePath())) {
			long len = FileUtils.getFileSize(record.getSavePath());
			if (len != 0) {
				record.downloadedSize = len;
				record.totalSize = len;
				updateLength((int) len);
				changeState(DlState.COMPELETED);
				return;
			}
		}
		// Both retry counters reset, so each start gets the full retry allowance again.
		stopped = false;
		retryCount = 0;
		totalRetries = 0;
		Thread thread = new Thread(worker);
		thread.setName("DownloadTask-" + record.getName());
		thread.start();
	}

	public void pauseOrWait(boolean await) {
		if (!stopped) {
			pause(await);
		} else {
			setWaiting(await);
		}
	}

	/**
	 * await chooses whether a PAUSE message is sent. While running with await false, the state is
	 * set first, so the loop's changeState(PAUSE) sees no change and stays silent. With await
	 * true, the loop sends the message.
	 */
	public void pause(boolean await) {
		AppLog.info(TAG, "用户暂停");
		if (record.state == DlState.COMPELETED) {
			return;
		}

		if (!stopped) {
			if (!await) {
				record.state = DlState.PAUSE;
			}
			stopped = true;
		} else {
			if (await) {
				changeState(DlState.PAUSE);
			} else {
				record.state = DlState.PAUSE;
			}
		}
	}

	public void markFailed() {
		record.state = DlState.FAILED;
	}

	/**
	 * DELET is stored before the loop sees stopped, so the loop does not overwrite it with PAUSE.
	 */
	public void stop() {
		AppLog.info(TAG, "用户stop");
		stopped = true;
		changeState(DlState.DELET);
	}

	/**
	 * Ignored while running or after completion, so only an idle, unfinished task can become
	 * WAITING.
	 */
	public void setWaiting(boolean await) {
		if (record.state == DlState.COMPELETED || !stopped) {
			return;
		}

		if (await) {
			changeState(DlState.WAITING);
		} else {
			record.state = DlState.WAITING;
		}
	}

	/**
	 * Pauses without a message now. When the loop's changeState(PAUSE) later sees a matching
	 * state, the flag makes it report WAITING.
	 */
	public void requestPause() {
		if (record.state != DlState.COMPELETED) {
			record.state = DlState.PAUSE;
			resumeAsWaiting = true;
			stopped = true;
		}
	}

	private boolean checkParams(String url, String cacheFilePath) {
		if (StringUtils.isEmpty(url)) {
			record.exception = new Exception("Url is null");
			handleError(DlError.PARAM_ERROR);
			return false;
		} else if (StringUtils.isEmpty(cacheFilePath)) {
			record.exception = new Exception("cacheFilePath is null");
			handleError(DlError.PARAM_ERROR);
			return false;
		}
		return true;
	}

	/**
	 * The resume offset is the smaller of the recorded size and the size on disk, so a shorter
	 * file resumes from its real length. An offset equal to a known nonzero total finishes the
	 * download and returns null. An unknown total, or an offset above it, resets both sizes and
	 * writes from 0. On FileNotFoundException it returns null.
	 */
	private RandomAccessFile openCacheFile(String cacheFilePath) {
		RandomAccessFile cacheFile = null;
		try {
			long cacheSize = Math.min(record.downloadedSize,
					FileUtils.getFileSize(cacheFilePath));
			if (cacheSize == record.totalSize && cacheSize != 0) {
				record.downloadedSize = record.totalSize;
				changeState(DlState.COMPELETED);
				return null;
			}

			cacheFile = new RandomAccessFile(new File(cacheFilePath), "rwd");
			if (cacheSize <= record.totalSize && record.totalSize > 0) {
				cacheFile.seek(cacheSize);
			} else {
				record.totalSize = record.downloadedSize = 0;
				cacheFile.seek(0);
			}

			return cacheFile;
		} catch (FileNotFoundException e) {
			AppLog.error(TAG, e);
			reportError(DlError.FILE_NOT_FOUND, e);
			handleError(DlError.FILE_NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			IoUtils.closeQuietly(cacheFile);
			handleError(DlError.FILE_IO_ERROR);
		}
		return cacheFile;
	}

	private void reportError(DlError err, Exception e) {
		JSONObject js = new JSONObject();
		try {
			js.put("type", "play_error");
			js.put("code", err.toString());
			if (e != null) {
				String msg = e.getMessage();
				if (!StringUtils.isEmpty(msg)) {
					js.put("msg", msg);
				}
			}
		} catch (JSONException e1) {
		}
	}

	/**
	 * Identity encoding keeps Content-Length equal to the bytes sent. When the total is unknown,
	 * it is learned from Content-Length, which is -1 if the header is absent. If the cache or save
	 * file already has that size, the task completes and null is returned. Otherwise a Range from
	 * cacheSize is added, for example "bytes=4096-10000".
	 */
	private HttpURLConnection openConnection2(String strurl, long cacheSize) {
		URL url;
		try {
			url = new URL(strurl);
		} catch (IOException e) {
			handleError(DlError.OPEN_CONNECTION_ERROR);
			return null;
		}

		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			handleError(DlError.OPEN_CONNECTION_ERROR);
			return null;
		}
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestProperty("Accept-Encoding", "identity");

		try {
			connection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			handleError(DlError.PROTOCOL_ERROR);
			connection.disconnect();
			return null;
		}

		if (record.totalSize <= 0) {
			record.totalSize = connection.getContentLength();
			AppLog.info(TAG, "文件总大小：" + record.totalSize);
			updateLength((int) record.totalSize);
			if (record.totalSize > 0) {
				boolean isCacheFile = (record.totalSize == FileUtils
						.getFileSize(record.getCachePath()));
				boolean isTargetFile = (record.totalSize == FileUtils
						.getFileSize(record.getSavePath()));
				if (isCacheFile || isTargetFile) {
					changeState(DlState.COMPELETED);
					connection.disconnect();
					return null;
				}
			}
		} else {
			connection.setRequestProperty("Range", "bytes=" + cacheSize + "-"
					+ record.totalSize);
		}

		return connection;
	}

	private void download(String url, String cacheFilePath) {
		AppLog.info(TAG, "进入下载函数: " + url);

		if (!checkParams(url, cacheFilePath)) {
			return;
		}

		RandomAccessFile cacheFile = openCacheFile(cacheFilePath);
		if (cacheFile == null) {
			return;
		}
		
		long cacheSize = record.downloadedSize;
		HttpURLConnection connection = openConnection2(url, cacheSize);
		if (connection == null) {
			IoUtils.closeQuietly(cacheFile);
			return;
		}

		InputStream input;
		try {
			input = connection.getInputStream();
			if (cacheSize > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 服务器未按Range返回部分内容时从头写入
				cacheSize = 0;
				cacheFile.seek(0);
			}
		} catch (IOException e) {
			IoUtils.closeQuietly(cacheFile);
			connection.disconnect();
			reportError(DlError.GET_NETSTREAM_ERROR, e);
			handleError(DlError.GET_NETSTREAM_ERROR);
			return;
		}

		AppLog.debug(TAG, "start download file.");
		// Bytes currently held in buff, which is filled across several reads before one write.
		int nreadTotal = 0;
		int nread = 0;
		try {
			byte[] buff = new byte[bufferSize];
			do {
				if (!NetworkStateUtil.isConnected2()) {
					record.exception = new Exception("无网络连接");
					handleError(DlError.NETWORK_UNAVAILABLE);
					break;
				}

				// A stop() call has already set DELET, which must not be replaced by PAUSE.
				if (stopped) {
					if (record.state != DlState.DELET)
						changeState(DlState.PAUSE);
					break;
				}

				nread = input.read(buff, nreadTotal, bufferSize - nreadTotal);
				if (nread != -1) {
					nreadTotal += nread;
				}
				// Partial reads keep filling the buffer. A write happens when the buffer is full,
				// or when the stream has ended with bytes still held. Example: reads of 30000 and
				// then 35536 bytes fill 65536 and write. When the stream ends with nothing held,
				// continue jumps to the loop test, which exits.
				if (nreadTotal < bufferSize
						&& !(nread == -1 && nreadTotal > 0)) {
					continue;
				}

				retryCount = 0; // 只有下载缓存区之后才重置重试次数
				cacheFile.write(buff, 0, nreadTotal);
				cacheSize += nreadTotal;
				nreadTotal = 0;

				// Stops once the known total is reached. Completion then reports 100% through
				// finishDownload, so progress is not sent here.
				if (record.totalSize > 0 && cacheSize >= record.totalSize) {
					break;
				}

				updateProgress((int) cacheSize);
			} while (nread != -1);

			AppLog.debug(TAG, "download task over.");
			// A known total needs all bytes; an unknown total needs end of stream. Loops left for
			// a pause or lost network do not complete.
			if (record.totalSize > 0 ? cacheSize >= record.totalSize : nread == -1) {
				changeState(DlState.COMPELETED);
			}
			stopped = true;
		} catch (IOException e) {
			reportError(DlError.DOWNLOAD_IO_ERROR, e);
			handleError(DlError.DOWNLOAD_IO_ERROR);
		} catch (Exception e) {
			handleError(DlError.DOWNLOAD_WEB_ERROR);
		} finally {
			IoUtils.closeQuietly(input);
			if (connection != null) {
				connection.disconnect();
			}
			IoUtils.closeQuietly(cacheFile);
		}
	}

	/**
	 * Ignored while paused, so errors caused by stopping a paused task don't mark it failed. When
	 * retryDownload returns true, the retry has already run. Otherwise the task fails and sends
	 * ERROR with the error's ordinal in arg1.
	 */
	private void handleError(DlError err) {
		if (record.state == DlState.PAUSE) {
			return;
		}

		AppLog.warn(TAG, err.toString());

		// 不需要重试的错误，直接停止下载
		if (err != DlError.NETWORK_UNAVAILABLE && err != DlError.PARAM_ERROR
				&& err != DlError.NOT_ENOUGH_SPACE && retryDownload()) {
			return;
		}

		stopped = true;
		record.state = DlState.FAILED;
		record.error = err;
		snapshot = record.copy();

		if (handler != null) {
			int what = DlEvent.ERROR.ordinal();
			Message msg = handler.obtainMessage(what, err.ordinal(), 0, snapshot);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Ignored while paused. The percent is clamped to 100, so 5000 of 20000 bytes gives 25. The
	 * snapshot is always refreshed, but messages are limited to one per 200 ms through
	 * ClickDebouncer, except at 100%.
	 */
	private void updateProgress(int cacheSize) {
		if (record.state == DlState.PAUSE) {
			return;
		}

		record.downloadedSize = cacheSize;

		if (record.totalSize != 0) {
			int progress = (int) (record.downloadedSize * 100.0 / record.totalSize);
			if (progress > 100) {
				progress = 100;
			}
			record.setProgress(progress);
		}
		
		snapshot = record.copy();
		boolean allowedOrFinished = ClickDebouncer.isAllowedWithin("db_report_progress_func", 200L)
				|| snapshot.getProgress() == 100;
		if (!allowedOrFinished) {
			return;
		}
		
		if (handler != null) {
			int what = DlEvent.PROGRESS_REPORT.ordinal();
			handler.sendMessage(handler.obtainMessage(what, 0, 0, snapshot));
		}
	}

	/**
	 * Every state except DOWNLODING marks the task stopped. A repeated state is dropped, unless it
	 * is PAUSE while resumeAsWaiting is set; that case becomes WAITING once and clears the flag.
	 * The message carries the state's ordinal in arg1.
	 */
	private void changeState(DlState state) {
		AppLog.info(TAG, "notifyStateChanged: " + state.toString());

		if (state != DlState.DOWNLODING) {
			stopped = true;
		}

		if (state == record.state) {
			if (state != DlState.PAUSE || !resumeAsWaiting) {
				return;
			}
			resumeAsWaiting = false;
			state = DlState.WAITING;
		}

		// finishDownload runs before the state is stored, so the file is moved and 100% reported
		// before the COMPELETED message.
		if (state == DlState.COMPELETED) {
			finishDownload();
		}

		record.state = state;
		snapshot = record.copy();

		if (handler != null) {
			int what = DlEvent.STATE_CHANGED.ordinal();
			handler.sendMessage(handler.obtainMessage(what, state.ordinal(), 0,
					snapshot));
		}
	}

	/**
	 * Marks the record done, moves the cache file to the save path when the type includes
	 * Download, sends 100% (which passes the rate limit) and gives the listener a copy.
	 */
	private void finishDownload() {
		record.downloadedSize = record.totalSize;
		record.setProgress(100);
		record.state = DlState.COMPELETED;

		if (downloadType.contains(DlType.Download)
				&& FileUtils.fileExists(record
						.getCachePath())) {
			FileUtils.moveFile(record.getCachePath(), record.getSavePath(),
					true);
		}

		updateProgress((int) record.totalSize);

		if (listener != null) {
			listener.call(record.copy(), null);
		}
	}

	/**
	 * The length goes in arg1 as an int as well as in the snapshot.
	 */
	private void updateLength(int length) {
		record.totalSize = length;
		snapshot = record.copy();
		if (handler != null) {
			int what = DlEvent.FILELENGTH_REPORT.ordinal();
			handler.sendMessage(handler.obtainMessage(what, length, 0, snapshot));
		}
	}
}
