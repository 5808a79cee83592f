/*
 * Runs HTTP requests over HttpURLConnection in two ways. The synchronous path (get, post,
 * getString, getBytes, download) runs syncHttp on the calling thread. The asynchronous path
 * (asyncGet, asyncPost, asyncDownload) queues this object on the NET thread pool, so call() does
 * the work there. Both paths pass requestCheck, which accepts only the first request made from the
 * creating thread, and then connectAndSendData, which applies the headers, proxy and remaining
 * timeout. The asynchronous path reports start, progress, finish or failure to the callback
 * through a Handler, and can resume a file download at a byte offset; a static byte counter shared
 * by every session enforces a global download limit.
 */
package com.melnodex.child.story.base.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.core.thread.DuoThreadPool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * http
 */
@SuppressLint("DefaultLocale")
public class HttpSession extends MessageManager.Runner {
	static String TAG = "HttpSession";

	/**
	 * requestCheck rejects any URL longer than this many characters (8192).
	 */
	public static int  URL_MAX_LENTH= 8*1024;
	
	/**
	 * 流量限制
	 */
	static long limitValue = Long.MAX_VALUE;
	/**
	 * Total bytes read by every session that has flowLimit set; once it exceeds limitValue, new
	 * requests fail with code -4, but a request already reading is not stopped.
	 */
	final static AtomicLong downSize = new AtomicLong();

	/**
	 * 全局代理
	 */
	static Proxy globalProxy = Proxy.NO_PROXY;

	/**
	 * A null argument is mapped to NO_PROXY, so openConnection never receives a null proxy when no
	 * session proxy is set.
	 */
	public static void setGlobalProxy(Proxy prx) {
		globalProxy = prx;
		// 为空时不使用代理
		if (globalProxy == null) {
			globalProxy = Proxy.NO_PROXY;
		}
	}

	public static Proxy getGlobalProxy() {
		return globalProxy;
	}
	
	
	
	/**
	 * 设置代理
	 */
	Proxy sessionProxy;

	/**
	 * connectAndSendData prefers this proxy over the global one; leaving it null falls back to the
	 * global proxy.
	 */
	public void setSessionProxy(Proxy prx) {
		sessionProxy = prx;
	}

	/**
	 * 设置流量控制
	 * 
	 * @param limit
	 *            流量上限（字节）
	 */
	public static void setLimitValue(long limit) {
		limitValue = limit;
	}

	/**
	 * Carries one progress update to the callback thread; call() takes the session monitor, the
	 * same lock cancel() holds, so an update either runs before cancel completes or sees the flag
	 * and is skipped.
	 */
	class NotifyProgressRunner extends MessageManager.Runner {
		int totalSize;
		int currentSize;
		byte[] data;
		int dataLen;

		public NotifyProgressRunner pack(int t, int curCount, byte[] buf,
				int len) {
			totalSize = t;
			currentSize = curCount;
			data = buf;
			dataLen = len;
			return this;
		}

		/**
		 * A fresh runner holding its own copy of the chunk is packed and posted asynchronously for
		 * every chunk; data is dropped after delivery to release the buffer.
		 */
		public void call() {
			synchronized (HttpSession.this) {
				if (!cancel) {
					notifyObject.onProgress(HttpSession.this, totalSize, currentSize,
									data, dataLen);
				}
			}
			data = null;
		}
	}

	NotifyProgressRunner notifiProgressRunner = new NotifyProgressRunner();

	/**
	 * 回调类型
	 */
	enum notifyType {
		/**
		 * notify switches on these to pick onStart, onFailed or onFinish.
		 */
		NOTIFY_START, NOTIFY_FAILED, NOTIFY_FINISH
	};

	/**
	 * 下载文件路径
	 */
	String saveToFile;
	/**
	 * 下载文件开始位置
	 */
	int startPosition;

