/*
 * Eager singleton that keeps a saved list of video downloads keyed by vid and drives each one's
 * DownLoadTask. Each InnerDownInfo sits in three collections: innerDownInfos, which is the list
 * written to the "downinfo" cache; downInfos, which is handed to callers; and downInfoMap, used
 * for lookup by vid. addNewTask and deleteDownLoad change all three and then save. The constructor
 * reloads the cache. Start, stop and retry act only when the task is in the matching state and the
 * entry is not flagged as operating, and they set that flag before calling the task.
 */
package com.youku.cloud.download;

import android.text.TextUtils;
import android.util.Log;

import com.youku.cloud.utils.AppContextHolder;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.download.DownInfo;
import com.youku.download.DownLoadManagerBase;
import com.youku.download.DownLoadTask;
import com.youku.download.DownLoadTaskListener;
import com.youku.download.DownLoaderListener;
import com.youku.download.FileCache;
import com.youku.download.InnerDownInfo;
import com.youku.download.InnerDownItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadManager extends DownLoadManagerBase {

	/**
	 * Created when the class loads, so the cache is read then; if no context is available yet, the
	 * empty field initialisers stay in place.
	 */
	private static DownLoadManager instance = new DownLoadManager();
	/**
	 * Receives onDelete after an entry is removed; may be null.
	 */
	DownLoaderListener listener;
	private String saveAbsolutePath;

	boolean startWhenPrepared = true;

	private List<InnerDownInfo> innerDownInfos = new ArrayList<InnerDownInfo>();
	private List<DownInfo> downInfos = new ArrayList<DownInfo>(); // 返回给外面用的
	private HashMap<String, InnerDownInfo> downInfoMap = new HashMap<String, InnerDownInfo>();
	/**
	 * One listener, holding this manager, is shared by every task created here and in
	 * loadDownInfos.
	 */
	private DownLoadTaskListener taskListener = new CloudTaskListener(this);

	public static DownLoadManager getInstance() {
		return instance;
	}

	private DownLoadManager() {
		loadDownInfos();
	}

	@Override
	public boolean addNewTask(String vid, String password, String title, int videoQuality) {
		boolean flag = false;
		// 判断是否重复下载
		DownInfo item = getDownInfoByVid(vid);
		// A vid that is already known is rejected with false, and its existing entry is left
		// unchanged.
		if (ValidateUtil.isValid(item)) {
			return false;
		}
		DownLoadTask downLoadTask = new CloudDownLoadTask();
		InnerDownInfo tmp = new InnerDownInfo();
		tmp.setVid(vid);
		tmp.setPassword(password);
		tmp.setVideoQuality(videoQuality);
		tmp.setName(title);
		// Both paths append vid directly to the save path: with "/data/files/cloud/" and vid "abc"
		// they become "/data/files/cloud/abc/" and "/data/files/cloud/abc/play.m3u8".
		tmp.setFileAbsPath(getSaveAbsolutePath() + vid + File.separator);
		tmp.setM3u8Path(getSaveAbsolutePath() + vid + File.separator
				+ "play.m3u8");
		tmp.setDone(false);
		tmp.setDownLoadTask(downLoadTask);
		downLoadTask.setDownInfo(tmp);
		downLoadTask.prepare();

		downLoadTask.setTaskListener(taskListener);

		// The same object goes into all three collections, and the list is saved at once.
		innerDownInfos.add(tmp);
		downInfoMap.put(vid, tmp);
		downInfos.add(tmp);
		saveDownInfos();

		flag = true;
		return flag;
	}

	@Override
	public boolean startDownLoad(String vid) {
		boolean flag = false;
		DownInfo downInfo = getDownInfoByVid(vid);
		if (ValidateUtil.isValid(downInfo)) {
			DownLoadTask downLoadTask = downInfo.getDownLoadTask();
			if (ValidateUtil.isValid(downLoadTask)
					&& downLoadTask.isStopped()
					&& !downInfo.isOperating()) {
				// The operating flag stays set until something else clears it; while it is set,
				// start, stop and retry for this vid all return false.
				flag = true;
				downInfo.setOperating(true);
				downLoadTask.start();
			}
		}
		return flag;
	}

	@Override
	public boolean stopDownLoad(String vid) {
		boolean flag = false;
		DownInfo downInfo = getDownInfoByVid(vid);
		if (ValidateUtil.isValid(downInfo)) {
			DownLoadTask downLoadTask = downInfo.getDownLoadTask();
			if (ValidateUtil.isValid(downLoadTask)
					&& !downLoadTask.isStopped()
					&& !downInfo.isOperating()) {
				flag = true;
				downInfo.setOperating(true);
				downLoadTask.stop();
			}
		}
		return flag;
	}

	@Override
	public boolean retryDownLoad(String vid) {
		boolean flag = false;
		DownInfo downInfo = getDownInfoByVid(vid);
		if (ValidateUtil.isValid(downInfo)) {
			DownLoadTask downLoadTask = downInfo.getDownLoadTask();
			// Unlike start, retry also requires the task to be prepared.
			if (ValidateUtil.isValid(downLoadTask)
					&& downLoadTask.isStopped()
					&& downLoadTask.isPrepared()
					&& !downInfo.isOperating()) {
				flag = true;
				downInfo.setOperating(true);
				downLoadTask.retry();
			}
		}
		return flag;
	}

	private InnerDownInfo getInnerDownInfoByVid(String vid) {
		if (downInfoMap.containsKey(vid)) {
			return downInfoMap.get(vid);
		}
		return null;
	}

	@Override
	public boolean deleteDownLoad(String vid) {

		boolean flag = false;
		DownInfo downInfo = getDownInfoByVid(vid);
		// Both lookups read downInfoMap, so when downInfo is valid this is the same object.
		InnerDownInfo inDownInfo = getInnerDownInfoByVid(vid);
		if (ValidateUtil.isValid(downInfo)) {
			DownLoadTask downLoadTask = downInfo.getDownLoadTask();

			if (ValidateUtil.isValid(downLoadTask)
					&& !downLoadTask.isStopped()
					&& downLoadTask.isPrepared()) { // 如果是下载中的、等待中的，先停止下载
				downLoadTask.stop();
			}

			// 统计已下载文件的大小
			long sum = 0;
			// Sums the sizes of item files that exist: files of 300 and 200 bytes against a
			// recorded 400 raise the count to 500; a smaller sum leaves it unchanged.
			if (ValidateUtil.isValid(inDownInfo.getDownLoadItems())) {
				for (InnerDownItem item : inDownInfo.getDownLoadItems()) {
					if (ValidateUtil.isValid(item.getFileName())) {
						File file = new File(item.getFileName());
						if (file.exists()) {
							sum += file.length();
						}

					}
				}

			}
			if (sum > inDownInfo.getHasdownByte()) {
				inDownInfo.setHasdownByte(sum);
			}

			// 删除已下载文件
			try {
				// Deletion errors are swallowed, so the entry is removed even if files remain on
				// disk.
				deleteFile(new File(downInfo.getFileAbsPath()));
			} catch (Exception ex) {

			}
			downInfoMap.remove(vid);
			downInfos.remove(downInfo);
			innerDownInfos.remove(inDownInfo);
			saveDownInfos();

			// The listener is notified only when one has been set.
			if (listener != null) {
				listener.onDelete(vid);
			}
			flag = true;
		}

		return flag;
	}

	@Override
	public String getSaveAbsolutePath() {
		// Lazily defaults to "<app files dir>/cloud/" and creates that folder.
		if (TextUtils.isEmpty(saveAbsolutePath)) {
			saveAbsolutePath = AppContextHolder.getContext()
					.getFilesDir().getAbsolutePath()
					+ File.separator + "cloud"
					+ File.separator;

			File tmp = new File(saveAbsolutePath);
			if (!tmp.exists())
				tmp.mkdirs();
		}
		return saveAbsolutePath;
	}

	@Override
	public void setSaveAbsolutePath(String saveAbsolutePath) {
		// No separator is appended, so a path given without a trailing one makes addNewTask build
		// names such as "/sdcard/dlabc/".
		this.saveAbsolutePath = saveAbsolutePath;
		File tmp = new File(saveAbsolutePath);
		if (!tmp.exists())
			tmp.mkdirs();
	}

	@Override
	public List<DownInfo> getDownInfos() {
		// Returns the internal list itself, so callers see later adds and deletes.
		return downInfos;
	}

	@Override
	public DownInfo getDownInfoByVid(String vid) {
		if (downInfoMap.containsKey(vid)) {
			return downInfoMap.get(vid);
		}
		return null;
	}

	@Override
	public void setDownLoaderListener(DownLoaderListener listener) {
		this.listener = listener;
	}

	@Override
	public void setStartWhenPrepared(boolean startWhenPrepared) {
		this.startWhenPrepared = startWhenPrepared;

	}

	private boolean loadDownInfos() {
		if (AppContextHolder.getContext() != null) {
			// A missing cache yields null, which is replaced by an empty list.
			innerDownInfos = (List<InnerDownInfo>) FileCache.readObject("downinfo",
																 AppContextHolder.getContext());
			if (innerDownInfos == null) {
				innerDownInfos = new ArrayList<InnerDownInfo>();
			}
			downInfos = new ArrayList<DownInfo>();
			downInfoMap = new HashMap<String, InnerDownInfo>();

			for (InnerDownInfo tmpInfo : innerDownInfos) {
				// Unfinished entries are marked stopped and given a fresh task with the shared
				// listener; prepare is not called here. Finished entries get no new task.
				if (!tmpInfo.isDone()) {
					// 非下完成状态
					tmpInfo.setIsstop(true);
					DownLoadTask task = new CloudDownLoadTask();
					task.setDownInfo(tmpInfo);
					task.setTaskListener(taskListener);
					tmpInfo.setDownLoadTask(task);
				}
				downInfos.add(tmpInfo);
				downInfoMap.put(tmpInfo.getVid(), tmpInfo);
			}
			Log.e("严重错误", "需要PlayerApplication.init()");

			return true;
		}

		// Without a context, nothing is read and the current collections are kept.
		return false;
	}

	/**
	 * Writes the whole innerDownInfos list; does nothing when there is no context.
	 */
	final void saveDownInfos() {
		if (AppContextHolder.getContext() != null) {
			FileCache.saveObject(innerDownInfos, "downinfo",
												 AppContextHolder.getContext());
		}
	}

	/**
	 * Deletes depth-first, children before their folder; a path that is neither a file nor a
	 * folder is ignored, and the results of delete are not checked.
	 */
	private void deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (File childFile : childFiles) {
				deleteFile(childFile);
			}
			file.delete();
		}
	}

}
