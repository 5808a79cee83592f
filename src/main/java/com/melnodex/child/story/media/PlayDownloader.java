/*
 * Downloads one media item over HTTP into a local file, resuming from the bytes already on disk
 * with a Range request. Progress goes to the given Handler as messages whose arg2 is the resource
 * id. 134217729 carries the total size in arg1, 134217730 the bytes written so far, and 134217731
 * an error with an exception or text object. start2 runs doDownload2 on a new thread. If that
 * attempt fails while the network is up, refreshUrl swaps in a redirected URL and one more attempt
 * runs. stop clears the running flag, which the read loop checks between reads.
 */
package com.melnodex.child.story.media;

import android.os.Handler;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayDownloader {
	private static final String TAG = "PlayDownloader";
	private CommonBean bean;
	private String url;
	private final String filePath;
	private long totalSize;
	/**
	 * Length of any existing file at construction; this is where the Range request starts, and it
	 * is reset to 0 when the server sends the whole file.
	 */
	private long fileOffset;
    private long downloadedBytes = 0;  // bytes written to the file so far
    private Handler handler;
    private boolean running;
    private int beanId;
    
    /**
     * When true, bean.state is set to 1 once the file is found complete.
     */
    private boolean reportDone = false;
	/**
	 * Copies the url, the expected size and the id from the bean, so the url used for downloading
	 * changes only through refreshUrl.
	 */
	public PlayDownloader(String filePath, Handler handler, CommonBean commonBean, boolean reportDone) {
		Logger.info(TAG, "PlayDownloader()");
		url = commonBean.getUrl(false);
		this.filePath = filePath;
		this.totalSize = commonBean.downloadSize;
		this.handler = handler;
		this.beanId = commonBean.resourceId;
		this.bean = commonBean;
		this.reportDone = reportDone;
		
		File file = new File(filePath);
		if (file.exists()) {
			this.fileOffset = file.length();
		}
	}

	/**
	 * Reports an analytics event and replaces url with the redirected one; returns false if url
	 * was already empty or the redirect yields an empty string.
	 */
	public boolean refreshUrl() {
		if (!StringUtils.isEmpty(url)) {
			if(null != bean)
			{
				String addExtras = "&rid=" + bean.resourceId;
				AnalysisMgr.reportEvent("down_get_new_url", "download", addExtras);
			}
			
			url = BabyApi.redirectUrl(url);
		}
		return !StringUtils.isEmpty(url);
	}

	/**
	 * 在新线程中下载，失败且有网络时刷新url后再下载一次
	 */
	public void start2() {
		new DownloadThread(this).start();
	}

	public boolean doDownload2() {
		running = true;
		RandomAccessFile outputStream = null;
		try {
			Logger.info(TAG, "doDownload()");
			
			downloadedBytes = fileOffset;
			
			// A file whose length already equals the expected size counts as done without any
			// connection, e.g. totalSize 500000 and a 500000-byte file.
			if(totalSize == downloadedBytes && downloadedBytes > 0)
			{
				Logger.info(TAG, "该歌曲已经下完啦:" + totalSize);
				
				running = false;
				handler.sendMessage(handler.obtainMessage(
						134217729,
						(int) totalSize, beanId));
				handler.sendMessage(handler.obtainMessage(
						134217730,
						(int) fileOffset, beanId));
				
				if(reportDone)
				{
					bean.state = 1;
				}
				
				return true;
			}
			
			// For a partial file, the known sizes are posted before the network check, so
			// listeners get them even when that check returns false.
			if (fileOffset > 0) {
				handler.sendMessage(handler.obtainMessage(
						134217729,
						(int) totalSize, beanId));
				handler.sendMessage(handler.obtainMessage(
						134217730,
						(int) fileOffset, beanId));
			}
			
			if (!NetworkStateUtil.isConnected2()) {
				return false;
			}
			
			HttpURLConnection urlcon = (HttpURLConnection) new URL(url)
					.openConnection();
			// Asks for the bytes from fileOffset onward; with fileOffset 0 this is bytes=0-, the
			// whole file.
			urlcon.setRequestProperty("Range", "bytes=" + fileOffset + "-");
			if (fileOffset > 0 && urlcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The whole file was returned, so it is written again from the start.
				fileOffset = 0;
				downloadedBytes = 0;
			}
			// The content length covers only the requested range, so adding fileOffset gives the
			// full size, e.g. 300000 returned plus 200000 on disk is 500000; -1 (unknown) is left
			// as is.
			int length = urlcon.getContentLength();
			if (length != -1) {
				length += fileOffset;
			}
			
			// 总大小未知或返回的大小大于32000时，以服务器返回的大小为准
			if(totalSize != length && length != -1)
			{
				if(0 == totalSize)
				{
					totalSize = length;
				}else if(length > 32000)
				{
					totalSize = length;
				}
			}
			

			handler.sendMessage(handler.obtainMessage(
					134217729, (int) totalSize,
					beanId));
			handler.sendMessage(handler.obtainMessage(
					134217730, (int) fileOffset,
					beanId));
			
			// 已有文件大小与总大小吻合时不再下载
			if((totalSize == fileOffset || totalSize == fileOffset * 2) && fileOffset > 0)
			{
				urlcon.disconnect();
				running = false;
				
				if(reportDone)
				{
					bean.state = 1;
				}
				
				return true;
			}

			// download the file
			outputStream = new RandomAccessFile(new File(filePath), "rwd");
			if (fileOffset > 0) {
				outputStream.seek(fileOffset);
			} else {
				outputStream.seek(0);
			}
			downloadedBytes = fileOffset;

			InputStream is = urlcon.getInputStream();
			byte[] buffer = new byte[AppConstants.PLAY_BUFFER_LEN];
			int readLen = 0, offset = 0;
			// Reads accumulate until the buffer is full, so there is one write and one progress
			// message per PLAY_BUFFER_LEN bytes; end of stream or stop ends the loop.
			while (running && fileOffset < totalSize) {
				readLen = is.read(buffer, offset, AppConstants.PLAY_BUFFER_LEN - offset);
				if (readLen != -1) {
					offset += readLen;
					
					if (offset >= AppConstants.PLAY_BUFFER_LEN) {
						// 首先判断文件是否被删除，如果是，发送错误消息
						if (!new File(filePath).exists()) {
							handler.sendMessage(handler.obtainMessage(134217731, 0, beanId,
									"cacheFileRemoved"));
							running = false;
							// continue returns to the loop test, which now fails because running
							// is false.
							continue;
						}

						outputStream.write(buffer, 0, offset);
						
						downloadedBytes = downloadedBytes + offset;
						handler.sendMessage(handler.obtainMessage(134217730, (int) downloadedBytes, beanId));
						offset = 0;
					}
				} else {
					running = false;
				}
			}
			// 处理最后一次
			if (offset != 0) {
				// 首先判断文件是否被删除，如果是，发送错误消息
				if (!new File(filePath).exists()) {
					handler.sendMessage(handler.obtainMessage(134217731, 0, beanId,
							"cacheFileRemoved"));
				} else {
					outputStream.write(buffer, 0, offset);
					downloadedBytes = downloadedBytes + offset;
				}
			}
			
			Logger.info(TAG, "停止下载");
			is.close();
			// Trims the file to the bytes actually written, dropping any older tail past them, for
			// instance when a full re-download replaced a resume.
			outputStream.setLength(downloadedBytes);
			outputStream.close();
			urlcon.disconnect();
			
			if(downloadedBytes == totalSize && reportDone)
			{
				bean.state = 1;
			}
			
			handler.sendMessage(handler.obtainMessage(134217730, (int) downloadedBytes, beanId));
			
			return true;
		} catch (Exception e) {
			// Trimming to the written length lets the next attempt resume from a consistent
			// offset; the error message carries the exception.
			if (outputStream != null) {
				try {
					outputStream.setLength(downloadedBytes);
					outputStream.close();
				} catch (Exception ignored) {
					e.printStackTrace();
				}
			}
			handler.sendMessage(handler.obtainMessage(
					134217731, 0, beanId, e));
			e.printStackTrace();
		}
		return false;
	}

	public boolean isRunning() {
		return running;
	}
	
	public void stop() {
		running = false;
	}

	static class DownloadThread extends Thread {
		final PlayDownloader downloader;

		DownloadThread(PlayDownloader downloader) {
			this.downloader = downloader;
		}


		/**
		 * At most two attempts run, and the result of the second is not checked.
		 */
		public void run() {
			// retry once when the first attempt failed and the network is available
			if (!this.downloader.doDownload2() &&
					NetworkStateUtil.isConnected2() &&
					this.downloader.refreshUrl()) {
				this.downloader.doDownload2();
			}
		}
	}
}