	/**
	 * Starts empty so requestCheck fails if no URL was ever set.
	 */
	String httpUrl = "";
	/**
	 * 是否已取消
	 */
	volatile boolean cancel;
	/**
	 * 是否已完成
	 */
	volatile boolean complete;
	/**
	 * 请求头
	 */
	Map<String, String> httpHeader = new HashMap<String, String>();
	/**
	 * The connection and streams are kept in fields so close() can release them from syncHttp's
	 * finally block or from endProcess.
	 */
	HttpURLConnection conn;
	InputStream in;
	ByteArrayOutputStream baos;
	/**
	 * One result object per session; each step fills in fields on it, and the same instance is
	 * returned or handed to the callbacks.
	 */
	HttpResult result = new HttpResult();
	// 监听回调
	HttpSessionCallback notifyObject;
	/**
	 * Callbacks run on the main thread unless setNotitfyHandler supplies another handler.
	 */
	Handler handlerObject = App.getMainHandler();

	/**
	 * 超时时间
	 */
	long timeout;
	/**
	 * 是否受流量控制限制
	 */
	boolean flowLimit = true;
	/**
	 * Captured in the constructor; requestCheck refuses requests issued from any other thread.
	 */
	long threadId;
	/**
	 * 请求次数
	 */
	int requestCount;

	// Post
	boolean isPost;

	OutputStream out;
	byte[] postData;

	/**
	 * 同步下载数据
	 */
	public static String getString(String url) {
		// Uses a throwaway session because each instance serves only one request, and decodes the
		// body as UTF-8.
		return new HttpSession().getString(url, "UTF-8");
	}
	
	public HttpSession() {
		// These defaults live in the same map as user headers, so a later setRequestHeader with
		// the same key replaces them.
		setRequestHeader("Accept", "*/*");
		setRequestHeader("Connection", "Close");
		threadId = Thread.currentThread().getId();
	}

	/**
	 * Returns null both on failure and when a successful response carried no data.
	 */
	public String getString(String url, String charset) {
		HttpResult result = get(url);
		if (result != null && result.isSuccess() && result.data != null) {
			return result.getDataString(charset);
		}
		return null;
	}

	/**
	 * Separates a successful empty response (empty array) from a failed request (null).
	 */
	public byte[] getBytes(String url) {
		HttpResult result = get(url);
		if (result != null && result.isSuccess()) {
			if (result.data == null) {
				return new byte[0];
			}
			return result.data;
		}
		return null;
	}

	/**
	 * 同步get
	 */
	public HttpResult get(String url) {
		// Runs the whole exchange on the calling thread; a second call on the same session returns
		// the result with code -1.
		httpUrl = url;

		AppLog.debug(TAG, "http url=" + url);
		return syncHttp();
	}

	/**
	 * 同步post
	 */
	public HttpResult post(String url, byte[] data) {
		// Setting isPost makes connectAndSendData write postData as the request body instead of
		// calling connect().
		isPost = true;
		postData = data;
		httpUrl = url;
		return syncHttp();
	}

	/**
	 * 同步post
	 */
	public HttpResult post(String url, List<NameValuePair> data) {
		// Does not use this session's connection, headers or timeout; it delegates to
		// HttpUtils.doPost and copies the entity in 1 KB chunks, and success is set only after the
		// whole body was read.
		HttpResult ret = new HttpResult();
		HttpResponse response = HttpUtils.doPost(url, data);
		if (response != null) {
			HttpEntity responseEntity = response.getEntity();
			try {
				InputStream is = responseEntity.getContent();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
				}
				baos.close();
				is.close();
				ret.success = true;
				ret.data = baos.toByteArray();
			} catch (Exception e) {
			}
		} else {
			ret.errorMessage = "no result";
		}
		return ret;
	}

	/**
	 * 下载
	 */
	public boolean download(String url, String filePath) {
		// Buffers the whole body in memory through get, then writes it in one go, replacing any
		// existing file; returns false if the request fails, the body is null or the write fails.
		boolean result = false;
		if (url != null && filePath != null) {
			HttpResult httpResult = get(url);
			if (httpResult != null && httpResult.isSuccess() && httpResult.data != null) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(new File(filePath));
					fos.write(httpResult.data);
					fos.flush();
					result = true;
				} catch (FileNotFoundException e) {
					AppLog.error(TAG, "download(error): FileNotFoundException "
							+ filePath);
				} catch (IOException e) {
					AppLog.error(TAG, "download(error): IOException "
							+ e.getMessage());
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
					}
				}
			} else {
				AppLog.error(TAG, "download(error): " + url);
			}
		} else {
			AppLog.error(TAG, "download(error):url filePath null");
		}
		return result;
	}

	/**
	 * 取消下载
	 */
	public synchronized boolean cancel() {
		// Runs under the same monitor the posted runners take, so once this returns no further
		// callback is delivered; always returns true.
		notifyObject = null;
		if (true != cancel) {
			cancel = true;
		}
		return true;
	}

	/**
	 * 设置超时时间
	 */
	public void setTimeout(long t) {
		// 获得当前线程
		if (Thread.currentThread().getId() != threadId) {
			// A thread mismatch is only logged and the value is still stored; the timeout is a
			// total budget in milliseconds measured from result.startTime, and 0 disables it.
			AppLog.error("必须在相同线程", httpUrl);
		}
		timeout = t;
	}

	/**
	 * 设置http头
	 */
	public void setRequestHeader(String key, String value) {
		// downloadFileProcess adds Range and Accept-Encoding through this same map before
		// connecting.
		httpHeader.put(key, value);
	}

	/**
	 * 是否受流控制限制
	 */
	public void setFlowLimit(boolean is) {
		flowLimit = is;
	}

	/**
	 * 设置回调在哪个handler
	 */
	public void setNotitfyHandler(Handler handler) {
		if (Thread.currentThread().getId() == threadId) {
			AppLog.error("必须在相同线程", httpUrl);
		}
		// A null handler restores the main-thread handler.
		if (handler == null) {
			handlerObject = App.getMainHandler();
		} else {
			handlerObject = handler;
		}
	}

	/**
	 * 异步get
	 */
	public boolean asyncGet(String url, HttpSessionCallback callback) {
		// requestCheck runs on the caller's thread, so this must be called on the creating thread;
		// on success this session is queued and call() does the work, while on failure code
		// becomes -1 and no callback fires.
		httpUrl = url;

		boolean ret = true;
		notifyObject = callback;
		if (!requestCheck()) {
			result.code = -1;
			ret = false;
		} else {
			DuoThreadPool.execute(DuoThreadPool.JobType.NET, this);
		}
		return ret;
	}

	/**
	 * 异步post
	 */
	public boolean asyncPost(String url, HttpSessionCallback callback,
			byte[] data) {
		boolean ret = false;
		if (Thread.currentThread().getId() == threadId) {
			AppLog.error(TAG, "必须在相同线程" + httpUrl);
		}
		// Null arguments return false before any state is changed, leaving result.code untouched.
		if (url == null || data == null) {
			AppLog.error(TAG, "不能为空" + httpUrl);
			return ret;
		}
		isPost = true;
		postData = data;
		httpUrl = url;
		notifyObject = callback;
		if (false == requestCheck()) {
			result.code = -1;
			AppLog.error(TAG, "asyncPost(error):requestCheck error");
		} else {
			ret = true;
			DuoThreadPool.execute(DuoThreadPool.JobType.NET, this);
		}
		return ret;
	}

	public boolean asyncDownload(String url, String saveTo,
			HttpSessionCallback callback) {

		// An offset of 0 makes downloadFileProcess truncate any existing file and download from
		// the start.
		return asyncDownload(url, 0, saveTo, callback);

	}

	/**
	 * 开始下载
	 */
	public boolean asyncDownload(String url, int startPos, String saveTo,
			HttpSessionCallback callback) {
		boolean ret = false;
		// A negative offset is rejected; saveToFile and startPosition are stored before asyncGet
		// queues the job, so call() sees them.
		if (url == null || 0 > startPos || saveTo == null) {
			AppLog.error(TAG, "参数错误" + httpUrl);
			return ret;
		}
		saveToFile = saveTo;
		startPosition = startPos;
		ret = asyncGet(url, callback);
		return ret;
	}

	/**
	 * 判断请求是否可行
	 */
	boolean requestCheck() {

		// Checks run in order and the first failure logs and returns false; requestCount grows
		// only when all earlier checks pass, so the first valid request gives 1 and returns true,
		// while a second gives 2, is logged as a retry and returns false.
		if (TextUtils.isEmpty(httpUrl)) {
			AppLog.error(TAG, "为空：" + httpUrl);
		} else if (httpUrl.length() > URL_MAX_LENTH) {
			AppLog.error(TAG, "长度超出限制：" + httpUrl);
		} else if (isPost && postData == null) {
			AppLog.error(TAG, "Post空数据：" + httpUrl);
		} else if (Thread.currentThread().getId() != threadId) {
			AppLog.error(TAG, "不同线程:" + httpUrl);
		} else {
			requestCount++;
			if (1 != requestCount) {
				AppLog.error(TAG, httpUrl + "重试：" + requestCount);
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 剩余时间
	 */
	int surplusTime() {
		// Remaining budget in ms: with timeout 5000 and 1200 ms elapsed this returns 3800; it
		// returns 0 when there is no timeout or the budget is spent, and callers treat 0 as
		// expired only when timeout is nonzero.
		int t = 0;
		if (timeout != 0 && timeout > System.currentTimeMillis() - result.startTime) {
			t = (int) (timeout - (System.currentTimeMillis() - result.startTime));
		}
		return t;
	}

	/**
	 * 连接服务器并发送数据
	 */
	boolean connectAndSendData() {
		// 连接服务器
		String url = httpUrl;
		if (!httpUrl.toUpperCase().startsWith("HTTP")) {
			url = "http://" + httpUrl;
		}
		URL nUrl = null;
		try {
			nUrl = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			AppLog.error(TAG, "url error:" + httpUrl);
			result.errorMessage = "url error";
			// Code -7 marks a malformed URL.
			result.code = -7;
			return false;
		}

		try {

			try {
				conn = (HttpURLConnection) nUrl.openConnection(sessionProxy == null ? globalProxy : sessionProxy);
				conn.setInstanceFollowRedirects(true);
			} catch (IOException e) {
				e.printStackTrace();
				result.errorMessage = "connect error";
				// An openConnection failure sets only the message and leaves result.code
				// unchanged.
				return false;
			}

			if (null != httpHeader) {
				Iterator i = httpHeader.keySet().iterator();
				while (i.hasNext()) {
					Object key = i.next();
					conn.setRequestProperty((String) key,
							httpHeader.get(key));
				}
			}
			// The connect timeout is the budget left, not the full timeout; if none is left the
			// request fails before connecting.
			if (0 != timeout) {
				int time = surplusTime();
				if (0 < time) {
					// 设置连接超时时间
					conn.setConnectTimeout(time);
				} else {
					result.errorMessage = "connect timeout";
					return false;
				}
			}

			// For POST, getOutputStream opens the connection itself, so connect() is not called
			// and connectTime is not recorded.
			if (isPost) {
				if (null != postData) {
					conn.setDoOutput(true);
					conn.setDoInput(true);
					out = new BufferedOutputStream(conn.getOutputStream());
					out.write(postData);
					out.flush();
				}
			} else {
				// 真正联网
				conn.connect();
				// 计算连接耗费时间
				result.connectTime = (System.currentTimeMillis() - result.startTime);
			}

		} catch (IOException e) {
			result.errorMessage = AppLog.getStackTraceString((Throwable) e);
			return false;
		} catch (Exception e) {
			// Exceptions that arrive after cancel leave errorMessage untouched, so the failure is
			// not reported as unknown.
			if (!cancel) {
				result.errorMessage = "unknown";
				AppLog.logError(cancel, "connectAndSendData莫名异常：" + e.getMessage() + httpUrl);
			}
			return false;
		}
		return true;
	}

	/**
	 * 关闭连接
	 */
	synchronized void close() {
		// 清理资源
		try {
			// Each resource is closed in its own try so one failure does not keep the others open;
			// disconnect comes last.
			if (baos != null) {
				baos.close();
			}
		} catch (IOException e) {
		}

		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e1) {
		}

		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e1) {
		}

		if (conn != null) {
			conn.disconnect();
		}

	}

	/**
	 * 同步建立连接并且拉取数据
	 */
	HttpResult syncHttp() {

		// Every path returns the shared result: -1 rejected, -3 cancelled, -4 flow limit, -5 out
		// of memory, 600 I/O error, 601 other error, otherwise the HTTP status; totalTime,
		// complete and close() are set in the finally block of the response stage, so they run for
		// every outcome from getResponseCode on.
		AppLog.trace();

		if (!requestCheck()) {
			result.code = -1;
			return result;
		}
		result.url = httpUrl;
		if (cancel) {
			result.errorMessage = "user cancel";
			result.code = -3;
			return result;
		}
		if (flowLimit && downSize.get() > limitValue) {
			result.errorMessage = "flow limit";
			result.code = -4;
			return result;
		}

		// 可能有cancel
		if (!connectAndSendData()) {
			return result;
		}
		if (cancel) {
			result.errorMessage = "user cancel";
			result.code = -3;
			return result;
		}

		try {
			// 得到服务器响应码
			result.code = conn.getResponseCode();
			// Only 200, 201 and 206 continue; any other status stays in result.code with success
			// false.
			if (result.code != HttpURLConnection.HTTP_OK
					&& result.code != HttpURLConnection.HTTP_CREATED
					&& result.code != HttpURLConnection.HTTP_PARTIAL) {
				result.errorMessage = "resqonse code error ";
				return result;
			}

			// 获得服务器返回的数据
			in = new BufferedInputStream(conn.getInputStream());
			baos = new ByteArrayOutputStream();
			int len;
			byte[] buffer;
			try {
				buffer = new byte[4096];

			} catch (OutOfMemoryError e) {
				result.code = -5;
				result.errorMessage = "OutOfMemoryError";
				return result;
			}
			if (timeout != 0) {
				int time = surplusTime();
				if (0 < time) {
					// 设置接收超时
					conn.setReadTimeout(surplusTime());
				} else {
					result.errorMessage = "read timeout";
					return result;
				}
			}
			// The loop ends at end of stream or on a zero-length read, since the condition is > 0;
			// each chunk re-arms the read timeout with the shrinking remaining budget.
			while ((len = in.read(buffer, 0, buffer.length)) > 0) {
				// A break here is reported as code -3 right after the loop.
				if (cancel) {
					break;
				}
				if (timeout != 0) {
					int time = surplusTime();
					if (0 < time) {
						// 设置接收超时
						conn.setReadTimeout(surplusTime());
					} else {
						result.errorMessage = "read timeout";
						return result;
					}
				}
				if (flowLimit) {
					downSize.set(downSize.get() + len);
				}
				try {
					baos.write(buffer, 0, len);
				} catch (OutOfMemoryError e) {
					AppLog.logException(TAG, e);
					result.code = -5;
					result.errorMessage = "write data failed";
					return result;
				}
			}
			if (cancel) {
				result.errorMessage = "user cancel";
				result.code = -3;
				return result;
			}

			// 计算读取消耗时间
			result.readTime = (System.currentTimeMillis() - result.startTime - result.connectTime);
			try {
				// The whole body is copied into result.data, which can fail for large responses
				// and is mapped to code -5.
				result.data = baos.toByteArray();
			} catch (OutOfMemoryError e) {
				result.code = -5;
				result.errorMessage = "OutOfMemoryError";
				return result;
			}
			result.success = true;
		} catch (IOException e) {
			result.code = 600;
			result.errorMessage = "read data failed";
		} catch (Exception e) {
			result.code = 601;
			result.errorMessage = "unknown";
		} finally {
			result.totalTime = System.currentTimeMillis() - result.createTime;
			complete = true;
			close();
		}
		return result;

	}

	/**
	 * 回调
	 */
	void notify(final notifyType type, final int totalLen) {

		// Posts only when both a callback and a handler exist; the runner checks cancel again
		// under the session lock on the handler thread, and totalLen is used only for
		// NOTIFY_START.
		if (null != notifyObject && handlerObject != null) {
			MessageManager.getInstance().asyncRun(handlerObject, (MessageManager.Caller) new MessageManager.Runner() {
				public void call() {
					synchronized (HttpSession.this) {
						if (!cancel) {
							switch (type) {
							case NOTIFY_START:
								notifyObject.onStart(HttpSession.this, totalLen,
										result);
								break;
							case NOTIFY_FAILED:
								notifyObject.onFailed(HttpSession.this, result);
								break;
							case NOTIFY_FINISH:
								notifyObject.onFinish(HttpSession.this, result);
								break;
							}
						}

					}
				}
			});
		}

	}

	/**
	 * 通知拉取数据结果
	 */
	void notifyProgress(final int totalLen, final int currentLen,
			final byte[] data, final int len) {
		// Copies the first len bytes because call() reuses the read buffer for the next chunk
		// before the posted runner runs.
		if (null != notifyObject && handlerObject != null) {
			MessageManager.getInstance().asyncRun(handlerObject,
							(MessageManager.Caller) new NotifyProgressRunner().pack(totalLen, currentLen,
									Arrays.copyOf(data, len), len));
		}
	}

	/**
	 * 下载文件处理逻辑
	 */
	boolean downloadFileProcess() {
		// Does nothing without a target file. Otherwise it compares the file length with
		// startPosition: a longer file, say 1000 bytes with offset 600, is cut to 600 and
		// requested with "bytes=600-"; a shorter one, say 300 bytes, is emptied and restarted from
		// 0 with no Range; an equal length sends Range only when the offset is above 0.
		boolean ret = true;
		if (!TextUtils.isEmpty(saveToFile)) {
			File f = null;
			try {
				f = new File(saveToFile);
				if (!f.exists()) {
					f.createNewFile();
				}
			} catch (IOException e) {
				AppLog.error(TAG, "downloadFileProcess: createNewFile " + saveToFile);
				AppLog.logException(TAG, e);
				return false;
			}
			// 检查文件大小是否够
			if (f.length() > startPosition) {
				// 截掉开始位置之后的数据
				RandomAccessFile rf = null;
				try {
					rf = new RandomAccessFile(saveToFile, "rw");
					rf.setLength(startPosition);
				} catch (IOException e) {
					AppLog.error(TAG, "downloadFileProcess: RandomAccessFile setLength " + e.getMessage());
					e.printStackTrace();
					return false;
				} finally {
					try {
						if (rf != null) {
							rf.close();
						}
					} catch (IOException e) {
					}
				}
				if (startPosition > 0) {
					setRequestHeader("Range", "bytes=" + startPosition + "-");
				}
			} else if (f.length() < startPosition) {
				// 文件不够长，清空后从头下载
				AppLog.error(TAG, "downloadFileProcess:f.length() < startPosition");
				RandomAccessFile rf = null;
				try {
					rf = new RandomAccessFile(saveToFile, "rw");
					rf.setLength(0);
					startPosition = 0;
				} catch (IOException e) {
					AppLog.error(TAG, "downloadFileProcess: RandomAccessFile setLength " + e.getMessage());
					e.printStackTrace();
					return false;
				} finally {
					try {
						if (rf != null) {
							rf.close();
						}
					} catch (IOException e) {
					}
				}
			} else {
				if (startPosition > 0) {
					setRequestHeader("Range", "bytes=" + startPosition + "-");
				}
			}
			// getResponseHeader trusts Content-Length only when this header is "identity", which
			// keeps the byte checks in call() meaningful.
			setRequestHeader("Accept-Encoding", "identity");
		}
		return ret;
	}

	/**
	 * 写文件
	 */
	boolean writeFile(byte data[], int len, int pos) {
		// 写到文件
		if (saveToFile != null) {
			// Reopens the file for each chunk and seeks to pos; with no target file it writes
			// nothing and returns true.
			RandomAccessFile rf = null;
			try {
				rf = new RandomAccessFile(saveToFile, "rw");
				rf.seek(pos);
				rf.write(data, 0, len);
			} catch (IOException e) {
				return false;
			} finally {
				try {
					if (rf != null) {
						rf.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	/**
	 * 取得http头
	 */
	int getResponseHeader() {
		// Returns -2 on any failure, -1 when the length is unknown or untrusted, otherwise
		// Content-Length; if the host differs after the response code is read, the final URL is
		// stored as redirectUrl.
		int totalLen = -1;
		try {
			String host = conn.getURL().getHost();
			result.code = conn.getResponseCode();
			if (!conn.getURL().getHost().equalsIgnoreCase(host)) {
				result.redirectUrl = conn.getURL().toString();
			}
			// 得到服务器响应码 206 是断点续传
			if (result.code == HttpURLConnection.HTTP_OK
					|| result.code == HttpURLConnection.HTTP_CREATED
					|| result.code == HttpURLConnection.HTTP_PARTIAL) {
				if (result.code == HttpURLConnection.HTTP_OK && startPosition > 0
						&& saveToFile != null) {
					// The server sent the whole body, so the file is restarted from the beginning.
					RandomAccessFile rf = new RandomAccessFile(saveToFile, "rw");
					try {
						rf.setLength(0);
					} finally {
						rf.close();
					}
					startPosition = 0;
				}
				// 获取内容长度
				totalLen = conn.getContentLength();
				// The length is kept only when Accept-Encoding is "identity", which
				// downloadFileProcess sets for file downloads; other requests see -1.
				if ((null == httpHeader || !"identity".equals(httpHeader.get("Accept-Encoding")))) {
					totalLen = -1;
				}
			} else {
				result.errorMessage = "response code error" + result.code;
				return -2;
			}
		} catch (IOException e1) {
			result.errorMessage = "get response code exception";
			return -2;
		} catch (Exception e) {
			if (!cancel) {
				result.errorMessage = "unknown";
				AppLog.error(TAG, "getResponseHeader莫名异常：" + e.getMessage() + httpUrl);
			}
			return -2;
		}

		return totalLen;
	}

	/**
	 * 设置读取超时
	 */
	boolean setReadTime() {
		// Uses the same budget rule as the connect timeout and returns false once the budget is
		// spent.
		try {
			if (timeout != 0) {
				int time = surplusTime();
				if (0 < time) {
					// 设置接收超时
					conn.setReadTimeout(surplusTime());
				} else {
					result.errorMessage = "read timeout";
					return false;
				}
			}
		} catch (Exception e) {
			if (!cancel) {
				result.errorMessage = "unknown";
				AppLog.error(TAG, "setReadTime莫名异常：" + e.getMessage() + httpUrl);
			}
			return false;
		}
		return true;
	}

	/**
	 * Every terminal path in call() ends here: it releases the connection, marks the session
	 * complete and posts FINISH on success, or FAILED when the request was not cancelled.
	 */
	void endProcess() {
		close();
		// notify
		complete = true;
		result.totalTime = System.currentTimeMillis() - result.createTime;
		if (result.isSuccess()) {
			notify(notifyType.NOTIFY_FINISH, 0);
		} else if (!cancel) {
			if (result.isSuccess()) {
				notify(notifyType.NOTIFY_FINISH, 0);
			} else {
				notify(notifyType.NOTIFY_FAILED, 0);
			}
		}
	}

	/**
	 * 异步联网
	 */
	public void call() {
		// File preparation must come before connectAndSendData because it adds the Range and
		// Accept-Encoding headers that connectAndSendData copies onto the connection.
		int totalLen = 0;
		AppLog.trace();
		result.startTime = System.currentTimeMillis();
		result.url = httpUrl;
		if (flowLimit && downSize.get() > limitValue) {
			result.errorMessage = "flow limit";
			result.code = -4;
			endProcess();
			return;
		}
		if (!downloadFileProcess()) {
			result.errorMessage = "file error";
			result.code = -6;
			endProcess();
			return;
		}
		if (cancel) {
			result.errorMessage = "user cancel";
			result.code = -3;
			endProcess();
			return;
		}

		if (!connectAndSendData()) {
			endProcess();
			return;
		}
		totalLen = getResponseHeader();
		if (-2 == totalLen) {
			endProcess();
			return;
		}

		// START is posted before the body when the length is known or the body goes to memory;
		// resuming at 600 with Content-Length 400 reports 1000. File downloads of unknown length
		// defer START until the end.
		if ((-1 != totalLen) || (null == saveToFile)) {
			notify(notifyType.NOTIFY_START, totalLen + startPosition);
		}

		try {
			// 获得服务器返回的数据
			in = new BufferedInputStream(conn.getInputStream());
			baos = new ByteArrayOutputStream();
		} catch (IOException e1) {
			e1.printStackTrace();
			result.errorMessage = "read data failed";
			endProcess();
			return;
		}

		int len;
		byte[] buffer;
		try {
			// 16 KB chunks; each one is written to file or memory and reported as progress.
			buffer = new byte[16384];
		} catch (OutOfMemoryError e) {
			result.errorMessage = "OutOfMemoryError";
			return;
		}
		int customLen = 0;
		if (baos == null) {
			endProcess();
			return;
		}

		if (!setReadTime()) {
			endProcess();
			return;
		}

		while (!cancel) {
			try {
				len = in.read(buffer, 0, buffer.length);
			} catch (IOException e) {
				AppLog.warn(TAG, "call(): read error");
				result.errorMessage = "read error";
				endProcess();
				return;
			} catch (Exception e) {
				if (!cancel) {
					result.errorMessage = "unknown";
					AppLog.error(TAG, "setReadTime莫名异常：" + e.getMessage() + httpUrl);
				}
				endProcess();
				return;
			}
			// At end of stream a file download must have received exactly Content-Length bytes
			// when it is known, and the file must equal startPosition plus the bytes received;
			// with offset 600 and 400 bytes the file must be 1000.
			if (0 > len) {
				// 读取结束，校验文件长度
				if (null != saveToFile) {
					if (customLen != totalLen && -1 != totalLen) {
						result.errorMessage = "ContentLength error";
						endProcess();
						return;
					}

					File f = new File(saveToFile);
					if (customLen + startPosition != f.length()) {
						result.errorMessage = "io error (file lenght error) ";
						endProcess();
						return;
					}
				}
				break;
			}
			if (!setReadTime()) {
				endProcess();
				return;
			}
			// Zero-length reads are skipped without counting or writing.
			if (0 == len) {
				continue;
			}

			if (flowLimit) {
				downSize.set(downSize.get() + len);
			}

			// Only requests without a file keep the body in memory, so file downloads finish with
			// an empty result.data.
			if (null == saveToFile) {
				try {
					baos.write(buffer, 0, len);
				} catch (OutOfMemoryError e) {
					result.errorMessage = "out of memory error";
					endProcess();
					return;
				}
			}

			if (null != saveToFile) {
				File f = new File(saveToFile);
				// Before each write the file must be exactly as long as the next write offset; any
				// other length aborts the download.
				if (startPosition + customLen != f.length()) {
					result.errorMessage = "io error (check file length error)";
					endProcess();
					return;
				}
			}
			if (!writeFile(buffer, len, startPosition + customLen)) {
				result.errorMessage = "write file error";
				endProcess();
				return;
			}

			customLen += len;
			// Progress values include startPosition so they describe the whole file; nothing is
			// posted for file downloads of unknown length.
			if (((-1) != totalLen) || null == saveToFile) {
				notifyProgress(totalLen + startPosition, customLen
						+ startPosition, buffer, len);
			}
		}
		// endProcess posts nothing here because cancel is already set.
		if (cancel) {
			result.errorMessage = "user cancel";
			endProcess();
			return;
		}

		// 计算读取消耗时间
		result.readTime = (System.currentTimeMillis() - result.startTime - result.connectTime);
		try {
			result.data = baos.toByteArray();
		} catch (OutOfMemoryError e) {
			result.errorMessage = "OutOfMemoryError";
			endProcess();
			return;
		}
		result.success = true;

		// A deferred START for an unknown-length file reports startPosition - 1, for example -1
		// for a fresh download.
		if ((-1 == totalLen) && null != saveToFile) {
			notify(notifyType.NOTIFY_START, totalLen + startPosition);
		}

		endProcess();
	}

	/**
	 * 带 CountDownLatch 的内部Runnable对象
	 */
	abstract static class SyncRunnable implements Runnable {
		/**
		 * Latch handed in by the creator and kept for subclasses to use.
		 */
		protected CountDownLatch wait;

		public SyncRunnable(CountDownLatch wait) {
			this.wait = wait;
		}
	}

}
